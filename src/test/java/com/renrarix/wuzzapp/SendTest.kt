/*
 * Robolectric tests of the Send button, each starting signed out. A typed number plus a message
 * opens an ACTION_VIEW link carrying the URL-encoded text and clears both fields; when a user is
 * signed in, the message is also saved to Firestore. When signed out, a dialog offers to sign in
 * first, and either answer still sends.
 */
package com.renrarix.wuzzapp

import android.content.DialogInterface
import android.content.Intent
import com.google.firebase.auth.FirebaseAuth
import com.renrarix.wuzzapp.main.MainActivity
import com.renrarix.wuzzapp.model.Phone
import kotlinx.android.synthetic.main.fragment_contact.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SendTest {

    @Before
    fun signedOut() = FirebaseAuth.getInstance().signOut()

    private fun send(activity: MainActivity, number: String, message: String) {
        // The trailing newline ends the entry, so the typed number becomes a chip.
        activity.chipPhones.setText(number + "\n")
        activity.messageToSend.setText(message)
        activity.send.performClick()
        idle()
    }

    /**
     * Takes the next started activity, asserts that it is a view intent and returns its URI text,
     * or null if nothing started.
     */
    private fun startedLink(activity: MainActivity): String? =
            shadowOf(activity).nextStartedActivity?.also { assertEquals(Intent.ACTION_VIEW, it.action) }?.dataString

    @Test
    fun signedInSendOpensWhatsAppAndKeepsTheMessage() {
        val uid = signIn()
        val activity = startMain()

        send(activity, "+6281234", "Hi & bye #1")

        // In the encoding, a space becomes %20, & becomes %26 and # becomes %23; a number starting
        // with + passes through unchanged.
        assertEquals("https://wa.me/+6281234/?text=Hi%20%26%20bye%20%231", startedLink(activity))
        assertEquals("", activity.chipPhones.text.toString())
        assertEquals("", activity.messageToSend.text.toString())
        val saved = messagesOf(uid).single()
        assertEquals("Hi & bye #1", saved.message)
        assertEquals(listOf(Phone("+6281234", "+6281234")), saved.phones)
    }

    @Test
    fun signingInFromTheDialogSavesTheUserThenSends() {
        val activity = startMain()

        send(activity, "08123456789", "Hello")
        assertEquals(string(R.string.alert_login_to_history), dialogMessage())
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        idle()

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val user = userOf(uid)!!
        assertEquals(listOf(uid, null), listOf(user.uid, user.photoUrl))
        // A leading 0 becomes the country code 62, so 08123456789 turns into 628123456789 in both
        // the link and the saved phone.
        assertEquals("https://wa.me/628123456789/?text=Hello", startedLink(activity))
        assertEquals(listOf(Phone("628123456789", "628123456789")), messagesOf(uid).single().phones)
    }

    @Test
    fun emptyNumberWarnsAndSignedOutSendSavesNothing() {
        val activity = startMain()

        activity.send.performClick()
        idle()
        assertEquals(string(R.string.alert_empty_number), latestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        send(activity, "08123456789", "Hello")
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        idle()
        assertEquals("https://wa.me/628123456789/?text=Hello", startedLink(activity))
        assertEquals("", activity.chipPhones.text.toString())
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Declining sign-in leaves no user, so nothing is stored.
        assertEquals(emptyList<Any>(), messagesOf(null))
    }
}
