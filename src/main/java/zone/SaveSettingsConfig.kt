/*
 * Saves the result of settingsConfig on the state through Repo.saveConfig.
 */
package zone

import androidx.compose.runtime.MutableState

internal suspend fun saveSettingsConfig(state: MutableState<AppConfig>) {
    Repo.saveConfig(settingsConfig(state))
}
