/*
 * Shows the signed-in user's messages from the Firestore "messages" collection, filtered by uid
 * and newest first, as a live list, and lets a left swipe delete a message through
 * HistoryPresenter. The adapter is lateinit and first built by populateHistory in
 * onActivityCreated, which runs before onStart, so onStart and onStop can start and stop its
 * snapshot listener. onLogin and onLogout, called through the listener registered with
 * MainActivity in onAttach, toggle the no-data panel, and onLogin rebuilds the query for the new
 * user. The host activity must implement HistoryFragmentListener and be a MainActivity.
 */
package com.renrarix.wuzzapp.main.history

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.renrarix.wuzzapp.R
import com.renrarix.wuzzapp.main.HistoryChangeListener
import com.renrarix.wuzzapp.main.MainActivity
import com.renrarix.wuzzapp.model.Message
import com.renrarix.wuzzapp.utils.AppLogger
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings

import kotlinx.android.synthetic.main.fragment_history.*

class HistoryFragment : Fragment(), HistoryView, HistoryChangeListener,
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    private var mListener: HistoryFragmentListener? = null
    // Read once at construction, then re-read by populateHistory so that each rebuilt query uses
    // whoever is signed in at that moment.
    private var mUser: FirebaseUser? = FirebaseAuth.getInstance().currentUser
    private lateinit var mMessageAdapter: MessageAdapter
    private lateinit var mPresenter: HistoryPresenter
    private lateinit var mLayoutManager: LinearLayoutManager

    interface HistoryFragmentListener {
        fun onShowLogin()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        containerNoData.visibility = View.GONE
        // With no user the no-data panel covers the list, but populateHistory still runs so that
        // onStart has an adapter to start.
        if (mUser == null) containerNoData.visibility = View.VISIBLE
        // Created before any swipe can arrive, because onSwiped deletes through the presenter.
        mPresenter = HistoryPresenter(this)
        populateHistory()

        login.setOnClickListener {
            mListener?.onShowLogin()
        }

        // Swipes go left only, and this fragment is passed as the listener, so the three-argument
        // onSwiped below receives them.
        val itemTouchHelperCallback = RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this)
        ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(listHistory)


    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Both casts throw if the host does not implement HistoryFragmentListener or is not a
        // MainActivity; the second cast registers this fragment for login and logout events.
        mListener = context as HistoryFragmentListener
        (context as MainActivity).setMHistoryListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Safe to call here only because onActivityCreated has already set the adapter; the
        // adapter receives no Firestore updates until this runs.
        mMessageAdapter.startListening()
    }

    override fun onStop() {
        super.onStop()
        // Detaches the snapshot listener while the fragment is stopped; onStart reattaches it.
        mMessageAdapter.stopListening()
    }


    override fun onLogout() {
        containerNoData.visibility = View.VISIBLE
    }

    override fun onLogin() {
        containerNoData.visibility = View.GONE
        // Rebuilds the adapter so the query filters on the newly signed-in user's uid.
        populateHistory()
        mMessageAdapter.startListening()
    }

    fun populateHistory() {
        // Refreshed on every call; if nobody is signed in, the uid passed to the query below is
        // null.
        mUser = FirebaseAuth.getInstance().currentUser
        Log.d(TAG, " uid : " + mUser?.uid)

        //config db
        val db = FirebaseFirestore.getInstance()
        // Local persistence is turned off, so results come from the server rather than an offline
        // cache; the settings are applied before the query is built.
        val settings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(false)
                .build()
        db.firestoreSettings = settings

        //listener pattern adapter
        val options = FirestoreRecyclerOptions.Builder<Message>()
                .setQuery(db.collection("messages")
                        .whereEqualTo("uid", mUser?.uid)
                        .orderBy("timestamp", com.google.firebase.firestore.Query.Direction.DESCENDING)
                ,
                        Message::class.java
                )
                .build()

        // Each call stops the old adapter's listener, then replaces the layout manager and adapter.
        if (::mMessageAdapter.isInitialized) mMessageAdapter.stopListening()
        // A fresh layout manager and adapter are attached each time, so the list shows only the
        // current query's results.
        mLayoutManager = LinearLayoutManager(context)
        listHistory.layoutManager = mLayoutManager
        mMessageAdapter = MessageAdapter(options)
        listHistory.adapter = mMessageAdapter
        mMessageAdapter.notifyDataSetChanged()
        mMessageAdapter.startListening()
    }

    var simpleItemTouchCallback: ItemTouchHelper.SimpleCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            Toast.makeText(context, "on Move", Toast.LENGTH_SHORT).show()
            return false
        }

        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int) {
            Toast.makeText(context, "on Swiped ", Toast.LENGTH_SHORT).show()
            val position = viewHolder.adapterPosition
            mMessageAdapter.notifyItemRemoved(position)
            mMessageAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Used as the tag for the uid debug log in populateHistory.
         */
        val TAG = HistoryFragment::class.simpleName
        fun newInstance(): HistoryFragment {
            return HistoryFragment()
        }
    }

    // Called for left swipes through the listener passed to RecyclerItemTouchHelper in
    // onActivityCreated.
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int, position: Int) {
        // Only message rows are handled; swipes on any other kind of holder are ignored.
        if (viewHolder is MessageHolder) {
            val item = mMessageAdapter.getItem(viewHolder.adapterPosition)
            val name = item.message;
            val deletedItem = mMessageAdapter.getItem(viewHolder.adapterPosition)
            val deletedIndex = viewHolder.adapterPosition;

            // The key is the Firestore document id at this position, so it must be read before the
            // row is removed. The data still holds the row until the delete reaches the adapter's
            // snapshot listener, which removes it; until then the row is drawn again.
            mPresenter.removeMessage(mMessageAdapter.getKey(viewHolder.adapterPosition))
            mMessageAdapter.notifyItemChanged(viewHolder.adapterPosition)

            // Only a notice is shown: the delete request has already been sent to the presenter at
            // this point.
            val snackbar = Snackbar.make(containerMessages, getString(R.string.alert_message_has_deleted), Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }

    }

    // Called by the presenter once Firestore confirms the delete; it only logs, because the row is
    // removed by the adapter's snapshot listener.
    override fun onMessageDeleted() {
        AppLogger.d("Message deleted from db");
    }


}
