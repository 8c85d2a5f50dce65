/*
 * Turns each upstream Preferences snapshot into the stored budget, emitting 5000.0 when no budget
 * has been saved.
 */
package si.dortenia.dnevnikzaposlenih.model

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsManagerBudgetFlow(private val upstream: Flow<Preferences>) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        // Each collect starts a fresh upstream collection, and an unchanged budget is emitted
        // again on every snapshot.
        upstream.collect { preferences ->
            collector.emit(preferences[SettingsManager.BUDGET_KEY] ?: 5000.0)
        }
    }
}
