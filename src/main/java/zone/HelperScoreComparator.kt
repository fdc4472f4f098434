/*
 * Orders leaders by score, highest first, by comparing o2 against o1.
 */
package zone

class HelperScoreComparator : Comparator<Repo.Leader> {
    override fun compare(o1: Repo.Leader, o2: Repo.Leader): Int = o2.score.compareTo(o1.score)
}
