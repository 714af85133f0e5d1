package com.renrarix.wuzzapp.utils

/**
 *
 * Shared constant keys and values used across the app.
 *
 */


object AppConstant {


    const val MESSAGE: String = "message"
    const val PHONES: String = "phones"
    const val UID: String = "uid"
    const val NAME: String = "name"
    const val NO: String = "no"
    /**
     * This is the media type for URL-encoded form bodies, as used by HTML form posts.
     */
    const val CONTENT_TYPE: String = "application/x-www-form-urlencoded"
}
