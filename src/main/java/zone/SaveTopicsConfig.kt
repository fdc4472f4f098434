/*
 * Saves the result of topicsConfig on the state through Repo.saveConfig.
 */
package zone

import androidx.compose.runtime.MutableState

internal suspend fun saveTopicsConfig(state: MutableState<AppConfig>) {
    Repo.saveConfig(topicsConfig(state))
}
