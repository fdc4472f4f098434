/*
 * Content-type function that gives every award the same null type.
 */
package zone

object AwardsItemsDefault : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? = null
}
