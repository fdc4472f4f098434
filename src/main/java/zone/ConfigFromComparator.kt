package zone

/**
 * Orders topics ascending by [Topic.order].
 */
class ConfigFromComparator : Comparator<Topic> {
    /**
     * Equal orders return 0, so a stable sort keeps their input order.
     */
    override fun compare(a: Topic, b: Topic): Int = compareValues(a.order, b.order)
}
