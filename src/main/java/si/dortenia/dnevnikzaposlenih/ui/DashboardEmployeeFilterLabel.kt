package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Label of the employee filter chip: the chosen employee's name, or all employees. */
internal class DashboardEmployeeFilterLabel(
    private val imeFiltriranegaZaposlenega: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(imeFiltriranegaZaposlenega, Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
    }
}
