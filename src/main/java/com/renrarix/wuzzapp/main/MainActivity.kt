/*
 * Hosts the Send and History fragments in a two-tab pager and passes events between them and
 * Firebase Auth. Sign-in is anonymous and always goes through signIn. On success it tells
 * mMainListener and then mHistoryListener before running its follow-up, so both screens know of
 * the new user before anything else happens. Results return through onActivityResult and are keyed
 * by the two request codes: picked contacts go to the Send screen, and a profile screen that
 * leaves nobody signed in switches History to its logged-out view. Choosing a history row jumps to
 * the Send tab and fills it in.
 */
package com.renrarix.wuzzapp.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem

import com.renrarix.wuzzapp.R
import com.renrarix.wuzzapp.main.contact.ContactFragment
import com.renrarix.wuzzapp.main.history.HistoryFragment
import com.renrarix.wuzzapp.main.history.MessageAdapter
import com.renrarix.wuzzapp.model.Message
import com.renrarix.wuzzapp.profile.ProfileActivity
import com.renrarix.wuzzapp.utils.AppLogger
import com.google.firebase.auth.FirebaseAuth
import com.wafflecopter.multicontactpicker.MultiContactPicker

import kotlinx.android.synthetic.main.activity_main.*

/**
 * The start: the Send and History screens as two tabs. The fragments register themselves as
 * mMainListener and the history listener when they attach.
 */
class MainActivity : AppCompatActivity(), ContactFragment.ContactFragmentListener,
        HistoryFragment.HistoryFragmentListener, MessageAdapter.MessageAdapterListener {

    // Public so that the Send fragment can set it. Until it does, every call made through it is
    // skipped.
    var mMainListener: MainListener? = null
    private var mHistoryListener: HistoryChangeListener? = null

    fun setMHistoryListener(listener: HistoryChangeListener) {
        mHistoryListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.init()
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        // FragmentPagerAdapter calls getItem only for positions that have no fragment in the
        // manager yet. After a recreation the restored fragments are reused, so the listeners must
        // be registered when the fragments attach, not here.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Position 0 is Send and position 1 is History; getPageTitle uses the same mapping,
            // and onHistorySelected relies on Send being 0.
            override fun getItem(position: Int): Fragment =
                    if (position == 0) ContactFragment.newInstance() else HistoryFragment.newInstance()

            override fun getCount() = 2

            override fun getPageTitle(position: Int): CharSequence =
                    getString(if (position == 0) R.string.label_send else R.string.label_history)
        }
        tabs.setupWithViewPager(pager)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_profile) {
            // When nobody is signed in, the profile opens only from the success callback of the
            // anonymous sign-in.
            if (FirebaseAuth.getInstance().currentUser != null) openProfile() else signIn { openProfile() }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun openProfile() {
        startActivityForResult(Intent(this, ProfileActivity::class.java), REQUEST_PROFILE)
    }

    private fun signIn(then: () -> Unit) {
        // Passing the activity ties the success listener to it, so the listener is removed when
        // the activity stops.
        FirebaseAuth.getInstance().signInAnonymously().addOnSuccessListener(this) {
            mMainListener?.onLoggedIn()
            mHistoryListener?.onLogin()
            then()
        }
    }

    override fun onShowLogin() {
        signIn {}
    }

    override fun onBrowseContact() {
        MultiContactPicker.Builder(this).showPickerForResult(REQUEST_CONTACTS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CONTACTS && resultCode == Activity.RESULT_OK) {
            mMainListener?.onContactReceived(MultiContactPicker.obtainResult(data))
        } else if (requestCode == REQUEST_PROFILE && FirebaseAuth.getInstance().currentUser == null) {
            mHistoryListener?.onLogout()
        }
    }

    override fun onHistorySelected(position: Int, message: Message) {
        // Switches to the Send tab before filling it in; only the message is used, not the
        // position.
        pager.currentItem = 0
        mMainListener?.populateMessage(message)
    }

    override fun onBarcodeLoaded(qr: String?) {
    }

    override fun onHideBarcode() {
    }

    companion object {
        /**
         * The two codes only have to differ, so that onActivityResult can tell the picker's result
         * from the profile's.
         */
        const val REQUEST_CONTACTS = 1
        const val REQUEST_PROFILE = 2
    }
}
