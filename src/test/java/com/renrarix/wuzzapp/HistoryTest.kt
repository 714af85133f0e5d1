/*
 * Robolectric tests of the History tab over Firestore's messages collection. Before each test the
 * user signs in anew and four messages are added: three of the user's own, written out of time
 * order, and a newer one under another uid that must never show. The tests check ordering and live
 * updates, the signed-out panel, swipe-to-delete, and tapping a row back into the Send tab.
 */
package com.renrarix.wuzzapp

import android.os.SystemClock
import android.support.design.R as DesignR
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.renrarix.wuzzapp.main.MainActivity
import com.renrarix.wuzzapp.model.Message
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_contact.*
import kotlinx.android.synthetic.main.fragment_history.*
import kotlinx.android.synthetic.main.message_item.view.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    private lateinit var uid: String

    @Before
    fun threeMessagesOfTheUserAndOneOfAnother() {
        FirebaseAuth.getInstance().signOut()
        uid = signIn()
        // The other user's message gets the latest time, 4000, so it would top the list if the
        // query did not filter by uid.
        listOf("first" to 1_000L, "third" to 3_000L, "second" to 2_000L, "another's" to 4_000L).forEach { (text, time) ->
            val message = Message(if (text == "another's") "someone-else" else uid, text, "0811111")
            message.timestamp = time
            FirebaseFirestore.getInstance().collection("messages").add(message)
        }
    }

    private fun openHistory(): MainActivity = startMain().also {
        it.tabs.getTabAt(1)!!.select()
        idle()
    }

    /**
     * RecyclerView's children are the rows currently laid out, not every item in the adapter.
     */
    private fun rows(activity: MainActivity) = (0 until activity.listHistory.childCount).map { activity.listHistory.getChildAt(it) }

    @Test
    fun listsTheUsersMessagesNewestFirstAndFollowsNewOnes() {
        val activity = openHistory()

        assertEquals(listOf("third", "second", "first"), rows(activity).map { it.txtMessage.text.toString() })
        val row = rows(activity)[0]
        // The expected date comes from Message.getDate itself, so the test does not depend on the
        // date format or the time zone.
        assertEquals(Message("", 0, "", null).apply { timestamp = 3_000L }.getDate(), row.txtDate.text.toString())
        assertEquals("To : 1", row.txtNumOfContacts.text.toString())

        // Added without setting a timestamp, it must still sort above the message at 3000.
        FirebaseFirestore.getInstance().collection("messages").add(Message(uid, "newest", "0822222"))
        idle()
        assertEquals("newest", rows(activity)[0].txtMessage.text.toString())
    }

    @Test
    fun signedOutShowsTheLoginPanelWhoseButtonSignsIn() {
        // Undoes the sign-in from setUp, so History opens signed out.
        FirebaseAuth.getInstance().signOut()
        val activity = openHistory()
        assertEquals(View.VISIBLE, activity.containerNoData.visibility)

        activity.login.performClick()
        idle()

        assertEquals(View.GONE, activity.containerNoData.visibility)
        val newUser = FirebaseAuth.getInstance().currentUser!!.uid
        // The login button signs in as a new anonymous user, and that user's messages, not the
        // ones from setUp, fill the list.
        assertEquals(messagesOf(newUser).size, activity.listHistory.adapter!!.itemCount)
    }

    @Test
    fun swipingARowLeftDeletesItsMessage() {
        val activity = openHistory()
        val row = rows(activity)[1]
        // The swipe runs at the row's mid-height. It starts 10 px from the right edge, then ten
        // moves 16 ms apart each go a further twelfth of the width to the left, and the release
        // comes at x 10 at 176 ms. For a 360 px row the moves go 320, 290 and so on down to 50,
        // then 10.
        val y = row.top + row.height / 2f
        val start = row.width - 10f
        val time = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, at: Long) =
                activity.listHistory.dispatchTouchEvent(MotionEvent.obtain(time, time + at, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, start, 0)
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, start - it * row.width / 12f, it * 16L) }
        touch(MotionEvent.ACTION_UP, 10f, 176)
        idle(50)

        // The document itself must be gone from Firestore, leaving the others newest first.
        assertEquals(listOf("third", "first"), messagesOf(uid).sortedBy { -it.timestamp }.map { it.message })
        assertEquals(listOf("third", "first"), rows(activity).map { it.txtMessage.text.toString() })
        // snackbar_text is the design library's id for a Snackbar's message view.
        assertEquals(string(R.string.alert_message_has_deleted), activity.findViewById<TextView>(DesignR.id.snackbar_text).text)
    }

    @Test
    fun tappingARowFillsTheSendTab() {
        val activity = openHistory()

        rows(activity)[1].performClick()
        idle()

        assertEquals(0, activity.pager.currentItem)
        assertEquals("second", activity.messageToSend.text.toString())
        // The message's single phone fills the chip field.
        assertEquals("0811111", activity.chipPhones.text.toString())
    }
}
