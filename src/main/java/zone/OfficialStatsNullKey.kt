/*
 * Function object that ignores its argument and always returns null.
 */
package zone

internal object OfficialStatsNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
