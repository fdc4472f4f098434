/*
 * Turns a per-notification key function into a lookup by list index.
 */
package zone

internal class NotifKeyLambda(
  private val key: (Notif) -> Any,
  private val items: List<Notif>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
