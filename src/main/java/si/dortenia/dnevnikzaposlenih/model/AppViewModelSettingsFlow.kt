package si.dortenia.dnevnikzaposlenih.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

// Emits the latest values of all flows as one array whenever any of them changes.
class AppViewModelSettingsFlow(private val flows: Array<Flow<Any?>>) : Flow<Array<Any?>> {
    /**
     * With no flows, combine never emits, so the collector is never called.
     */
    override suspend fun collect(collector: FlowCollector<Array<Any?>>) {
        // No array is emitted until every flow has emitted at least once.
        combine(*flows) { it }.collect(collector)
    }
}
