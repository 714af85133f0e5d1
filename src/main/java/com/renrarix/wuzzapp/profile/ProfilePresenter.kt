/*
 * Loads and saves the profile in Firestore, watches the user's session in the Realtime Database
 * and posts the disconnect request over HTTP, reporting each outcome to the view. The signed-in
 * user is read once at construction, and the database paths and the request body use its uid.
 * fetchUser starts a session listener that stays active until removeSessionListener, so the owner
 * must call the latter when it goes away. Confirmation requests only bounce to the view, which
 * shows the dialog and calls disconnectFromWa on yes.
 */
package com.renrarix.wuzzapp.profile

import com.renrarix.wuzzapp.model.Response
import com.renrarix.wuzzapp.model.Session
import com.renrarix.wuzzapp.model.User
import com.renrarix.wuzzapp.utils.ApiEndpoint
import com.renrarix.wuzzapp.utils.AppConstant
import com.renrarix.wuzzapp.utils.AppLogger
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.crashlytics.android.Crashlytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

import org.json.JSONObject

class ProfilePresenter(val view: ProfileView) {

    private val mDb : FirebaseFirestore
    private val mUser : FirebaseUser?
    private var mRtDb: FirebaseDatabase
    private var mSessionRef: DatabaseReference? = null
    private var mSessionListener: ValueEventListener? = null

    init {
        mDb = FirebaseFirestore.getInstance()
        // Captured once, so signing in or out after the presenter is built is not seen by any
        // later call.
        mUser = FirebaseAuth.getInstance().currentUser
        mRtDb = FirebaseDatabase.getInstance()
    }

    fun fetchUser() {
        mDb.document("users/${mUser?.uid}")
            .get()
            .addOnSuccessListener { documentSnapshot ->
                val user = documentSnapshot.toObject(User::class.java)
                // One-shot read; toObject yields null when the document does not exist, and that
                // null is passed on unchanged.
                view.onUserLoaded(user)
            }

        // addValueEventListener fires again on every change, so the view tracks the session live
        // until removeSessionListener. A second call replaces the first call's listener.
        removeSessionListener()
        mSessionRef = mRtDb.getReference("sessions/${mUser?.uid}")
        mSessionListener = mSessionRef
            ?.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {

                }

                override fun onDataChange(snap: DataSnapshot) {
                    // A missing session node triggers neither callback, so the panel keeps its
                    // current visibility.
                    if (snap.exists()) {
                        val session: Session? = snap.getValue(Session::class.java)
                        // The session counts as connected only when its QR state is SUCCESS
                        if (session?.qr != "SUCCESS") {
                            // A null session also lands here, since null differs from SUCCESS.
                            view.onWaDisonnected()
                        } else {
                            view.onWaConnected()
                        }
                    }
                }
            })
    }

    fun removeSessionListener() {
        // Does nothing if fetchUser has not registered a listener yet.
        mSessionListener?.let { mSessionRef?.removeEventListener(it) }
    }

    fun update(user: User) {
        // uid and photoUrl come from the auth account, overriding whatever the caller set.
        user.uid = mUser?.uid.toString()
        user.photoUrl = mUser?.photoUrl?.toString()

        // Merge writes the User's fields into the document and leaves its other fields in place.
        mDb.document("users/${mUser?.uid}")
            .set(user, SetOptions.merge())
            .addOnSuccessListener {
                view.onUserUpdated()
            }
            .addOnFailureListener {
                view.onUpdateFailed()
            }
    }

    fun confirmToLogout() {
        view.onConfirmToLogout()
    }

    fun confirmToDisconnect() {
        view.onConfirmToDisconnect()
    }

    fun disconnectFromWa() {
        val user = mUser
        // With no signed-in user the request is skipped and no view callback fires.
        if (user != null) {
            view.onShowLoading()

            val jsonObject = JSONObject()
            jsonObject.put(AppConstant.UID, user.uid)

            AppLogger.d("User : ${user.uid}")
            AppLogger.d("Hello : ${jsonObject.toString()}")

            AndroidNetworking.post(ApiEndpoint.DISCONNECT)
                .addJSONObjectBody(jsonObject)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsObject(Response::class.java, object : ParsedRequestListener<Response> {
                    override fun onResponse(response: Response?) {
                        // A null response has a null code, so it takes the error branch like any
                        // non-200 code; both branches restore the button label.
                        if (response?.code != 200) {
                            view.onErrorRequest()
                            view.onHideLoading()
                        } else {
                            view.onDisconnectSuccess()
                            view.onHideLoading()
                        }
                    }

                    override fun onError(anError: ANError?) {
                        // Network failures are logged and only restore the label; onErrorRequest
                        // is not called for them.
                        Crashlytics.logException(anError)
                        AppLogger.d("Error on : $anError")
                        view.onHideLoading()
                    }
                })
        }
    }
}
