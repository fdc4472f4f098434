// Stand-in for the Firestore SDK (not served by Maven Central): Query over one collection of the
// in-memory database, with filters, ordering, limits, one-off reads and live listeners.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** An immutable query: each method returns a new one with the added constraint. */
open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    private val collectionPath: String,
    private val filters: List<Filter> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val max: Long? = null,
) {
    enum class Direction { ASCENDING, DESCENDING }

    internal enum class Op(val inequality: Boolean = false) {
        EQ, GT(true), GE(true), ARRAY_CONTAINS, IN
    }

    internal class Filter(val field: String, val op: Op, val value: Any?)

    fun whereEqualTo(field: String, value: Any?): Query = where(field, Op.EQ, value)
    fun whereGreaterThan(field: String, value: Any): Query = where(field, Op.GT, value)
    fun whereGreaterThanOrEqualTo(field: String, value: Any): Query = where(field, Op.GE, value)
    fun whereArrayContains(field: String, value: Any): Query = where(field, Op.ARRAY_CONTAINS, value)
    fun whereIn(field: String, values: List<Any?>): Query = where(field, Op.IN, values)

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(firestore, collectionPath, filters, orders + (field.also { fieldPath(it) } to direction), max)

    fun limit(limit: Long): Query {
        require(limit > 0) { "Invalid Query. Query limit ($limit) is invalid. Limit must be positive." }
        return Query(firestore, collectionPath, filters, orders, limit)
    }

    fun get(): Task<QuerySnapshot> = Tasks.forResult(snapshot(firestore.read(::evaluate)))

    /** Called now, then after each write to the collection that changes the result. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen(collectionPath, null, ::evaluate) { listener.onEvent(snapshot(it), null) }

    private fun where(field: String, op: Op, value: Any?): Query {
        fieldPath(field)
        if (value is List<*> && op == Op.IN) require(value.isNotEmpty()) { "A non-empty list is required for '$op' filters." }
        return Query(firestore, collectionPath, filters + Filter(field, op, parse(value, sentinels = false)), orders, max)
    }

    private fun Filter.matches(doc: Map<String, Any?>): Boolean {
        val v = doc.lookup(field)
        if (v === MISSING) return false
        return when (op) {
            Op.EQ -> same(v, value)
            // Range filters only match values of the operand's type (numbers count as one type).
            Op.GT, Op.GE -> typeRank(v) == typeRank(value) && order(v, value).let { c -> if (op == Op.GT) c > 0 else c >= 0 }
            Op.ARRAY_CONTAINS -> v is List<*> && v.any { same(it, value) }
            Op.IN -> (value as List<*>).any { same(v, it) }
        }
    }

    /**
     * Matching (id, fields) pairs under the lock, in query order. As in Firestore, fields under an
     * inequality filter that orderBy does not name are ordered after it (ascending by default), ties
     * go by document id, and a document lacking an ordered field is left out.
     */
    internal fun evaluate(): List<Pair<String, Map<String, Any?>>> {
        val lastDirection = orders.lastOrNull()?.second ?: Direction.ASCENDING
        val implicit = filters.filter { it.op.inequality }.map { it.field }.distinct().sorted()
            .filter { f -> orders.none { it.first == f } }.map { it to lastDirection }
        val sortBy = orders + implicit
        val byId = compareBy<Pair<String, Map<String, Any?>>> { it.first }
        val comparator = sortBy.foldRight(if (lastDirection == Direction.DESCENDING) byId.reversed() else byId) { (field, dir), then ->
            Comparator { a, b ->
                val c = order(a.second.lookup(field), b.second.lookup(field))
                if (c == 0) then.compare(a, b) else if (dir == Direction.DESCENDING) -c else c
            }
        }
        return firestore.documents(collectionPath).entries.asSequence()
            .map { it.key to it.value }
            .filter { (_, doc) -> filters.all { it.matches(doc) } && sortBy.all { doc.lookup(it.first) !== MISSING } }
            .sortedWith(comparator)
            .take(max?.coerceAtMost(Int.MAX_VALUE.toLong())?.toInt() ?: Int.MAX_VALUE)
            .toList()
    }

    private fun snapshot(docs: List<Pair<String, Map<String, Any?>>>) =
        QuerySnapshot(docs.map { (id, fields) -> QueryDocumentSnapshot(firestore.document("$collectionPath/$id"), fields) })
}
