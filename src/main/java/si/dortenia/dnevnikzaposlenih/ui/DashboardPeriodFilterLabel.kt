package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import si.dortenia.dnevnikzaposlenih.model.FilterObdobja

/** Label of the period filter chip. */
internal class DashboardPeriodFilterLabel(
    private val izbranoObdobje: State<FilterObdobja>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Shows the naziv of the selected period and is re-read whenever the State changes.
        Text(izbranoObdobje.value.naziv, Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
    }
}
