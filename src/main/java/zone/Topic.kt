package zone

/**
 * A feed topic from AppConfig.topics. Every field has a default, so the class can be created with
 * no arguments; a topic is visible unless the admin hides it.
 */
data class Topic(
    val id: String = "",
    val nameAr: String = "",
    val nameEn: String = "",
    val emoji: String = "",
    val order: Int = 0,
    val visible: Boolean = true
)
