/*
 * Holds one rating and its rater's details; all-default fields allow no-argument construction.
 */
package zone

data class Rating(
    val raterUid: String = "",
    val raterName: String = "",
    val raterAvatar: String = "",
    val raterSince: Long = 0L,
    val stars: Int = 0,
    val comment: String = "",
    val at: Long = 0L
)
