/*
 * One app-wide Compose int state starting at zero; composables that read it recompose whenever it
 * is changed.
 */
package zone

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

object FeedSignal { val top: MutableIntState = mutableIntStateOf(0) }
