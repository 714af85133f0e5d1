/*
 * Robolectric tests of the contact icon on the chip field. A provider registered under the
 * contacts authority serves two fixed rows. With READ_CONTACTS granted, tapping the icon starts
 * the contact picker for a result; without it, the tap asks for the permission. The picked
 * contacts come back as chips. The picker runs for real: its activity is built from the intent
 * MainActivity started, and its result is handed back through the shadow.
 */
package com.renrarix.wuzzapp

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ListView
import com.google.firebase.auth.FirebaseAuth
import com.renrarix.wuzzapp.main.MainActivity
import com.wafflecopter.multicontactpicker.MultiContactPickerActivity
import kotlinx.android.synthetic.main.fragment_contact.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class ContactsTest {

    /** The device's contacts: Ann (0811111) and Bob (0822222). */
    class Contacts : ContentProvider() {
        private val rows = listOf(mapOf(Phone.CONTACT_ID to 1L, Phone.DISPLAY_NAME to "Ann", Phone.NUMBER to "0811111"),
                mapOf(Phone.CONTACT_ID to 2L, Phone.DISPLAY_NAME to "Bob", Phone.NUMBER to "0822222"))

        /**
         * Every query gets both rows, whatever the uri or selection, with columns in the order of
         * the requested projection. A column that a row lacks comes back null, and a null
         * projection throws.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
                MatrixCursor(projection).apply { rows.forEach { row -> addRow(projection!!.map { row[it] }) } }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        FirebaseAuth.getInstance().signOut()
        // Registered before each test so that the picker's queries reach these rows.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, Contacts())
    }

    private fun tap(activity: MainActivity, rawX: Float) {
        val time = SystemClock.uptimeMillis()
        // Only an ACTION_UP is sent, at y 10 and the given x; the tests rely on the release alone
        // counting as a tap.
        activity.chipPhones.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, rawX, 10f, 0))
        idle()
    }

    /**
     * One pixel inside the right edge, where the icon is taken to be.
     */
    private fun tapIcon(activity: MainActivity) = tap(activity, activity.chipPhones.right - 1f)

    @Test
    fun pickedContactsBecomeChips() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = startMain()

        // A tap at the left edge lands on the text, not the icon, and starts nothing.
        tap(activity, activity.chipPhones.left + 1f)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        tapIcon(activity)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MultiContactPickerActivity::class.java.name, request.intent.component!!.className)
        val picker = Robolectric.buildActivity(MultiContactPickerActivity::class.java, request.intent).setup().get()
        // Relies on the picker's content view holding the list at child 0 and the confirm control
        // at child 1.
        val layout = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val list = layout.getChildAt(0) as ListView
        assertEquals(2, list.count)
        (0..1).forEach { list.performItemClick(list.getChildAt(it), it, it.toLong()) }
        layout.getChildAt(1).performClick()
        // Feeds the picker's result code and intent into MainActivity.onActivityResult, as if the
        // picker had finished.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(listOf("Ann", "Bob"), activity.chipPhones.allChips.map { it.text.toString() })
    }

    @Test
    fun withoutPermissionTheTapAsksForItAndPicksOnceGranted() {
        val refused = startMain()
        tapIcon(refused)
        val refusal = shadowOf(refused).lastRequestedPermission
        refused.onRequestPermissionsResult(refusal.requestCode, refusal.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        // The denial must not lead to a new request, so the last request is still the same object.
        assertSame("a refusal is not asked again", refusal, shadowOf(refused).lastRequestedPermission)

        val activity = startMain()
        tapIcon(activity)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), asked.requestedPermissions.toList())
        // The support library adds the fragment's index in the upper 16 bits of a fragment's
        // request code, so masking with 0xffff recovers the code 10; for example, 65546 masked
        // with 0xffff gives 10.
        assertEquals(10, asked.requestCode and 0xffff)
        assertNotEquals(MultiContactPickerActivity::class.java.name,
                shadowOf(activity).nextStartedActivityForResult?.intent?.component?.className)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        // The grant is recorded on the application before the result is delivered, so any recheck
        // of the permission passes.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(MultiContactPickerActivity::class.java.name,
                shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }
}
