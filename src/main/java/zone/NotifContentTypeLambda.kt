/*
 * Turns a per-notification content-type function into a lookup by list index.
 */
package zone

internal class NotifContentTypeLambda(
  private val contentType: (Notif) -> Any?,
  private val items: List<Notif>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
