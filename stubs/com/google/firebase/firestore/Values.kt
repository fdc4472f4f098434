// Stand-in for the Firestore SDK (not served by Maven Central): how the in-memory database
// stores, copies, looks up and orders field values.
package com.google.firebase.firestore

/** Marks a field that is absent (a stored null is a present field holding null). */
internal object MISSING

internal fun fieldPath(path: String): List<String> =
    path.split('.').also { keys -> require(keys.all { it.isNotEmpty() }) { "Invalid field path: '$path'" } }

/** The value at a dotted field path into nested maps, or [MISSING]. */
internal fun Map<String, Any?>.lookup(path: String): Any? {
    var current: Any? = this
    for (key in fieldPath(path)) {
        val map = current as? Map<*, *> ?: return MISSING
        if (!map.containsKey(key)) return MISSING
        current = map[key]
    }
    return current
}

/**
 * Copies caller data into stored form: Int/Short/Byte become Long, Float becomes Double, maps and
 * lists are copied. FieldValue sentinels pass only where [sentinels] is set (never inside lists),
 * FieldValue.delete() only where [deletes] is set; [nestedDeletes] applies inside nested maps.
 */
internal fun parse(value: Any?, sentinels: Boolean, deletes: Boolean = false, nestedDeletes: Boolean = deletes): Any? =
    when (value) {
        null, is String, is Boolean, is Long, is Double -> value
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        is FieldValue -> value.also {
            require(sentinels) { "FieldValue sentinels are not allowed inside arrays or query values" }
            require(value !is FieldValue.Delete || deletes) {
                "FieldValue.delete() can only be used at the top level of update() or in set() with SetOptions.merge()"
            }
        }
        is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { (key, v) ->
            requireNotNull(key as? String) { "Map keys must be strings, not $key" } to
                parse(v, sentinels, nestedDeletes, nestedDeletes)
        }
        is List<*> -> value.map { parse(it, sentinels = false) }
        else -> throw IllegalArgumentException("Unsupported type for a Firestore value: ${value.javaClass.name}")
    }

/** A fresh copy of stored data: maps and lists are new, leaves (immutable) are shared. */
internal fun deepCopy(value: Any?): Any? = when (value) {
    is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k as String to deepCopy(v) }
    is List<*> -> value.mapTo(ArrayList(), ::deepCopy)
    else -> value
}

/** Firestore's order of value types: null, booleans, numbers, strings, arrays, maps. */
internal fun typeRank(value: Any?): Int = when (value) {
    null -> 0
    is Boolean -> 1
    is Number -> 2
    is String -> 3
    is List<*> -> 4
    is Map<*, *> -> 5
    else -> 6
}

/** Total order over stored values; numbers compare by value whether Long or Double. */
internal fun order(a: Any?, b: Any?): Int {
    val byType = typeRank(a).compareTo(typeRank(b))
    if (byType != 0) return byType
    return when (a) {
        is Boolean -> a.compareTo(b as Boolean)
        is Long -> if (b is Long) a.compareTo(b) else numbers(a, b as Number)
        is Number -> numbers(a, b as Number)
        is String -> a.compareTo(b as String)
        is List<*> -> lists(a, b as List<*>)
        // Maps order by their entries sorted by key: key, then value, then the next entry.
        is Map<*, *> -> lists(flatten(a), flatten(b as Map<*, *>))
        else -> 0
    }
}

internal fun same(a: Any?, b: Any?): Boolean = order(a, b) == 0

private fun numbers(a: Number, b: Number): Int {
    val x = a.toDouble()
    val y = b.toDouble()
    return if (x == y) 0 else x.compareTo(y)
}

private fun lists(a: List<*>, b: List<*>): Int =
    a.zip(b).firstNotNullOfOrNull { (x, y) -> order(x, y).takeIf { it != 0 } } ?: a.size.compareTo(b.size)

private fun flatten(map: Map<*, *>): List<Any?> =
    map.entries.sortedBy { it.key as String }.flatMap { listOf(it.key, it.value) }
