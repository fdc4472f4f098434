// Stand-in for the Firestore SDK (not served by Maven Central): DocumentReference and
// CollectionReference over the in-memory database of FirebaseFirestore.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')
    internal val parentPath: String get() = path.substringBeforeLast('/')

    fun collection(collectionPath: String): CollectionReference = firestore.collection("$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(this, firestore.stored(this)))

    /** Replaces the document, or with SetOptions.merge() merges [data] into it; creates it if missing. */
    fun set(data: Map<String, Any?>, options: SetOptions = SetOptions.OVERWRITE): Task<Void> =
        firestore.commit(listOf(Write.set(this, data, options)))

    /** Fails with NOT_FOUND if the document does not exist. Keys are dotted field paths. */
    fun update(data: Map<String, Any?>): Task<Void> = firestore.commit(listOf(Write.update(this, data)))
    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        firestore.commit(listOf(Write.update(this, field, value, moreFieldsAndValues)))

    fun delete(): Task<Void> = firestore.commit(listOf(Write.delete(this)))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen(parentPath, id, { firestore.peek(this) }) { listener.onEvent(DocumentSnapshot(this, it), null) }

    override fun equals(other: Any?): Boolean = other is DocumentReference && other.path == path
    override fun hashCode(): Int = path.hashCode()
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, val path: String) : Query(firestore, path) {
    val id: String get() = path.substringAfterLast('/')

    /** A reference to a new document with a random 20-character id. */
    fun document(): DocumentReference = document(FirebaseFirestore.autoId())
    fun document(documentPath: String): DocumentReference = firestore.document("$path/$documentPath")

    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val ref = document()
        val write = ref.set(data)
        return if (write.isSuccessful) Tasks.forResult(ref) else Tasks.forException(write.exception!!)
    }
}
