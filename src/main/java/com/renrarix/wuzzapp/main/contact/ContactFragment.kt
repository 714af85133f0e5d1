/*
 * Gathers phone numbers as chips and a message, passes them to a ContactPresenter, and updates the
 * screen from the presenter's ContactView callbacks. The send button asks for login when there is
 * no signed-in user and otherwise calls processContact with the raw chip text and message. The
 * presenter then reports back through callbacks such as onShowLoading, onEmptyNumber,
 * onMessageEmpty, onLaunchIntent and onBlastSuccess. Contacts picked from the phone's address book
 * arrive through onContactReceived, are merged into mContacts, and are written back to the chip
 * field. mPresenter exists only after onActivityCreated, and onAttach needs a host that is both a
 * ContactFragmentListener and a MainActivity.
 */
package com.renrarix.wuzzapp.main.contact

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.renrarix.wuzzapp.R
import com.renrarix.wuzzapp.main.MainActivity
import com.renrarix.wuzzapp.main.MainListener
import com.renrarix.wuzzapp.model.ContactChipInfo
import com.renrarix.wuzzapp.model.Message
import com.renrarix.wuzzapp.utils.BitmapUtils
import com.renrarix.wuzzapp.utils.DialogUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.hootsuite.nachos.NachoTextView
import com.wafflecopter.multicontactpicker.ContactResult

class ContactFragment : Fragment(), ContactView, MainListener{

    private var mListener: ContactFragmentListener? = null
    private lateinit var mPresenter: ContactPresenter
    /**
     * Entries written into the chip field by onContactReceived; cleanUpContact rebuilds this list
     * from the chips, so it only follows the field when that method runs.
     */
    private var mContacts: ArrayList<ContactChipInfo>
    /**
     * Null means nobody is signed in; set at construction and refreshed in onLoggedIn.
     */
    private var mUser: FirebaseUser?
    private val PICK_CONTACT = 100

    /**
     * Runs when the fragment is constructed, before it is attached, so mUser reflects the sign-in
     * state at creation time.
     */
    init {
        val auth = FirebaseAuth.getInstance()
        mUser = auth.currentUser
        mContacts = ArrayList()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // mPresenter is lateinit, so any callback that uses it before this line throws
        // UninitializedPropertyAccessException.
        mPresenter = ContactPresenter(this)

        requireView().findViewById<Button>(R.id.send).setOnClickListener {
            // With no user, the presenter gets the chip text to decide on the login prompt; with a
            // user, the send goes straight to processContact.
            if(mUser == null){
                mPresenter.onShowLoginConfirmation(requireView().findViewById<NachoTextView>(R.id.chipPhones).text.toString())
            }else{
                saveToHistory()
            }
        }

        // Asks the keyboard for the 12-key phone pad, since the field holds phone numbers.
        requireView().findViewById<NachoTextView>(R.id.chipPhones).setRawInputType(Configuration.KEYBOARD_12KEY)
        // A newline turns the typed text into a chip, so pressing enter finishes a number.
        requireView().findViewById<NachoTextView>(R.id.chipPhones).addChipTerminator('\n', 0)

        mPresenter.checkConnect()

        requireView().findViewById<EditText>(R.id.messageToSend).addTextChangedListener(watcher)

        // A tap on the right-hand drawable opens the contact picker
        requireView().findViewById<NachoTextView>(R.id.chipPhones).setOnTouchListener { _, event ->
            var returnResult = false
            // Only the finger lifting is checked, so one tap opens the picker once, not once on
            // press and again on release.
            when (event.getAction()) {
                MotionEvent.ACTION_UP -> {
                    // Index 2 of getCompoundDrawables is the right drawable; without one there is
                    // nothing to tap.
                    if (requireView().findViewById<NachoTextView>(R.id.chipPhones).getCompoundDrawables()[2] != null) {
                        // The tap counts when it lands within one drawable width of the field's
                        // right edge, e.g. right at 1000 with an 80-wide icon accepts rawX of 920
                        // or more.
                        if (event.getRawX() >= requireView().findViewById<NachoTextView>(R.id.chipPhones).getRight() - requireView().findViewById<NachoTextView>(R.id.chipPhones).getCompoundDrawables()[2].getBounds().width()) {
                            mPresenter.pickContact()
                            returnResult = true
                        }
                    }
                }
            }
            // True consumes the event so the field doesn't also move the cursor or open the
            // keyboard; false leaves normal text handling in place.
            returnResult
        }
    }

