/*
 * Gives the content type of the notification at a list index.
 */
package zone

internal class NotifContentTypeLambda2(
  private val contentType: (Notif) -> Any?,
  private val items: List<Notif>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
