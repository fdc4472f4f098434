package zone

import androidx.compose.ui.graphics.Color

/**
 * Internal, so NotifSettingsScreen can build its rows from it.
 */
internal data class NsItem(
    val key: String, val emoji: String, val color: Color,
    val title: String, val sub: String
)
