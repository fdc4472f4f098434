/*
 * Forwards the season name and the current day count read from state to Official.setSeason.
 */
package zone

import androidx.compose.runtime.MutableIntState

suspend fun setSeasonAction(season: String, days: MutableIntState) {
    Official.setSeason(season, days.intValue)
}
