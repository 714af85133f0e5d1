/*
 * Stand-in for Cloud Firestore (a server the registries don't serve): a small working database
 * held in memory in this process. Documents are Gson trees keyed by "collection/id"; objects go
 * in and out through Gson, @Exclude honoured. Tasks and snapshot listeners answer on the main
 * thread, and a listener is told at once and after every write that changes its result.
 */
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.UUID

class FirebaseFirestore private constructor() {

    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    internal val docs = LinkedHashMap<String, JsonObject>()
    private val watches = ArrayList<Watch>()
    private val main = Handler(Looper.getMainLooper())

    fun collection(path: String) = CollectionReference(this, path.trim('/'))

    fun document(path: String) = DocumentReference(this, path.trim('/'))

    internal fun write(path: String, fields: JsonObject?): Task<Void> {
        if (fields == null) docs.remove(path) else docs[path] = fields
        ArrayList(watches).forEach { it.check() }
        return Tasks.forResult(null)
    }

    internal fun watch(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration =
            Watch(query, listener).also { watches.add(it); it.check() }

    private inner class Watch(val query: Query, val listener: EventListener<QuerySnapshot>) : ListenerRegistration {
        var last: List<DocumentSnapshot>? = null

        fun check() {
            val now = query.run()
            if (now == last) return
            last = now
            main.post { if (this in watches) listener.onEvent(QuerySnapshot(now), null) }
        }

        override fun remove() {
            watches.remove(this)
        }
    }

    companion object {
        internal val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes) = f.getAnnotation(Exclude::class.java) != null

            override fun shouldSkipClass(clazz: Class<*>) = false
        }).create()

        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance() = shared
    }
}

class FirebaseFirestoreSettings private constructor() {
    /** The store is in memory only, so persistence is off whatever is asked. */
    class Builder {
        fun setPersistenceEnabled(enabled: Boolean) = this
        fun build() = FirebaseFirestoreSettings()
    }
}

open class Query internal constructor(
        internal val db: FirebaseFirestore,
        internal val path: String,
        private val filters: List<Pair<String, JsonElement>> = emptyList(),
        private val order: Pair<String, Direction>? = null) {

    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?) =
            Query(db, path, filters + (field to FirebaseFirestore.gson.toJsonTree(value)), order)

    fun orderBy(field: String, direction: Direction) = Query(db, path, filters, field to direction)

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) = db.watch(this, listener)

    internal fun run(): List<DocumentSnapshot> {
        val found = db.docs.filter { (key, fields) ->
            key.substringBeforeLast('/') == path && filters.all { (field, value) -> (fields.get(field) ?: JsonNull.INSTANCE) == value }
        }.map { DocumentSnapshot(it.key.substringAfterLast('/'), it.value) }
        // Only the last orderBy is kept here. Documents lacking the field sort as an empty string
        // instead of being left out, as Firestore does.
        val (field, direction) = order ?: return found
        val sorted = found.sortedWith(Comparator { a, b ->
            val x = a.fields?.get(field) as? JsonPrimitive
            val y = b.fields?.get(field) as? JsonPrimitive
            if (x != null && y != null && x.isNumber && y.isNumber) x.asDouble.compareTo(y.asDouble)
            else (x?.asString ?: "").compareTo(y?.asString ?: "")
        })
        return if (direction == Direction.DESCENDING) sorted.reversed() else sorted
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {

    fun document(id: String) = DocumentReference(db, "$path/$id")

    fun add(data: Any): Task<DocumentReference> {
        val reference = document(UUID.randomUUID().toString().replace("-", ""))
        reference.set(data)
        return Tasks.forResult(reference)
    }
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String) {

    fun set(data: Any): Task<Void> = db.write(path, FirebaseFirestore.gson.toJsonTree(data).asJsonObject)

    /** Fields of data replace those of the same name; the document's other fields stay. */
    fun set(data: Any, options: SetOptions): Task<Void> {
        val merged = db.docs[path]?.deepCopy() ?: JsonObject()
        // Nested objects are replaced whole here, while Firestore's merge also merges the fields
        // inside them.
        FirebaseFirestore.gson.toJsonTree(data).asJsonObject.entrySet().forEach { merged.add(it.key, it.value) }
        return db.write(path, merged)
    }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(path.substringAfterLast('/'), db.docs[path]))

    fun delete(): Task<Void> = db.write(path, null)
}

class SetOptions private constructor() {
    companion object {
        @JvmStatic
        fun merge() = SetOptions()
    }
}

data class DocumentSnapshot internal constructor(val id: String, internal val fields: JsonObject?) {
    fun <T> toObject(type: Class<T>): T? = fields?.let { FirebaseFirestore.gson.fromJson(it, type) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    fun remove()
}

/**
 * Only a message is kept here; Firestore's exception also carries an error code.
 */
class FirebaseFirestoreException(message: String) : Exception(message)

/** On a field, Gson leaves it out; on a getter such as Message.getDate(), Gson never reads getters anyway. */
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Exclude
