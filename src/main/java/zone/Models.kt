/*
 * Shared constants and text helpers: time windows, username rules, reaction lookup, ID generation,
 * default topics, thread IDs, and extraction of @mentions and #hashtags from message text.
 */
package zone

import java.util.Locale
import java.util.UUID

const val OWNER_EMAIL = "owner@mail.example"
/**
 * 10 × 60 × 1000 = 600000 ms, ten minutes.
 */
const val ONLINE_WINDOW_MS = 10 * 60 * 1000L
/**
 * 24 × 60 × 60 × 1000 = 86400000 ms, one day.
 */
const val STORY_MS = 24 * 60 * 60 * 1000L

val USERNAME_REGEX = Regex("^[a-z0-9_.]{3,20}$")

val REACTIONS: List<Pair<String, String>> = listOf(
    "like" to "👍",
    "love" to "❤️",
    "haha" to "😂",
    "wow" to "😮",
    "sad" to "😢",
    "angry" to "😡"
)

/**
 * The UUID minus dashes is 32 hex characters, cut to the first 20.
 */
fun newId(): String = UUID.randomUUID().toString().replace("-", "").take(20)

fun defaultTopics(): List<Topic> = listOf(
    Topic("general", "عام", "General", "💬", 0),
    Topic("tips", "نصائح وخبرات", "Tips", "💡", 1),
    Topic("trade", "تبادل", "Trading", "🔄", 2),
    Topic("events", "أحداث وأخبار", "Events", "📣", 3),
    Topic("help", "مساعدة وأسئلة", "Help", "❓", 4),
    Topic("farms", "مزارعنا", "Our farms", "🌾", 5)
)

/** يبقي الأحرف اللاتينية الصغيرة والأرقام و _ و . فقط، بحد أقصى 20 حرفًا */
fun cleanUsername(s: String): String =
    s.trim().removePrefix("@").lowercase(Locale.ROOT)
        .filter { it.isLetterOrDigit() || it == '_' || it == '.' }
        .filter { it in 'a'..'z' || it in '0'..'9' || it == '_' || it == '.' }
        .take(20)

fun extractMentions(text: String): List<String> =
    Regex("@([a-zA-Z0-9_.]{3,20})").findAll(text)
        .map { it.groupValues[1].lowercase(Locale.ROOT).trimEnd('.') }
        .distinct()
        .take(10)
        .toList()

/**
 * Unknown types fall back to the thumbs-up emoji.
 */
fun reactionEmoji(type: String): String =
    REACTIONS.firstOrNull { it.first == type }?.second ?: "👍"

/**
 * Sorting makes the ID order-independent: ("b","a") and ("a","b") both give "a_b".
 */
fun threadIdOf(a: String, b: String): String = listOf(a, b).sorted().joinToString("_")

/**
 * Unlike mentions, case is kept and any Unicode letter counts.
 */
fun extractHashtags(text: String): List<String> =
    Regex("#([\\p{L}0-9_]{1,40})").findAll(text)
        .map { it.groupValues[1] }
        .distinct()
        .take(10)
        .toList()
