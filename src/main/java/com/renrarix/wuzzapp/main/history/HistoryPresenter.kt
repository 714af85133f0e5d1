/*
 * Deletes one message document by its id and tells the view when Firestore reports success.
 */
package com.renrarix.wuzzapp.main.history

import com.google.firebase.firestore.FirebaseFirestore

class HistoryPresenter(private val view: HistoryView) {
    var mDb: FirebaseFirestore = FirebaseFirestore.getInstance()

    fun removeMessage(key: String) {
        // The key is the document id from MessageAdapter.getKey, so the path becomes
        // messages/<id>.
        mDb.document("messages/" + key)
                .delete()
                .addOnSuccessListener { v: Void? -> view.onMessageDeleted() }

    }
}
