/*
 * A single shared function that gives a null content type for any item.
 */
package zone

private object NullContentTypeLambda : (Any) -> Nothing? {
  override fun invoke(item: Any): Nothing? = null
}
