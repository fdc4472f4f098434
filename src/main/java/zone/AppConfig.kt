package zone

/** إعدادات التطبيق كاملة. */
data class AppConfig(
    val nameAr: String = "Hassa",
    val nameEn: String = "Hassa",
    val logo: String = "",            // رابط الشعار/الأيقونة
    val primary: String = "#3A7D44",  // اللون الرئيسي
    val mode: String = "light",
    val welcomeAr: String = "أهلاً بك! شارك خبرتك وأخبارك مع لاعبي هاي داي.",
    val welcomeEn: String = "Welcome! Share your tips and news with Hay Day players.",
    val noticeAr: String = "",
    val noticeEn: String = "",
    val topics: List<Topic> = defaultTopics(),
    val freePosts: Int = 2,
    val freeStories: Int = 2,
    val verifiedPosts: Int = 20,
    val verifiedStories: Int = 10,
    val bannedWords: List<String> = emptyList(),
    val hideAfterReports: Int = 3,    // إخفاء المنشور بعد N بلاغات
    // تخزين الصور
    val cloudName: String = "",
    val cloudPreset: String = "",
    val freeImages: Int = 4,
    val verifiedImages: Int = 10,
    // الدفع
    val payIqd: String = "1000",
    val payIqdAccount: String = "",
    val payUsdt: String = "0.60",
    val payUsdtAccount: String = "",
    val payUsdtNetwork: String = "Binance Pay ID",
    // الفيديو: من يحق له
    val videoPosts: String = "all",
    val videoStories: String = "all",
    // نظام التوثيق
    val rateMinDays: Int = 3,         // أيام دخول المقيّم
    val trustMinCount: Int = 25,      // الحد الأدنى للتقييمات
    val trustMinAvg: Double = 4.5,    // الحد الأدنى لمتوسط التقييم
    val trustMinHighPct: Int = 90,    // نسبة التقييمات العالية
    val trustMinDays: Int = 30,       // أيام دخول الحساب
    // التطبيق
    val maintenance: Boolean = false,
    val maintenanceAr: String = "",
    val maintenanceEn: String = "",
    val minVersion: Int = 0,          // أقل إصدار مسموح
    val updateUrl: String = ""
)
