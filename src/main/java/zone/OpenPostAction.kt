/*
 * A click handler that navigates to the post's detail route, using its id.
 */
package zone

internal class OpenPostAction(
    private val post: Post,
) : () -> Unit {
    override fun invoke() {
        Nav.go(Route.PostDetail(post.id))
    }
}
