/*
 * Creates an employee from the captured name, role and hourly rate and stores it through the DAO;
 * outside local mode, it is also written to the zaposleni collection.
 */
package si.dortenia.dnevnikzaposlenih.model

import kotlinx.coroutines.CoroutineScope

internal class AppViewModelDodajZaposlenegaClosure(
    private val uid: String,
    private val ime: String,
    private val vloga: String,
    private val urnaPostavka: Double,
    private val viewModel: AppViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val nov = Employee(authUid = uid, name = ime, role = vloga, hourlyRate = urnaPostavka)
        viewModel.dao.insertEmployee(nov)
        if (!viewModel.isLocalMode) {
            // The document id is the employee's id, so a repeated set replaces that document
            // rather than adding another.
            viewModel.firestore.collection("zaposleni").document(nov.id).set(nov)
        }
    }
}
