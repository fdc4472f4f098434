package zone

class GroupsScreenHandleComparator(
    private val query: String
) : Comparator<Group> {
    override fun compare(a: Group, b: Group): Int {
        // A handle matching query ignoring case sorts first. With query "abc", "ABC" comes before "abd".
        // A blank query makes every pair equal.
        val bExact = !query.isBlank() && b.handle.equals(query, true)
        val aExact = !query.isBlank() && a.handle.equals(query, true)
        return compareValues(bExact, aExact)
    }
}
