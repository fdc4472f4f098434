package zone

class GroupsScreenHandleComparator(
    private val qq: String
) : Comparator<Group> {
    override fun compare(a: Group, b: Group): Int {
        val h2 = b.handle
        // A handle matching qq ignoring case sorts first. With qq "abc", "ABC" comes before "abd".
        // A blank qq makes every pair equal.
        val b2 = !qq.isBlank() && h2.equals(qq, true)
        val h1 = a.handle
        val b1 = !qq.isBlank() && h1.equals(qq, true)
        return compareValues(b2, b1)
    }
}
