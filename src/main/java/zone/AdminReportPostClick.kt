/*
 * Click handler that opens the detail screen of the reported post.
 */
package zone

internal class AdminReportPostClick(private val r: Report) : () -> Unit {
    override fun invoke() {
        Nav.go(Route.PostDetail(r.postId))
    }
}
