/*
 * Index-based key lookup that forwards items[index] to the supplied key function.
 */
package zone

internal class PostListKey(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? { override fun invoke(index: Int): Any? = key(items[index]) }
