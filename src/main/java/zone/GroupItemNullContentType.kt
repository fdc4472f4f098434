/*
 * Content-type function that returns null for any item, so every item shares one type.
 */
package zone


object GroupItemNullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?) = null
}
