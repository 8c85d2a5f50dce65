/*
 * Turns each upstream Preferences snapshot into the dark-theme flag, emitting false until a value
 * has been saved.
 */
package si.dortenia.dnevnikzaposlenih.model

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsManagerDarkThemeFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Collectors cannot tell a missing key from a stored false.
        upstream.collect { preferences ->
            collector.emit(preferences[SettingsManager.DARK_THEME_KEY] ?: false)
        }
    }
}
