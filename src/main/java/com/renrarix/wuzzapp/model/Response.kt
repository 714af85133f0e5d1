/*
 * Gson model for a reply with a code and message; both may be null.
 */
package com.renrarix.wuzzapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Response{
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
