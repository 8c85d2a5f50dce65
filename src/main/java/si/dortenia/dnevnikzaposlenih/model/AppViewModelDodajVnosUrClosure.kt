/*
 * Builds a time entry from the captured employee, date, start, end and break minutes and saves it
 * through the view model's DAO; outside local mode, the same object is also written to the cloud.
 */
package si.dortenia.dnevnikzaposlenih.model

import kotlinx.coroutines.CoroutineScope

internal class AppViewModelDodajVnosUrClosure(
    private val uid: String,
    private val idZaposlenega: String,
    private val datum: Long,
    private val zacetek: Long,
    private val konec: Long,
    private val odmorMinute: Int,
    private val viewModel: AppViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val novVnos = TimeEntry(authUid = uid, employeeId = idZaposlenega, date = datum, startTime = zacetek, endTime = konec, breakMinutes = odmorMinute)
        viewModel.dao.insertTimeEntry(novVnos)
        if (!viewModel.isLocalMode) {
            // The cloud document is keyed by the entry's own id, so the cloud copy shares its id
            // with the local row.
            viewModel.firestore.collection("vnosi_ur").document(novVnos.id).set(novVnos)
        }
    }
}
