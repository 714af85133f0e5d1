/*
 * User profile that can be filled from a FirebaseUser and turned into a map for writing.
 */
package com.renrarix.wuzzapp.model

import com.google.firebase.auth.FirebaseUser

import java.util.HashMap

class User(
        var uid:      String,
        val name:     String?,
        val email:    String?,
        val phone:    String?,
        var photoUrl: String?
    ) {
    constructor(): this("", "", "", "", null)
    constructor(name: String?, email: String?, phone: String?): this("", name, email, phone, null)
    /**
     * Copies the Firebase profile; the photo URL becomes a string when present.
     */
    constructor(firebaseUser: FirebaseUser): this(firebaseUser.uid, firebaseUser.displayName, firebaseUser.email, firebaseUser.phoneNumber, firebaseUser.photoUrl?.toString())

    /**
     * Always includes uid; the other fields appear only when non-null.
     */
    fun toMap(): Map<String, Any> {
        val result = HashMap<String, Any>()
        result["uid"] = uid
        if (name != null) {
            result["name"] = name
        }
        if (email != null) {
            result["email"] = email
        }
        if (phone != null) {
            result["phone"] = phone
        }
        if (photoUrl != null) {
            // photoUrl is a var, so Kotlin cannot smart-cast it after the null check.
            result["photoUrl"] = photoUrl!!
        }
        return result
    }
}
