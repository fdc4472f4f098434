/*
 * Singleton function that discards its argument and always returns null.
 */
package zone

internal object ThreadNullLambda : (Any) -> Void? {
    override fun invoke(p1: Any): Void? = null
}
