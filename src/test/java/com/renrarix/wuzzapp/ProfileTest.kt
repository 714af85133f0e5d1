/*
 * Robolectric tests of ProfileActivity, reached through MainActivity's profile menu item. Each
 * test signs in, writes a users/<uid> document with name, email and phone, and points
 * ApiEndpoint.HOST at a local BlastService. The realtime node sessions/<uid> decides whether the
 * disconnect panel shows. The tests cover loading and saving the profile, confirming or cancelling
 * a disconnect, a refused disconnect, and a logout that travels back to the History tab through
 * MainActivity.onActivityResult.
 */
package com.renrarix.wuzzapp

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import blastservice.BlastService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.renrarix.wuzzapp.main.MainActivity
import com.renrarix.wuzzapp.profile.ProfileActivity
import com.renrarix.wuzzapp.utils.ApiEndpoint
import kotlinx.android.synthetic.main.activity_profile.*
import kotlinx.android.synthetic.main.fragment_history.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private val service = BlastService()
    private lateinit var uid: String

    @Before
    fun setUp() {
        FirebaseAuth.getInstance().signOut()
        uid = signIn()
        FirebaseFirestore.getInstance().document("users/$uid").set(mapOf("uid" to uid, "name" to "Ann", "email" to "ann@example.com", "phone" to "+62811"))
        ApiEndpoint.HOST = service.url
    }

    @After
    fun tearDown() = service.stop()

    /**
     * Both are set by openProfile, so every test calls it before touching either.
     */
    private lateinit var main: MainActivity
    private lateinit var profile: ProfileActivity

    private fun openProfile() {
        main = startMain()
        shadowOf(main).clickMenuItem(R.id.action_profile)
        // Since a user is already signed in, the menu item starts the profile at once; the intent
        // MainActivity started is used to build the real ProfileActivity.
        profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
    }

    @Test
    fun showsTheUserAndSavesChanges() {
        openProfile()
        assertEquals(listOf("Ann", "ann@example.com", "+62811"), listOf(profile.edtName, profile.edtEmail, profile.edtPhone).map { it.text.toString() })
        // The document has no photo field, yet an image must still be shown.
        assertNotNull(profile.imgPhoto.drawable)

        profile.edtName.setText("Anna")
        val keyboard = profile.getSystemService(InputMethodManager::class.java)
        // The keyboard is shown first so the test can see saving hide it.
        keyboard.showSoftInput(profile.edtName, 0)
        profile.btnSave.performClick()
        idle()

        assertEquals(string(R.string.alert_profile_updated), latestToast())
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
        val saved = userOf(uid)!!
        // Only the name changed; the other fields survive the save, and photoUrl stays null.
        assertEquals(listOf("Anna", "ann@example.com", "+62811", uid, null), listOf(saved.name, saved.email, saved.phone, saved.uid, saved.photoUrl))
    }

    @Test
    fun disconnectShowsWhilePairedAndAsksTheService() {
        val session = FirebaseDatabase.getInstance().getReference("sessions/$uid")
        session.setValue(mapOf("qr" to "SUCCESS"))
        openProfile()
        // The value SUCCESS means paired; any other qr value hides the panel.
        assertEquals(View.VISIBLE, profile.containerDisconnect.visibility)
        session.setValue(mapOf("qr" to "data:image/png;base64,AAAA"))
        idle()
        assertEquals(View.GONE, profile.containerDisconnect.visibility)
        session.setValue(mapOf("qr" to "SUCCESS"))
        idle()

        profile.btnDisconnect.performClick()
        // Cancelling the confirmation sends nothing.
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        idle()
        assertEquals(emptyList<Any>(), service.received)

        val labels = ArrayList<String>()
        // Records every label set on the button while the request runs.
        profile.btnDisconnect.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { labels.add(s.toString()) }
            override fun afterTextChanged(s: Editable?) {}
        })
        profile.btnDisconnect.performClick()
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        waitUntil { latestToast() != null }

        assertEquals(string(R.string.alert_disconnect_success), latestToast())
        assertEquals(View.GONE, profile.containerDisconnect.visibility)
        // The button reads please-wait during the request and returns to its label afterwards.
        assertEquals(listOf(string(R.string.label_please_wait), string(R.string.label_disconnect)), labels)
        // The body is JSON that carries only the uid.
        assertEquals("/user/disconnect" to """{"uid":"$uid"}""", service.received.single())
    }

    @Test
    fun aRefusedDisconnectWarns() {
        val refusing = refusingService()
        ApiEndpoint.HOST = refusing.url()
        FirebaseDatabase.getInstance().getReference("sessions/$uid").setValue(mapOf("qr" to "SUCCESS"))
        openProfile()

        profile.btnDisconnect.performClick()
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        idle()
        waitUntil { latestToast() != null }

        assertEquals(string(R.string.alert_something_wrong), latestToast())
        // The button label must be restored even though the request failed.
        assertEquals(string(R.string.label_disconnect), profile.btnDisconnect.text.toString())
        refusing.stop(0)
    }

    @Test
    fun logoutSignsOutAndHistoryAsksToLogIn() {
        openProfile()
        shadowOf(profile).clickMenuItem(R.id.action_logout)
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        idle()
        // A cancelled logout keeps the user signed in.
        assertNotNull(FirebaseAuth.getInstance().currentUser)

        shadowOf(profile).clickMenuItem(R.id.action_logout)
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Confirming signs out and finishes the profile.
        assertTrue(profile.isFinishing)

        // MainActivity learns of the logout only from the activity result, so History keeps its
        // login panel hidden until that result arrives.
        assertEquals(View.GONE, main.containerNoData.visibility)
        // Passes on whatever result code the profile set; MainActivity checks only the request
        // code and whether anyone is signed in.
        shadowOf(main).receiveResult(profile.intent, shadowOf(profile).resultCode, null)
        idle()
        assertEquals(View.VISIBLE, main.containerNoData.visibility)
    }
}
