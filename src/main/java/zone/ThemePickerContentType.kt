/*
 * Returns contentType of the item at a given grid index.
 */
package zone

/** 主题网格的内容类型提供者。 */
class ThemePickerContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
