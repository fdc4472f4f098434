/*
 * Keeps the order of the wrapped comparator and breaks its ties by rating count, with larger
 * counts first.
 */
package zone

class RatingThenCountComparator(
    private val previous: Comparator<Profile>
) : Comparator<Profile> {
    override fun compare(o1: Profile, o2: Profile): Int {
        val cmp = previous.compare(o1, o2)
        return if (cmp != 0) cmp else o2.ratingCount.compareTo(o1.ratingCount)
    }
}
