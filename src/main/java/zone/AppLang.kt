/*
 * Holds one app language: its code, a flag and its native name.
 */
package zone

data class AppLang(val code: String, val flag: String, val native: String)