    private fun saveToHistory(){
        // Sends the chip field's whole text, not mContacts, together with the message.
        mPresenter.processContact(requireView().findViewById<NachoTextView>(R.id.chipPhones).text.toString(), requireView().findViewById<EditText>(R.id.messageToSend).text.toString())
    }

    override fun onLaunchIntent(intent: Intent) {
        startActivity(intent)

        // Both fields are emptied once the intent has started, so the next send begins blank.
        requireView().findViewById<EditText>(R.id.messageToSend).text.clear()
        requireView().findViewById<NachoTextView>(R.id.chipPhones).text.clear()
    }

    override fun onShowHistoryConfirmation() {
        // The first listener, under label_ok, sends the user to log in; the second, under
        // label_no, saves without logging in; each closes the dialog itself.
        DialogUtils.getAlertDialog(requireContext(), getString(R.string.label_confirmation), getString(R.string.alert_login_to_history),
            getString(R.string.label_ok), getString(R.string.label_no), DialogInterface.OnClickListener { dialog, _ ->
                if(mListener != null){
                    mListener!!.onShowLogin()
                }

                dialog.dismiss()
            }, DialogInterface.OnClickListener { dialog, _ ->
                saveToHistory()

                dialog.dismiss()
            }).show()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement
        // ContactFragmentListener.
        mListener = context as ContactFragmentListener

        (context as MainActivity).mMainListener = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onActivityCreated adds the session listener again when the view is made anew.
        mPresenter.removeSessionListener()
    }

    override fun onEmptyNumber() {
        val toast = Toast.makeText(requireActivity(), R.string.alert_empty_number, Toast.LENGTH_SHORT);
        toast.show();

        // Returns focus to the number field so the user can type the missing number.
        requireView().findViewById<NachoTextView>(R.id.chipPhones).requestFocus()
    }

    override fun onLoggedIn() {
        val auth = FirebaseAuth.getInstance()
        // Reads the user again now that login has finished, then stores it through the presenter
        // and checks the connection again.
        mUser = auth.currentUser

        mPresenter.saveUser(mUser)

        mPresenter.checkConnect()
    }

    override fun populateMessage(message: Message) {
        // Fills the message and only the first phone number of the message; any other numbers are
        // not shown.
        requireView().findViewById<EditText>(R.id.messageToSend).setText(message.message)

        message.phones?.let { phones ->
            if(phones.size > 0){
                requireView().findViewById<NachoTextView>(R.id.chipPhones).setText(phones[0].no)
            }
        }
    }

    override fun onContactReceived(contacts: List<ContactResult>) {
        // Drops entries whose chips the user deleted before merging, so removed contacts don't
        // come back.
        cleanUpContact()

        contacts.forEach {
            if(!isContactExist(it.displayName)){
                // A picked contact is skipped if its display name already matches an entry; its
                // first phone number becomes the chip's number.
                mContacts.add(ContactChipInfo(it.phoneNumbers[0].number, it.displayName))
            }
        }

        requireView().findViewById<NachoTextView>(R.id.chipPhones).setTextWithChips(mContacts)
    }

    override fun onSyncUserDone() {
        // After the user sync, the pending send continues as if the user had pressed send while
        // signed in.
        saveToHistory()
    }

    override fun onNotLoginYet() {
        if(mListener != null){
            mListener!!.onShowLogin()
        }
    }

    override fun onBlastSuccess() {
        val toast = Toast.makeText(requireActivity(), R.string.alert_blast_success, Toast.LENGTH_SHORT);
        toast.show();

        requireView().findViewById<EditText>(R.id.messageToSend).text.clear()
        requireView().findViewById<NachoTextView>(R.id.chipPhones).text.clear()
    }

    override fun onHideLoading() {
        // Restores the send button and input fields that onShowLoading locked.
        requireView().findViewById<ProgressBar>(R.id.progressSubmit).visibility = View.GONE
        requireView().findViewById<Button>(R.id.send).visibility = View.VISIBLE
        requireView().findViewById<NachoTextView>(R.id.chipPhones).isEnabled = true
        requireView().findViewById<EditText>(R.id.messageToSend).isEnabled = true
    }

