package zone

// Falls back to the position in order; ids missing from it sort last
class OrderTieBreakComparator(
    private val comparator: Comparator<Post>,
    private val order: HashMap<String, Int>
) : Comparator<Post> {
    override fun compare(a: Post, b: Post): Int {
        val c = comparator.compare(a, b)
        if (c != 0) return c
        // Ties use order positions; e.g. ids at 2 and 5 put 2 first.
        return compareValues(order[a.id] ?: Int.MAX_VALUE, order[b.id] ?: Int.MAX_VALUE)
    }
}
