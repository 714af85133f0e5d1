/*
 * Stand-in for Firebase Authentication (a sign-in service the registries don't serve): signing in
 * makes a user with a fresh random uid in this process; no account is checked anywhere.
 */
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> {
        // Each call makes a new uid here, even when someone is already signed in; Firebase returns
        // the anonymous user already signed in.
        val user = FirebaseUser(UUID.randomUUID().toString())
        currentUser = user
        return Tasks.forResult(AuthResult())
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val shared = FirebaseAuth()

        @JvmStatic
        fun getInstance() = shared
    }
}

/** What a sign-in task gives; the user signed in is FirebaseAuth.currentUser. */
class AuthResult internal constructor()

class FirebaseUser(
        val uid: String,
        val displayName: String? = null,
        val email: String? = null,
        val phoneNumber: String? = null,
        val photoUrl: Uri? = null)
