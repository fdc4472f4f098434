/*
 * Maps every item to null, whatever its value or type.
 */
package zone

private object PeopleItemNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
