/*
 * Reads the Compose state values once at call time and forwards them to Official.setBanner.
 */
package zone

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun setBannerAction(text: MutableState<String>, emoji: MutableState<String>, color: MutableState<String>, hours: MutableIntState) {
    // Expiry is epoch milliseconds; the Long literal keeps the product Long, e.g. 2 hours gives
    // now plus 7,200,000.
    Official.setBanner(text.value, emoji.value, color.value, System.currentTimeMillis() + hours.intValue * 3_600_000L)
}
