/*
 * Gives the key of the notification at a list index.
 */
package zone

internal class NotifKeyLambda2(
  private val key: (Notif) -> Any,
  private val items: List<Notif>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
