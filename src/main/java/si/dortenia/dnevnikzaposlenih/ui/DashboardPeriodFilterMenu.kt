package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import si.dortenia.dnevnikzaposlenih.model.AppViewModel
import si.dortenia.dnevnikzaposlenih.model.FilterObdobja

/** Period filter menu: each FilterObdobja; a choice sets the period and closes the menu. */
internal class DashboardPeriodFilterMenu(
    private val appViewModel: AppViewModel,
    private val prikaziMeniObdobja: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Menu items follow the declaration order of FilterObdobja.
        FilterObdobja.entries.forEach { obdobje ->
            DropdownMenuItem(
                text = { Text(obdobje.naziv) },
                onClick = {
                    appViewModel.nastaviObdobje(obdobje)
                    prikaziMeniObdobja.value = false
                },
            )
        }
    }
}
