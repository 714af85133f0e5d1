/*
 * Robolectric checks of the main screen when nobody is signed in. It opens on the first of two
 * tabs, Send and History, holding the contact and history fragments, with the send views shown.
 * Its profile menu item signs in before it starts ProfileActivity.
 */
package com.renrarix.wuzzapp

import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.renrarix.wuzzapp.main.contact.ContactFragment
import com.renrarix.wuzzapp.main.history.HistoryFragment
import com.renrarix.wuzzapp.profile.ProfileActivity
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_contact.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * FirebaseAuth.getInstance() gives one shared instance for the whole process, so signing out
     * here stops a user left by an earlier test from reaching the next one.
     */
    @Before
    fun signedOut() = FirebaseAuth.getInstance().signOut()

    @Test
    fun startsWithSendAndHistoryTabs() {
        val activity = startMain()

        assertEquals(listOf("Send", "History"), (0..1).map { activity.tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, activity.pager.currentItem)
        val fragments = activity.supportFragmentManager.fragments
        assertEquals(listOf(ContactFragment::class.java, HistoryFragment::class.java), fragments.map { it.javaClass })
        listOf(activity.chipPhones, activity.messageToSend, activity.send).forEach { assertEquals(View.VISIBLE, it.visibility) }
    }

    @Test
    fun profileMenuSignsInFirstThenOpensProfile() {
        val activity = startMain()

        // idle lets the main looper run whatever the click posted before the checks below read the
        // results.
        shadowOf(activity).clickMenuItem(R.id.action_profile)
        idle()

        // A user is only present if the click signed one in, since the @Before step left nobody
        // signed in.
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
