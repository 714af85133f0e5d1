/*
 * Stand-in for FirebaseUI Firestore (not served by the registries): a RecyclerView adapter that
 * follows a Firestore query between startListening() and stopListening(), one row a document.
 */
package com.firebase.ui.firestore

import android.support.v7.widget.RecyclerView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query

class FirestoreRecyclerOptions<T> private constructor(internal val query: Query, internal val modelClass: Class<T>) {
    class Builder<T> {
        private var query: Query? = null
        private var modelClass: Class<T>? = null

        fun setQuery(query: Query, modelClass: Class<T>) = apply {
            this.query = query
            this.modelClass = modelClass
        }

        fun build() = FirestoreRecyclerOptions(query!!, modelClass!!)
    }
}

class ObservableSnapshotArray internal constructor() {
    internal var documents: List<DocumentSnapshot> = emptyList()

    fun getSnapshot(index: Int) = documents[index]
}

abstract class FirestoreRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(private val options: FirestoreRecyclerOptions<T>) :
        RecyclerView.Adapter<VH>() {

    val snapshots = ObservableSnapshotArray()
    private var registration: ListenerRegistration? = null

    fun startListening() {
        if (registration != null) return
        registration = options.query.addSnapshotListener { value, error ->
            if (error != null) {
                onError(error)
            } else {
                snapshots.documents = value!!.documents
                // Every snapshot refreshes the whole list here, and no onDataChanged hook is
                // called, unlike FirebaseUI, which sends per-row insert, change, move and remove
                // notices.
                notifyDataSetChanged()
            }
        }
    }

    fun stopListening() {
        registration?.remove()
        registration = null
    }

    fun getItem(position: Int): T = snapshots.getSnapshot(position).toObject(options.modelClass)!!

    override fun getItemCount() = snapshots.documents.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        onBindViewHolder(holder, position, getItem(position))
    }

    abstract fun onBindViewHolder(holder: VH, position: Int, model: T)

    open fun onError(e: FirebaseFirestoreException) {
    }
}
