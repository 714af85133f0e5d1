/*
 * Stand-in for the Firebase Realtime Database (a server the registries don't serve): values held
 * in memory in this process by path, as Gson trees. A value listener is told at once and after
 * every setValue at its path, on the main thread, until it is removed. setValue is how a test or
 * the start plays the server's part.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.google.gson.JsonElement

class FirebaseDatabase private constructor() {

    private val values = HashMap<String, JsonElement>()
    private val listeners = HashMap<String, MutableList<ValueEventListener>>()
    private val main = Handler(Looper.getMainLooper())

    fun getReference(path: String) = DatabaseReference(this, path.trim('/'))

    internal fun listen(path: String, listener: ValueEventListener) {
        listeners.getOrPut(path) { ArrayList() }.add(listener)
        tell(path, listener)
    }

    internal fun unlisten(path: String, listener: ValueEventListener) {
        listeners[path]?.remove(listener)
    }

    internal fun set(path: String, value: Any?) {
        // Values are kept by exact path only. Unlike the Realtime Database, a write at a/b neither
        // shows up in a read of a nor tells a's listeners.
        if (value == null) values.remove(path) else values[path] = gson.toJsonTree(value)
        listeners[path]?.forEach { tell(path, it) }
    }

    private fun tell(path: String, listener: ValueEventListener) {
        val snapshot = DataSnapshot(values[path])
        main.post { if (listeners[path]?.contains(listener) == true) listener.onDataChange(snapshot) }
    }

    companion object {
        internal val gson = Gson()
        private val shared by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance() = shared
    }
}

class DatabaseReference internal constructor(private val db: FirebaseDatabase, private val path: String) {

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        db.listen(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = db.unlisten(path, listener)

    fun setValue(value: Any?): Task<Void> {
        db.set(path, value)
        return Tasks.forResult(null)
    }
}

class DataSnapshot internal constructor(private val value: JsonElement?) {
    fun exists() = value != null

    fun <T> getValue(type: Class<T>): T? = value?.let { FirebaseDatabase.gson.fromJson(it, type) }
}

interface ValueEventListener {
    fun onDataChange(snap: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}

/** The in-memory store never cancels a listener, so nothing makes one of these. */
class DatabaseError private constructor()
