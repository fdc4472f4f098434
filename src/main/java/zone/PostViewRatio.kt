/*
 * Views divided by the current user count, clamped to 0..1. Users are read afresh on every call.
 */
package zone

import androidx.compose.runtime.State

internal class PostViewRatio(
    private val post: Post,
    private val users: State<Long>,
) : () -> Float {
    override fun invoke(): Float =
        (post.views.toFloat() / users.value).coerceIn(0f, 1f)
}
