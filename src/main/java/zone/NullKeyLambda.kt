/*
 * A single shared key function that returns null for any item.
 */
package zone

private object NullKeyLambda : (Any) -> Nothing? {
  override fun invoke(item: Any): Nothing? = null
}
