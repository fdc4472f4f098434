/*
 * Holds notification settings, and on() treats keys that are absent as enabled.
 */
package zone

data class NotifPrefs(
    val prefs: Map<String, Boolean> = emptyMap(),
    val quietFrom: Int = -1,
    val quietTo: Int = -1,
    val quietAllowMessages: Boolean = true
) {
    fun on(key: String): Boolean = prefs[key] != false
}
