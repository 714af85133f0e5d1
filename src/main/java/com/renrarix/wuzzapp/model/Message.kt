/*
 * Holds a message sent to phones, stored in Firestore, with a readable date built from its
 * timestamp.
 */
package com.renrarix.wuzzapp.model

import com.renrarix.wuzzapp.utils.DateUtils
import com.google.firebase.firestore.Exclude

import java.util.ArrayList
import java.util.Date

data class Message(
    var message:      String,
    var timestamp:    Long,
    var uid:          String,
    var phones:       ArrayList<Phone>?
) {
    /**
     * Firestore needs this no-argument form to build the object.
     */
    constructor(): this("", 0, "", null)
    /**
     * Builds one recipient whose name is also the number and stamps the current time.
     */
    constructor(uid: String, message: String, phone: String): this() {
        this.uid = uid
        this.message = message
        this.phones = arrayListOf()
        phones!!.add(Phone(phone, phone))
        this.timestamp = Date().time
    }

    /**
     * Kept out of Firestore because it only formats timestamp.
     */
    @Exclude
    fun getDate(): String {
        return DateUtils.getDate(timestamp, "${DateUtils.DATE_FORMAT_NICE} ${DateUtils.FORMAT_TIME}")
    }
}
