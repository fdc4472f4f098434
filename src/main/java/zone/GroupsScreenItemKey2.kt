package zone

/**
 * Returns key's value for the group stored at the given index.
 */
class GroupsScreenItemKey2(
    private val key: Function1<Group, Any?>,
    private val items: List<Group>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
