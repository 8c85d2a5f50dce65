package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import si.dortenia.dnevnikzaposlenih.model.AppViewModel
import si.dortenia.dnevnikzaposlenih.model.Employee

/** Employee filter menu: all employees, then each one; a choice sets the filter and closes the menu. */
internal class DashboardEmployeeFilterMenu(
    private val appViewModel: AppViewModel,
    private val prikaziMeniZaposlenih: MutableState<Boolean>,
    private val zaposleniSeznam: State<List<Employee>>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        (listOf<Employee?>(null) + zaposleniSeznam.value).forEach { zaposlen ->
            DropdownMenuItem(
                text = { Text(zaposlen?.name ?: VSI_ZAPOSLENI) },
                onClick = {
                    appViewModel.nastaviFilterZaposlenega(zaposlen?.id)
                    prikaziMeniZaposlenih.value = false
                },
            )
        }
    }
}
