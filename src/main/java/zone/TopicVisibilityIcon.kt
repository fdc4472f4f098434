/*
 * Shows an eye icon that reflects whether the topic is visible.
 */
package zone

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

class TopicVisibilityIcon(private val topic: Topic) {
    @Composable
    operator fun invoke() {
        // An open eye means visible and a crossed-out eye means hidden; a null description marks
        // the icon as decorative.
        Icon(
            if (topic.visible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
            contentDescription = null,
        )
    }
}
