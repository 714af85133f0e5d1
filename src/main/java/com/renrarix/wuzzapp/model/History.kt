/*
 * Holds one sent message for Firestore storage. Its derived display fields are kept out of
 * storage, and toMap builds the field map to write.
 */
package com.renrarix.wuzzapp.model

import com.google.firebase.firestore.Exclude

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

data class History(
        val ownerId:     String?,
        val countryCode: String?, // country code
        val phone:       String?, // phone number without country code
        val message:     String?  // body of the message
) {
    /**
     * Firestore needs a no-argument constructor to build objects from documents.
     */
    constructor(): this("", "", "", "")
    /**
     * Set when the object is built, so a loaded object gets Firestore's stored value instead.
     */
    var timestamp: Long = Date().time

    /**
     * The getter joins the two parts each time: "91" and "12345" give "9112345", and a null part
     * is written as "null".
     */
    @Exclude
    var phoneNumber: String = countryCode + phone
        get() = countryCode + phone

    /**
     * Reformatted from timestamp on each read, so it follows any later change to timestamp.
     */
    @Exclude
    var date: String = SimpleDateFormat("d MMM yyyy hh:mm a").format(Date(timestamp))
        get() = SimpleDateFormat("d MMM yyyy hh:mm a").format(Date(timestamp))

    /**
     * Leaves null fields out of the map instead of writing nulls.
     */
    fun toMap(): Map<String, Any> {
        val childUpdates = HashMap<String, Any>()
        if (ownerId != null) {
            childUpdates["ownerId"] = ownerId
        }
        if (countryCode != null) {
            childUpdates["countryCode"] = countryCode
        }
        if (phone != null) {
            childUpdates["phone"] = phone
        }
        if (message != null) {
            childUpdates["message"] = message
        }
        // Uses the time of the call, not the timestamp field.
        childUpdates["timestamp"] = Date().time

        return childUpdates
    }
}
