/*
 * Connects a ContactView to the app's backends. It keeps the signed-in Firebase user in mUser and
 * mirrors that user into the Firestore users collection. It posts message blasts and scan requests
 * to HTTP endpoints through AndroidNetworking, and watches the user's Realtime Database session
 * node for pairing state. Results reach the screen only through ContactView callbacks.
 * submitMessage and showBarcode stop at onNotLoginYet until mUser is set, and checkConnect
 * attaches a listener that stays active until removeSessionListener detaches it.
 */
package com.renrarix.wuzzapp.main.contact

import android.content.Intent
import android.net.Uri

import com.renrarix.wuzzapp.model.ContactChipInfo
import com.renrarix.wuzzapp.model.Message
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

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ContactPresenter(private val view: ContactView) {


    val mDb: FirebaseFirestore = FirebaseFirestore.getInstance()
    /**
     * Starts as whichever user is already signed in when the presenter is built. saveUser replaces
     * it later, and a null value makes the guarded methods report onNotLoginYet.
     */
    var mUser: FirebaseUser? = FirebaseAuth.getInstance().currentUser
    var mRtDb: FirebaseDatabase = FirebaseDatabase.getInstance()
    /**
     * The reference and the listener are kept together so that removeSessionListener can detach
     * exactly the listener that checkConnect attached.
     */
    private var mSessionRef: DatabaseReference? = null
    private var mSessionListener: ValueEventListener? = null
    /**
     * Only showBarcode uses this client; submitMessage uses AndroidNetworking's own client. The
     * long timeouts allow a slow scan reply, and a failed connection is not retried.
     */
    val mOkHttpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build()


    companion object {

        val TAG: String = ContactPresenter::class.simpleName!!

    }

    /**
     * Replaces mUser even with null. Only a non-null user is written to users/<uid>, and
     * onSyncUserDone fires only after that write succeeds; a failed write shows the error.
     */
    fun saveUser(user: FirebaseUser?) {
        mUser = user
        if (user != null) {
            val newUser = User(user)
            mDb.collection("users").document(newUser.uid)
                    .set(newUser.toMap())
                    .addOnSuccessListener {
                        view.onSyncUserDone()
                    }
                    .addOnFailureListener {
                        view.onErrorRequest()
                    }
        }
    }

    /**
     * Guards run in the order login, contacts, message, so with no user and no contacts only
     * onNotLoginYet fires. The body has the shape {phones: [{no, name}, ...], message, uid}, with
     * keys taken from AppConstant. Every path after onShowLoading ends in onHideLoading.
     */
    @Throws(JSONException::class)
    fun submitMessage(message: String, contacts: ArrayList<ContactChipInfo>) {
        if (mUser == null) {
            view.onNotLoginYet()
            return
        }
        if (contacts.size == 0) {
            view.onEmptyNumber()
            return
        }
        if (message.isEmpty()) {
            view.onMessageEmpty()
            return
        }
        view.onShowLoading()
        val phones = JSONArray()
        contacts.forEach {
            val contact = JSONObject()
            contact.put(AppConstant.NO, it.no)
            contact.put(AppConstant.NAME, it.text)
            phones.put(contact)
        }
        val json = JSONObject()
        json.put(AppConstant.PHONES, phones)
        json.put(AppConstant.MESSAGE, message)
        json.put(AppConstant.UID, mUser?.uid)
        AppLogger.d("User : " + mUser?.uid)
        AppLogger.d("Hello : " + json.toString())
        AndroidNetworking.post(ApiEndpoint.BLAST_MESSAGE).addJSONObjectBody(json)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsObject(Response::class.java, object : ParsedRequestListener<Response> {

                    // Network or parse failures are logged to Crashlytics and only hide the
                    // loading indicator.
                    override fun onError(anError: ANError?) {
                        Crashlytics.logException(anError)
                        AppLogger.d("Error on : $anError")
                        view.onHideLoading()
                    }

                    // A missing body or missing code counts as an error. Only 200 counts as
                    // success, so a 201 or a 500 both call onErrorRequest.
                    override fun onResponse(response: Response?) {
                        val code = response?.code
                        if (code == null) {
                            view.onErrorRequest()
                            view.onHideLoading()
                            return
                         }
                        if (code == 200) {
                            view.onBlastSuccess()
                        } else
                            view.onErrorRequest()
                        view.onHideLoading()
                    }
                })
    }

    /**
     * Posts the uid as a form field. A 200 reply calls nothing here; the view only hears of a QR
     * code through the session listener that checkConnect sets up.
     */
    fun showBarcode() {
        if (mUser == null) {
            view.onNotLoginYet()
            return
        }

        AndroidNetworking
                .post(ApiEndpoint.BLAST_SCAN)
                .setOkHttpClient(mOkHttpClient)
                .addBodyParameter(AppConstant.UID, mUser?.uid)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsObject(Response::class.java, object : ParsedRequestListener<Response> {
                    override fun onError(anError: ANError?) {
                        Crashlytics.logException(anError)
                        AppLogger.d("Error on : $anError")
                    }

                    override fun onResponse(response: Response?) {
                        val code = response?.code
                        if (code == null) {
                            view.onErrorRequest()
                            return
                        }
                        if (code != 200) {
                            view.onErrorRequest()
                            return
                        }
                    }
                })
    }

    /**
     * The listener stays attached and fires on every session change until removeSessionListener.
     * Each call replaces the previous listener, and a missing node calls nothing.
     */
    fun checkConnect() {
        removeSessionListener()
        mSessionRef = mRtDb.getReference("sessions/" + mUser?.uid)
        // The session's qr field holds the QR payload until pairing reports "SUCCESS"
        mSessionListener = mSessionRef?.addValueEventListener(object : ValueEventListener {
            // Cancellation is ignored, so a refused read leaves the view unchanged.
            override fun onCancelled(databaseError: DatabaseError) {}

            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    val session = snap.getValue(Session::class.java)
                    if (session?.qr == "SUCCESS") {
                        view.onBarcodeSuccess()
                    } else {
                        // A node that exists but cannot be mapped gives a null session, and
                        // onShowBarcode then receives null.
                        view.onShowBarcode(session?.qr)
                    }
                }
            }
        })
    }

    fun removeSessionListener() {
        // Neither field is cleared, so calling this twice passes the same listener to
        // removeEventListener again.
        mSessionListener?.let { mSessionRef?.removeEventListener(it) }
    }

    fun pickContact() {
        view.onBrowseContact()
    }

    /**
     * Only checks that a number was entered before the view is asked to confirm.
     */
    fun onShowLoginConfirmation(phone: String) {
        if (phone.isEmpty()) {
            view.onEmptyNumber()
            return
        }
        view.onShowHistoryConfirmation()
    }

    /**
     * Normalises a local number and hands the view an intent that opens a chat link carrying the
     * URL-encoded message. When signed in, it also records the send in the Firestore messages
     * collection. For example, 08123 becomes 628123, while a number that already starts with 62 or
     * + is left as it is.
     */
    fun processContact(phone: String, message: String) {
        var pNumber = phone
        if (pNumber.isEmpty()) {
            view.onEmptyNumber()
            return
        }
        // The emptiness check above guarantees at least one character here.
        val firstChar = pNumber.substring(0, 1)
        AppLogger.d("FirstChar : $firstChar")
        if (firstChar == "0") {
            // Replace the leading zero with country code 62
            val removeZero = pNumber.substring(1, pNumber.length)
            pNumber = "62" + removeZero
        }
        val urlWa = "https://wa.me/$pNumber/?text=${Uri.encode(message)}"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(urlWa)
        view.onLaunchIntent(intent)
        if (mUser != null) {
            val sentMessage = Message(mUser!!.uid, message, pNumber)
            // The record is written after the intent is handed off, and the result of the write is
            // not observed.
            mDb.collection("messages").add(sentMessage)
        }

    }
}
