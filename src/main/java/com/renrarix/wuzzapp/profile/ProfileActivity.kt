/*
 * Profile screen that shows and edits the signed-in user's name, email and phone and manages the
 * Wa connection. Most user actions go to ProfilePresenter, which is created in onCreate and
 * answers through the ProfileView callbacks below. From fetchUser on, the presenter keeps a live
 * session listener that onDestroy must remove, and the connection panel is shown or hidden as that
 * listener reports.
 */
package com.renrarix.wuzzapp.profile

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.renrarix.wuzzapp.R
import com.renrarix.wuzzapp.model.User
import com.renrarix.wuzzapp.utils.CommonUtils
import com.renrarix.wuzzapp.utils.DialogUtils
import com.renrarix.wuzzapp.utils.ViewUtils
import com.google.firebase.auth.FirebaseAuth

import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : AppCompatActivity(), ProfileView {

    private lateinit var mPresenter: ProfilePresenter

    private var mUser: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        setSupportActionBar(toolbar)

        // The presenter must exist before fetchUser, which loads the profile once and also starts
        // the live session listener.
        mPresenter = ProfilePresenter(this)
        mPresenter.fetchUser()

        btnSave.setOnClickListener {
            // Only the three editable fields go into the User; the presenter fills uid and
            // photoUrl from the signed-in account before saving.
            val user = User(edtName.text.toString(), edtEmail.text.toString(), edtPhone.text.toString())
            mPresenter.update(user)
        }

        btnDisconnect.setOnClickListener {
            mPresenter.confirmToDisconnect()
        }
    }

    override fun onDestroy() {
        // Runs before super so the presenter's database listener stops calling into this activity
        // once it is destroyed.
        mPresenter.removeSessionListener()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.profile_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item falls through to super, and a logout click still returns super's result
        // rather than true.
        if (item?.itemId == R.id.action_logout) {
            mPresenter.confirmToLogout()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onConfirmToLogout() {
        DialogUtils.getAlertDialog(
                this, getString(R.string.label_confirmation),
                getString(R.string.alert_confirmation_logout), getString(R.string.label_yes),
                getString(R.string.label_no),
                DialogInterface.OnClickListener { dialogInterface, _ ->
                    FirebaseAuth.getInstance().signOut()
                    // Sign-out and finish happen only on the yes button; no just closes the
                    // dialog.
                    finish()
                    dialogInterface.dismiss()
                },
                DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }
        ).show()
    }

    override fun onConfirmToDisconnect() {
        // Yes hands off to the presenter, which relabels the button and posts the disconnect
        // request; the outcome arrives later through the loading and result callbacks.
        DialogUtils.getAlertDialog(
                this, getString(R.string.label_confirmation),
                getString(R.string.alert_confirmation_to_disconnect), getString(R.string.label_yes),
                getString(R.string.label_no),
                DialogInterface.OnClickListener { _, _ ->
                    mPresenter.disconnectFromWa()
                },
                DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }
        ).show()
    }

    override fun onShowLoading() {
        // Loading is shown by relabelling the disconnect button; onHideLoading restores the label.
        btnDisconnect.text = getString(R.string.label_please_wait)
    }

    override fun onHideLoading() {
        btnDisconnect.text = getString(R.string.label_disconnect)
    }

    override fun onDisconnectSuccess() {
        Toast.makeText(this, R.string.alert_disconnect_success, Toast.LENGTH_SHORT).show()
        containerDisconnect.visibility = View.GONE
    }

    override fun onUserLoaded(user: User?) {
        // The !! requires a non-null user and throws otherwise, for example when the user document
        // is missing and toObject returns null.
        mUser = user!!
        edtName.setText(user.name)
        edtEmail.setText(user.email)
        edtPhone.setText(user.phone)
        ViewUtils.showImageToView(imgPhoto, user.photoUrl)
    }

    override fun onUserUpdated() {
        Toast.makeText(this, getString(R.string.alert_profile_updated), Toast.LENGTH_SHORT).show()
        CommonUtils.hideKeyboard(this)
    }

    override fun onUpdateFailed() {
        Toast.makeText(this, getString(R.string.some_error), Toast.LENGTH_SHORT).show()
    }

    override fun onWaConnected() {
        // Called on each session change, so the panel tracks the session for as long as the
        // listener stays registered.
        containerDisconnect.visibility = View.VISIBLE
    }

    override fun onWaDisonnected() {
        containerDisconnect.visibility = View.GONE
    }

    override fun onErrorRequest() {
        Toast.makeText(this, R.string.alert_something_wrong, Toast.LENGTH_SHORT).show()
    }
}
