package zone

// Falls back to putting the best comment first when the base comparator ties.
internal class BestIdThenComparator(
    private val base: Comparator<Comment>,
    private val bestIdState: androidx.compose.runtime.State<String>
) : Comparator<Comment> {
    override fun compare(a: Comment, b: Comment): Int {
        val primary = base.compare(a, b)
        if (primary != 0) return primary
        // bestId is read on every call; swapped arguments put the matching comment first.
        return compareValues(b.id == bestIdState.value, a.id == bestIdState.value)
    }
}
