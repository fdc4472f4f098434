package zone

/**
 * Maps an index to contentType applied to the group stored there.
 */
class GroupsScreenItemContentType2(
    private val contentType: Function1<Group, Any?>,
    private val items: List<Group>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
