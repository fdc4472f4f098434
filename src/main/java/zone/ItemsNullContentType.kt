/*
 * Content-type function returning null for every thread, null included.
 */
package zone

val ItemsNullContentType: (Thread?) -> Nothing? = { null }
