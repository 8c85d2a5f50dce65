/*
 * Turns each upstream Preferences snapshot into the welcome flag, treating a missing entry as
 * false.
 */
package si.dortenia.dnevnikzaposlenih.model

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsManagerHasSeenWelcomeFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // This emits once per snapshot, so a change to any other key emits the same flag again.
        upstream.collect { preferences ->
            collector.emit(preferences[SettingsManager.HAS_SEEN_WELCOME_KEY] ?: false)
        }
    }
}