    override fun onShowLoading() {
        // The progress bar takes the send button's place and both fields are disabled, so the
        // request's input can't be edited or sent twice.
        requireView().findViewById<ProgressBar>(R.id.progressSubmit).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.send).visibility = View.GONE
        requireView().findViewById<NachoTextView>(R.id.chipPhones).isEnabled = false
        requireView().findViewById<EditText>(R.id.messageToSend).isEnabled = false
    }

    override fun onMessageEmpty() {
        val toast = Toast.makeText(requireActivity(), R.string.alert_message_empty, Toast.LENGTH_SHORT);
        toast.show();

        requireView().findViewById<EditText>(R.id.messageToSend).requestFocus()
    }

    override fun onShowBarcode(qr: String?) {
        try{
            // Layouts without imgBarcode return null here, and then nothing happens.
            if(requireView().findViewById<ImageView>(R.id.imgBarcode) != null){
                requireView().findViewById<ImageView>(R.id.imgBarcode).setImageBitmap(BitmapUtils.convertStringToBitmap(qr))

                requireView().findViewById<ImageView>(R.id.imgBarcode).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.containerBarcode).visibility = View.VISIBLE
            }
        }catch (ex: ArrayIndexOutOfBoundsException){
            if(requireView().findViewById<ImageView>(R.id.imgBarcode) != null){
                requireView().findViewById<ImageView>(R.id.imgBarcode).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.containerBarcode).visibility = View.GONE
            }
        }
    }

    override fun onBarcodeSuccess() {
        if(requireView().findViewById<ImageView>(R.id.imgBarcode) != null){
            requireView().findViewById<ImageView>(R.id.imgBarcode).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.containerBarcode).visibility = View.GONE
        }
    }

    override fun onBrowseContact() {
        // With permission already granted, the host opens the picker; otherwise, on API 23 and up,
        // permission is requested with code 10.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            mListener?.onBrowseContact()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 10)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Request code 10 is the one onBrowseContact passes to requestPermissions. The picker
            // opens only once the permission is granted; a refusal is not asked again.
            10 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPresenter.pickContact()
                }
                return
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Returns false on an empty list; entries whose number equals their name are never treated as
     * matches.
     */
    fun isContactExist(contact: String):Boolean{
        if(mContacts.size != 0){
            for(item in mContacts){
                if(item.no != item.name){
                    if(item.text == contact){
                        return true
                    }
                }
            }
        }

        return false
    }

    override fun onErrorRequest() {
        val toast = Toast.makeText(requireActivity(), R.string.alert_something_wrong, Toast.LENGTH_SHORT);
        toast.show();
    }

    fun initContacts(){
        // Adds each chip not already matched as an entry whose number and name are both the chip's
        // text.
        if(requireView().findViewById<NachoTextView>(R.id.chipPhones).allChips.size > 0){
            for(item in requireView().findViewById<NachoTextView>(R.id.chipPhones).allChips){
                if(!isContactExist(item.text.toString())){
                    mContacts.add(ContactChipInfo(item.text, item.text))
                }
            }
        }
    }

    fun cleanUpContact(){
        // Keeps, in mContacts order, each entry whose number equals a chip's text; an entry
        // matching two chips is added twice, and an entry with no chip is dropped.
        var newContact:ArrayList<ContactChipInfo> = ArrayList()
        for(item in mContacts){
            for(chip in requireView().findViewById<NachoTextView>(R.id.chipPhones).allChips){
                if(chip.text == item.no){
                    newContact.add(item);
                }
            }
        }

        mContacts = newContact
    }

    companion object {
        /**
         * Class simple name, usable as a fragment tag.
         */
        val TAG = ContactFragment::class.simpleName

        fun newInstance(): ContactFragment =
            ContactFragment()
    }

    /**
     * The host activity implements this; onAttach casts the context to it.
     */
    interface ContactFragmentListener {
        fun onShowLogin()
        fun onBarcodeLoaded(qr: String?)
        fun onHideBarcode()
        fun onBrowseContact()
    }

    fun clearErrors(){
    }

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {}

        // Called on every change to the message text.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            clearErrors()
        }
    }
}

/** The support library's Fragment has no requireView(): the view made by onCreateView, or a throw. */
private fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
