/*
 * Robolectric tests of ContactPresenter against a local BlastService and the Firebase realtime
 * database. Each test starts signed out, with ApiEndpoint.HOST pointing at the service, whose
 * received list holds the path and body of every request; tearDown stops the service. The realtime
 * node sessions/<uid> drives the pairing QR on the Send screen. submitMessage and showBarcode are
 * called on a fresh presenter that wraps the live ContactFragment, and the tests check what
 * reaches the service and which toast appears.
 */
package com.renrarix.wuzzapp

import android.view.View
import blastservice.BlastService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.renrarix.wuzzapp.main.MainActivity
import com.renrarix.wuzzapp.main.contact.ContactFragment
import com.renrarix.wuzzapp.main.contact.ContactPresenter
import com.renrarix.wuzzapp.model.ContactChipInfo
import com.renrarix.wuzzapp.utils.ApiEndpoint
import kotlinx.android.synthetic.main.fragment_contact.*
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BlastServiceTest {

    private val service = BlastService()

    @Before
    fun setUp() {
        FirebaseAuth.getInstance().signOut()
        ApiEndpoint.HOST = service.url
    }

    @After
    fun tearDown() = service.stop()

    /**
     * Looks the fragment up each time instead of keeping one, so it is always the instance the
     * pager attached; first throws if none is attached.
     */
    private fun presenter(activity: MainActivity) =
            ContactPresenter(activity.supportFragmentManager.fragments.first { it is ContactFragment } as ContactFragment)

    private val qr = mapOf("qr" to "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR42mM4IScHRAwoFABEDQYZ/CfO7AAAAABJRU5ErkJggg==")  // a 2 x 3 PNG

    private val twoChips = arrayListOf(ContactChipInfo("0811111", "Ann"), ContactChipInfo("0822222", "Bob"))

    @Test
    fun pairingQrShowsUntilSuccess() {
        val uid = signIn()
        val activity = startMain()
        val session = FirebaseDatabase.getInstance().getReference("sessions/$uid")

        // Writing a data URL shows the container, and the decoded bitmap's size proves that the
        // payload itself was drawn.
        session.setValue(qr)
        idle()
        assertEquals(View.VISIBLE, activity.containerBarcode.visibility)
        val bitmap = (activity.imgBarcode.drawable as android.graphics.drawable.BitmapDrawable).bitmap
        assertEquals(listOf(2, 3), listOf(bitmap.width, bitmap.height))

        // The literal SUCCESS means pairing is done and hides the container.
        session.setValue(mapOf("qr" to "SUCCESS"))
        idle()
        assertEquals(View.GONE, activity.containerBarcode.visibility)

        session.setValue(qr)
        idle()
        assertEquals(View.VISIBLE, activity.containerBarcode.visibility)
        // A value with no comma must hide both the container and the image instead of crashing the
        // screen.
        session.setValue(mapOf("qr" to "no comma here"))
        idle()
        assertEquals(View.GONE, activity.containerBarcode.visibility)
        assertEquals(View.GONE, activity.imgBarcode.visibility)
    }

    @Test
    fun theQrStillShowsAfterTheScreenIsRecreated() {
        val uid = signIn()
        // recreate() destroys and rebuilds the activity, so the QR appears only if the restored
        // fragments still listen to the session node.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        idle()

        FirebaseDatabase.getInstance().getReference("sessions/$uid").setValue(qr)
        idle()
        assertEquals(View.VISIBLE, activity.containerBarcode.visibility)
    }

    @Test
    fun blastSendsThePhonesTheMessageAndTheUid() {
        val uid = signIn()
        val activity = startMain()
        // Filled in only so the test can see the field cleared after success; submitMessage
        // receives its text directly.
        activity.messageToSend.setText("Hi")

        presenter(activity).submitMessage("Hi", twoChips)
        // Checked straight after the call, before any waiting, so the spinner must show while the
        // request is in flight.
        assertEquals(View.VISIBLE, activity.progressSubmit.visibility)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(string(R.string.alert_blast_success), latestToast())
        assertEquals(View.GONE, activity.progressSubmit.visibility)
        assertEquals("", activity.messageToSend.text.toString())
        val (path, body) = service.received.single()
        assertEquals("/message/blast", path)
        // Both sides are parsed by JSONObject, so the spacing in the literal does not matter. The
        // body carries each chip as no and name, plus the message and the uid.
        assertEquals(JSONObject("""{"phones":[{"no":"0811111","name":"Ann"},{"no":"0822222","name":"Bob"}],"message":"Hi","uid":"$uid"}""").toString(),
                JSONObject(body).toString())
    }

    @Test
    fun blastChecksLoginThenContactsThenMessageAndReportsFailures() {
        val activity = startMain()
        // While signed out, the first submit only signs in; nothing is validated or sent.
        presenter(activity).submitMessage("", arrayListOf())
        idle()
        assertNotNull("not signed in: asked to sign in", FirebaseAuth.getInstance().currentUser)

        ShadowToast.reset()
        presenter(activity).submitMessage("", arrayListOf())
        // The message is empty too, but the empty-contacts alert wins, so contacts are checked
        // before the message.
        idle()
        assertEquals(string(R.string.alert_empty_number), latestToast())
        presenter(activity).submitMessage("", twoChips)
        idle()
        assertEquals(string(R.string.alert_message_empty), latestToast())
        // No validation failure reaches the service.
        assertEquals(emptyList<Any>(), service.received)

        val refusing = refusingService()
        ApiEndpoint.HOST = refusing.url()
        presenter(activity).submitMessage("Hi", twoChips)
        // A refusal shows the generic error and still hides the spinner.
        waitUntil { latestToast() == string(R.string.alert_something_wrong) }
        assertEquals(View.GONE, activity.progressSubmit.visibility)
        refusing.stop(0)

        ShadowToast.reset()
        presenter(activity).submitMessage("Hi", twoChips)
        // refusing is stopped but HOST still points at it, so the request cannot connect; this
        // failure hides the spinner without a toast.
        waitUntil { activity.progressSubmit.visibility == View.GONE }
        assertNull("service down: no toast", latestToast())
    }

    @Test
    fun scanPostsTheUidAndReportsARefusal() {
        val activity = startMain()
        presenter(activity).showBarcode()
        // As with blast, the first call while signed out only signs in, which is why uid is read
        // afterwards.
        idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(emptyList<Any>(), service.received)

        ShadowToast.reset()
        presenter(activity).showBarcode()
        waitUntil { service.received.isNotEmpty() }
        idle()
        // The scan request is form-encoded with the body uid=<uid>, and success shows no toast.
        assertEquals("/message/scan" to "uid=$uid", service.received.single())
        assertNull(latestToast())

        val refusing = refusingService()
        ApiEndpoint.HOST = refusing.url()
        presenter(activity).showBarcode()
        waitUntil { latestToast() == string(R.string.alert_something_wrong) }
        refusing.stop(0)
    }
}
