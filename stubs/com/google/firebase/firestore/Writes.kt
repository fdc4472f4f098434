// Stand-in for the Firestore SDK (not served by Maven Central): FieldValue, SetOptions,
// WriteBatch and Transaction, plus the write operations the in-memory database applies.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

/** Sentinels that a write resolves against the field's current value. */
sealed class FieldValue {
    internal object Delete : FieldValue()
    internal class ArrayUnion(val elements: List<Any?>) : FieldValue()
    internal class ArrayRemove(val elements: List<Any?>) : FieldValue()
    internal class Increment(val by: Number) : FieldValue()

    /** The value left at a field that held [old] (null if absent); [MISSING] removes the field. */
    internal fun applyTo(old: Any?): Any? = when (this) {
        Delete -> MISSING
        is ArrayUnion -> (old as? List<*>).orEmpty().toMutableList().also { list ->
            elements.forEach { e -> if (list.none { same(it, e) }) list += e }
        }
        is ArrayRemove -> (old as? List<*>).orEmpty().filter { x -> elements.none { same(x, it) } }
        is Increment -> when {
            old is Long && by is Long -> old + by
            old is Number -> old.toDouble() + by.toDouble()
            else -> by
        }
    }

    companion object {
        @JvmStatic fun delete(): FieldValue = Delete
        @JvmStatic fun arrayUnion(vararg elements: Any?): FieldValue = ArrayUnion(elements.map { parse(it, sentinels = false) })
        @JvmStatic fun arrayRemove(vararg elements: Any?): FieldValue = ArrayRemove(elements.map { parse(it, sentinels = false) })
        @JvmStatic fun increment(l: Long): FieldValue = Increment(l)
    }
}

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        internal val OVERWRITE = SetOptions(false)
        private val MERGE = SetOptions(true)
        @JvmStatic fun merge(): SetOptions = MERGE
    }
}

/** One write to one document. [data] is already parsed; its keys are field paths except for SET. */
internal class Write private constructor(val ref: DocumentReference, private val kind: Kind, private val data: Map<String, Any?>) {
    private enum class Kind { SET, MERGE, UPDATE, DELETE }

    /** The document after this write, from the document before it (null: missing / deleted). */
    fun applyTo(old: Map<String, Any?>?): Map<String, Any?>? {
        val base = when (kind) {
            Kind.DELETE -> return null
            Kind.SET -> emptyMap()
            Kind.MERGE -> old ?: emptyMap()
            Kind.UPDATE -> old ?: throw FirebaseFirestoreException(
                "No document to update: ${ref.path}", FirebaseFirestoreException.Code.NOT_FOUND)
        }
        @Suppress("UNCHECKED_CAST")
        val doc = deepCopy(base) as MutableMap<String, Any?>
        for ((key, value) in data) put(doc, if (kind == Kind.SET) listOf(key) else fieldPath(key), value)
        return doc
    }

    /** Writes [value] at [path] in [doc], making the maps on the way (an update of "a.b" replaces a non-map a). */
    private fun put(doc: MutableMap<String, Any?>, path: List<String>, value: Any?) {
        var parent = doc
        for (key in path.dropLast(1)) {
            @Suppress("UNCHECKED_CAST")
            parent = parent[key] as? MutableMap<String, Any?>
                ?: if (value is FieldValue.Delete) return else LinkedHashMap<String, Any?>().also { parent[key] = it }
        }
        val key = path.last()
        val result = resolve(value, parent[key])
        if (result === MISSING) parent.remove(key) else parent[key] = result
    }

