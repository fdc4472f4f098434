package zone

import androidx.compose.runtime.mutableStateOf

/** Holds a deep link that is waiting to be handled, or null if there is none. */
object DeepLink {
    /**
     * Compose state, so readers recompose when a link is set or cleared.
     */
    val pending = mutableStateOf<String?>(null)
}
