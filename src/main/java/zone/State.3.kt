package zone

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ============================== ROOT GLUE ==============================
val allVideos get() = Repo.videos
fun isAr() = Prefs.lang.value == "ar"
/** هل اللغة المختارة من اليمين لليسار (العربية والأردية) */
fun isRtl() = Prefs.lang.value == "ar" || Prefs.lang.value == "ur"
/** Locale تطبيقي لتنسيق التواريخ/الأرقام حسب لغة الواجهة */
fun appLocale(): Locale = when (Prefs.lang.value) {
    "zh" -> Locale.SIMPLIFIED_CHINESE
    "en" -> Locale.US
    else -> Locale(Prefs.lang.value)
}
/**
 * A blank text falls back to the other language.
 */
fun loc(ar: String, en: String) = if (isAr()) ar.ifBlank { en } else en.ifBlank { ar }
fun Topic.name() = loc(nameAr, nameEn)
fun AppConfig.name() = nameEn.ifBlank { "Hassa" }

fun timeAgo(t: Long): String {
    // Zero or negative means no timestamp; a future time gives a negative diff and shows as now.
    if (t <= 0L) return ""
    val diff = System.currentTimeMillis() - t
    val m = diff / 60_000
    val h = diff / 3_600_000
    val d = diff / 86_400_000
    return when {
        m < 1 -> if (isAr()) "الآن" else "now"
        m < 60 -> if (isAr()) "قبل $m د" else "${m}m"
        h < 24 -> if (isAr()) "قبل $h س" else "${h}h"
        d < 7 -> if (isAr()) "قبل $d ي" else "${d}d"
        else -> SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Date(t))
    }
}

// قاموس نصوص موحّد للشاشات
fun tr(key: String): String {
    val d = when (Prefs.lang.value) {
        "ar" -> AR
        "en" -> EN
        "ur" -> UR
        "bn" -> BN
        "hi" -> HI
        "id" -> ID
        "ms" -> MS
        "vi" -> VI
        "th" -> TH
        "zh" -> ZH
        else -> EN
    }
    // Falls back to English, then to the key itself, so a missing entry shows the raw key instead
    // of throwing.
    return d[key] ?: EN[key] ?: key
}