    /** Resolves sentinels against [old]; in a merge, maps merge into the map already there. */
    private fun resolve(value: Any?, old: Any?): Any? = when (value) {
        is FieldValue -> value.applyTo(old)
        is Map<*, *> -> {
            @Suppress("UNCHECKED_CAST")
            val into = (old as? Map<String, Any?>)?.takeIf { kind == Kind.MERGE }?.let(::LinkedHashMap) ?: LinkedHashMap()
            for ((k, v) in value) {
                val result = resolve(v, into[k])
                if (result === MISSING) into.remove(k) else into[k as String] = result
            }
            into
        }
        else -> value
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun set(ref: DocumentReference, data: Map<String, Any?>, options: SetOptions): Write =
            if (options.merge) Write(ref, Kind.MERGE, parse(data, sentinels = true, deletes = true) as Map<String, Any?>)
                .also { data.keys.forEach(::fieldPath) }
            else Write(ref, Kind.SET, parse(data, sentinels = true) as Map<String, Any?>)

        fun update(ref: DocumentReference, fields: Map<String, Any?>): Write =
            Write(ref, Kind.UPDATE, fields.entries.associateTo(LinkedHashMap()) { (path, v) ->
                fieldPath(path)
                path to parse(v, sentinels = true, deletes = true, nestedDeletes = false)
            })

        fun update(ref: DocumentReference, field: String, value: Any?, more: Array<out Any?>): Write {
            require(more.size % 2 == 0) { "Fields and values must come in pairs" }
            val fields = linkedMapOf(field to value)
            for (i in more.indices step 2) fields[requireNotNull(more[i] as? String) { "Field names must be strings" }] = more[i + 1]
            return update(ref, fields)
        }

        fun delete(ref: DocumentReference): Write = Write(ref, Kind.DELETE, emptyMap())
    }
}

/** Writes gathered here and applied together by [commit], all or nothing. */
class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = ArrayList<Write>()
    private var committed = false

    fun set(documentRef: DocumentReference, data: Map<String, Any?>, options: SetOptions = SetOptions.OVERWRITE): WriteBatch =
        add(Write.set(documentRef, data, options))
    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch = add(Write.update(documentRef, data))
    fun update(documentRef: DocumentReference, field: String, value: Any?, vararg moreFieldsAndValues: Any?): WriteBatch =
        add(Write.update(documentRef, field, value, moreFieldsAndValues))
    fun delete(documentRef: DocumentReference): WriteBatch = add(Write.delete(documentRef))

    /** Fails with NOT_FOUND, applying nothing, when an update targets a missing document. */
    fun commit(): Task<Void> {
        checkOpen()
        committed = true
        return firestore.commit(writes)
    }

    private fun add(write: Write) = apply { checkOpen(); writes += write }
    private fun checkOpen() = check(!committed) { "A write batch can no longer be used after commit() has been called." }
}

/** Reads see the committed state; writes are queued and applied when the function returns. */
class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    /** The stored document each read saw; the commit retries if any has changed since. */
    internal val reads = HashMap<DocumentReference, Map<String, Any?>?>()
    internal val writes = ArrayList<Write>()

    fun get(documentRef: DocumentReference): DocumentSnapshot {
        if (writes.isNotEmpty()) throw FirebaseFirestoreException(
            "Every read in a transaction must come before its writes.", FirebaseFirestoreException.Code.INVALID_ARGUMENT)
        val doc = firestore.stored(documentRef)
        if (documentRef !in reads) reads[documentRef] = doc
        return DocumentSnapshot(documentRef, doc)
    }

    fun set(documentRef: DocumentReference, data: Map<String, Any?>, options: SetOptions = SetOptions.OVERWRITE): Transaction =
        add(Write.set(documentRef, data, options))
    fun update(documentRef: DocumentReference, data: Map<String, Any?>): Transaction = add(Write.update(documentRef, data))
    fun update(documentRef: DocumentReference, field: String, value: Any?, vararg moreFieldsAndValues: Any?): Transaction =
        add(Write.update(documentRef, field, value, moreFieldsAndValues))
    fun delete(documentRef: DocumentReference): Transaction = add(Write.delete(documentRef))

    private fun add(write: Write) = apply { writes += write }
}
