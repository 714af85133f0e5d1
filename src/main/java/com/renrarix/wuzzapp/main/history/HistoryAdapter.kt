/*
 * Shows live Firestore History query results in a RecyclerView. Each row is inflated from
 * history_item, and the HistoryHolder gets the position and the History on bind. Query errors are
 * only logged to Crashlytics.
 */
package com.renrarix.wuzzapp.main.history

import android.view.LayoutInflater
import android.view.ViewGroup

import com.renrarix.wuzzapp.R
import com.renrarix.wuzzapp.model.History
import com.crashlytics.android.Crashlytics
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.FirebaseFirestoreException

class HistoryAdapter(options: FirestoreRecyclerOptions<History>) :
        FirestoreRecyclerAdapter<History, HistoryHolder>(options) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryHolder {
        // The Context that the parent view carries must implement HistoryAdapterListener, or this
        // cast throws ClassCastException when the first row is created.
        return HistoryHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.history_item, parent, false),
                parent.context as HistoryAdapterListener)

    }

    override fun onBindViewHolder(holder: HistoryHolder, position: Int, history: History) {
        holder.bind(position, history)
    }

    override fun onError(e: FirebaseFirestoreException) {
        Crashlytics.logException(e)
    }


    interface HistoryAdapterListener {
        fun onHistorySelected(position: Int, history: History)
    }


}
