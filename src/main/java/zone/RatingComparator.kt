/*
 * Orders profiles by average rating, highest first, by comparing o2 against o1.
 */
package zone

class RatingComparator : Comparator<Profile> {
    override fun compare(o1: Profile, o2: Profile): Int = o2.avgRating().compareTo(o1.avgRating())
}
