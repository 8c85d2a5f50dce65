/*
 * Turns each upstream Preferences snapshot into the subscription level as an Int, emitting 0 when
 * no level is stored.
 */
package si.dortenia.dnevnikzaposlenih.model

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsManagerSubscriptionLevelFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // A stored 0 and a missing key both reach collectors as 0.
        upstream.collect { preferences ->
            collector.emit(preferences[SettingsManager.SUBSCRIPTION_LEVEL_KEY] ?: 0)
        }
    }
}
