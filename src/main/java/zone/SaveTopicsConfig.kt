package zone

import androidx.compose.runtime.MutableState

/**
 * Saves the config that topicsConfig derives from the current state.
 */
private suspend fun saveTopicsConfig(state: MutableState<AppConfig>) {
    Repo.saveConfig(topicsConfig(state))
}
