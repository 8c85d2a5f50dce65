/*
 * Shows a long toast with the exception's message when downloading time entries fails.
 */
package si.dortenia.dnevnikzaposlenih.model

import android.widget.Toast

import kotlinx.coroutines.CoroutineScope

internal class AppViewModelPrenesiVnoseUrNapakaClosure(
    private val viewModel: AppViewModel,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(viewModel.context, "Napaka (Ure): ${e.message}", Toast.LENGTH_LONG).show()
    }
}
