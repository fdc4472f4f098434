/*
 * Key function that ignores its input and always returns null.
 */
package zone

private object ReactorsNoKey : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing? = null
}
