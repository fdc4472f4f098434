package zone

import androidx.compose.runtime.MutableState

/**
 * Saves the config that settingsConfig derives from the current state.
 */
private suspend fun saveSettingsConfig(state: MutableState<AppConfig>) {
    Repo.saveConfig(settingsConfig(state))
}
