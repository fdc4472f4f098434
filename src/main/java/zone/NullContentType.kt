/*
 * Defines a content-type function that ignores its item and always returns null.
 */
package zone

private val NullContentType = { _: Any -> null }
