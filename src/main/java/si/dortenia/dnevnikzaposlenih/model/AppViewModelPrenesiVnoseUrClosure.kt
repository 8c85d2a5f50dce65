package si.dortenia.dnevnikzaposlenih.model

import com.google.firebase.firestore.QuerySnapshot

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Stores every downloaded time entry locally; a failing document is reported and skipped.
internal class AppViewModelPrenesiVnoseUrClosure(
    private val rezultati: QuerySnapshot,
    private val viewModel: AppViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (dokument in rezultati) {
            try {
                viewModel.dao.insertTimeEntry(dokument.toObject(TimeEntry::class.java))
            } catch (e: Exception) {
                // The toast is shown first, then the trace is printed, and the loop goes on to the
                // next document.
                withContext(Dispatchers.Main, AppViewModelPrenesiVnoseUrNapakaClosure(viewModel, e))
                e.printStackTrace()
            }
        }
    }
}
