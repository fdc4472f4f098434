package zone

// Comments by the official uid sort first.
internal class OffUidComparator(
    private val offUid: String
) : Comparator<Comment> {
    /**
     * Arguments are swapped so true sorts first; a blank offUid matches nobody.
     */
    override fun compare(a: Comment, b: Comment): Int =
        compareValues(!offUid.isBlank() && b.uid == offUid, !offUid.isBlank() && a.uid == offUid)
}
