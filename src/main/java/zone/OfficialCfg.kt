/*
 * Holds an id, an auto-follow flag and three timed features (pin, banner, season), each active
 * only while its text is non-blank and its until time is still ahead.
 */
package zone

data class OfficialCfg(
    val officialUid: String = "",
    val autoFollow: Boolean = true,
    // Pin
    val pinPostId: String = "",
    val pinUntil: Long = 0,
    // Banner
    val bannerText: String = "",
    val bannerEmoji: String = "\uD83C\uDF89",
    val bannerColor: String = "farm",
    val bannerUntil: Long = 0,
    // Season
    val season: String = "",
    val seasonUntil: Long = 0,
) {
    /**
     * Until values are compared with epoch milliseconds, so the default of 0 always reads as
     * expired.
     */
    fun pinActive(): Boolean = pinPostId.isNotBlank() && pinUntil > System.currentTimeMillis()
    fun bannerActive(): Boolean = bannerText.isNotBlank() && bannerUntil > System.currentTimeMillis()
    fun seasonActive(): Boolean = season.isNotBlank() && seasonUntil > System.currentTimeMillis()
}
