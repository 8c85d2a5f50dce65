/*
 * Walks a downloaded query snapshot and inserts each document into the local DAO as an Employee.
 * The loop goes on past a failing document, so one bad record does not stop the rest from being
 * stored.
 */
package si.dortenia.dnevnikzaposlenih.model

import android.widget.Toast

import com.google.firebase.firestore.QuerySnapshot

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Stores every downloaded employee locally; a failing document is reported and skipped.
internal class AppViewModelPrenesiZaposleneClosure(
    private val rezultati: QuerySnapshot,
    private val viewModel: AppViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (dokument in rezultati) {
            try {
                val zaposlen = dokument.toObject(Employee::class.java)
                viewModel.dao.insertEmployee(zaposlen)
            } catch (e: Exception) {
                // Toast must be shown on the main thread, while this loop may run elsewhere, so
                // only the message hops to Main before the loop resumes.
                withContext(Dispatchers.Main) {
                    Toast.makeText(viewModel.context, "Napaka (Zaposleni): ${e.message}", Toast.LENGTH_LONG).show()
                }
                e.printStackTrace()
            }
        }
    }
}
