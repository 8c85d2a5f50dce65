/*
 * Turns each upstream Preferences snapshot into the saved currency string, falling back to a fixed
 * symbol when none is stored.
 */
package si.dortenia.dnevnikzaposlenih.model

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsManagerCurrencyFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // There is no deduplication: every snapshot yields exactly one emission.
        upstream.collect { preferences ->
            collector.emit(preferences[SettingsManager.CURRENCY_KEY] ?: "\u20ac")
        }
    }
}
