/*
 * Maps an index to the content type of items[index] through the supplied contentType function.
 */
package zone

import kotlin.jvm.functions.Function1

class GroupItemContentTypeAlt(private val items: List<Any?>, private val contentType: (Any?) -> Any?) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
