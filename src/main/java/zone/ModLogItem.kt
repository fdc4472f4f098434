package zone

/** سجلّ رقابة */
data class ModLogItem(
    val id: String, val uid: String, val name: String,
    val action: String, val target: String, val detail: String, val at: Long
)
