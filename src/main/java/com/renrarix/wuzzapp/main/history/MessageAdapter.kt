/*
 * Turns a live Firestore query of Message documents into MessageHolder rows.
 * FirestoreRecyclerAdapter keeps its snapshot list current between startListening and
 * stopListening, and this subclass inflates the rows, binds them and exposes each row's document
 * id.
 */
package com.renrarix.wuzzapp.main.history

import android.view.LayoutInflater
import android.view.ViewGroup

import com.renrarix.wuzzapp.R
import com.renrarix.wuzzapp.model.Message
import com.crashlytics.android.Crashlytics
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.FirebaseFirestoreException

class MessageAdapter(options: FirestoreRecyclerOptions<Message>) : FirestoreRecyclerAdapter<Message, MessageHolder>(options) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.message_item, parent, false)
        // parent.context must implement MessageAdapterListener; otherwise the cast throws when the
        // first row is created.
        return MessageHolder(view, parent.context as MessageAdapterListener)
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int, message: Message) {
        holder.bind(position, message)
    }


    override fun onError(e: FirebaseFirestoreException) {
        // Query and listener errors go to Crashlytics only and are not shown to the user.
        Crashlytics.logException(e)
    }

    fun getKey(position: Int): String {
        // Gives the Firestore document id at this position in the current snapshot list, which
        // HistoryFragment uses as the delete key.
        return snapshots.getSnapshot(position).id
    }

    fun restoreItem(deletedMessage: Message, position: Int) {

    }

    interface MessageAdapterListener {
        fun onHistorySelected(position: Int, message: Message)
    }
}
