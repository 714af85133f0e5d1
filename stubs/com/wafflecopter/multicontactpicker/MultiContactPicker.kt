/*
 * Stand-in for MultiContactPicker (not served by the registries): an activity that lists the
 * device's phone contacts (ContactsContract) with a check box each, and hands the checked ones
 * back as ContactResults.
 */
package com.wafflecopter.multicontactpicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import java.io.Serializable

object MultiContactPicker {
    internal const val EXTRA_RESULT = "multicontactpicker.result"

    class Builder(private val activity: Activity) {
        fun showPickerForResult(requestCode: Int) {
            activity.startActivityForResult(Intent(activity, MultiContactPickerActivity::class.java), requestCode)
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    @JvmStatic
    fun obtainResult(data: Intent?): List<ContactResult> =
            data?.getSerializableExtra(EXTRA_RESULT) as? ArrayList<ContactResult> ?: emptyList()
}

/**
 * Only a name and phone numbers are kept here; MultiContactPicker's ContactResult also carries
 * emails, among other details.
 */
class ContactResult(val displayName: String, val phoneNumbers: ArrayList<PhoneNumber>) : Serializable

class PhoneNumber(val number: String) : Serializable

class MultiContactPickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contacts = LinkedHashMap<Long, ContactResult>()
        contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER),
                null, null, Phone.DISPLAY_NAME)?.use { c ->
            while (c.moveToNext()) {
                contacts.getOrPut(c.getLong(0)) { ContactResult(c.getString(1), ArrayList()) }
                        .phoneNumbers.add(PhoneNumber(c.getString(2)))
            }
        }
        val picked = ArrayList(contacts.values)
        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice,
                picked.map { "${it.displayName}  ${it.phoneNumbers.joinToString { p -> p.number }}" })
        val done = Button(this)
        done.text = "Done"
        done.setOnClickListener {
            val result = ArrayList(picked.filterIndexed { i, _ -> list.isItemChecked(i) })
            setResult(RESULT_OK, Intent().putExtra(MultiContactPicker.EXTRA_RESULT, result))
            finish()
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        layout.addView(done)
        setContentView(layout)
    }
}
