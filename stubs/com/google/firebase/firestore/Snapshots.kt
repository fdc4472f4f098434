// Stand-in for the Firestore SDK (not served by Maven Central): DocumentSnapshot,
// QueryDocumentSnapshot and QuerySnapshot, deep copies taken from the in-memory database.
package com.google.firebase.firestore

/** A document as it was when read; later writes never show here. */
open class DocumentSnapshot internal constructor(val reference: DocumentReference, fields: Map<String, Any?>?) {
    @Suppress("UNCHECKED_CAST")
    private val fields = deepCopy(fields) as Map<String, Any?>?

    val id: String get() = reference.id

    fun exists(): Boolean = fields != null

    /** All fields (values may be null, as in Firestore), or null when the document does not exist. */
    @Suppress("UNCHECKED_CAST")
    open val data: Map<String, Any>? get() = deepCopy(fields) as Map<String, Any>?

    /** The value at a dotted field path, or null when absent. */
    operator fun get(field: String): Any? = fields?.lookup(field).let { if (it === MISSING) null else deepCopy(it) }

    fun contains(field: String): Boolean = fields != null && fields.lookup(field) !== MISSING

    fun getString(field: String): String? = typed(field)
    fun getBoolean(field: String): Boolean? = typed(field)
    fun getLong(field: String): Long? = typed<Number>(field)?.toLong()

    private inline fun <reified T> typed(field: String): T? = when (val v = get(field)) {
        null -> null
        is T -> v
        else -> throw RuntimeException("Field '$field' is not a ${T::class.java.name}")
    }
}

/** A document in a query result: it always exists, so [data] is never null. */
class QueryDocumentSnapshot internal constructor(reference: DocumentReference, fields: Map<String, Any?>) :
    DocumentSnapshot(reference, fields) {
    override val data: Map<String, Any> get() = super.data!!
}

class QuerySnapshot internal constructor(private val results: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    val documents: List<DocumentSnapshot> get() = results

    // Kotlin callers of the SDK may write either isEmpty or isEmpty().
    @get:JvmName("isEmptyProperty")
    val isEmpty: Boolean get() = results.isEmpty()
    fun isEmpty(): Boolean = results.isEmpty()

    fun size(): Int = results.size

    override fun iterator(): Iterator<QueryDocumentSnapshot> = results.iterator()
}
