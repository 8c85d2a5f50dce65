/*
 * Turns each upstream Preferences snapshot into the week-start flag; unlike the dark-theme and
 * welcome flows, a missing key yields true.
 */
package si.dortenia.dnevnikzaposlenih.model

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsManagerWeekStartFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // This emits once per snapshot, including snapshots where only other keys changed.
        upstream.collect { preferences ->
            collector.emit(preferences[SettingsManager.WEEK_START_KEY] ?: true)
        }
    }
}
