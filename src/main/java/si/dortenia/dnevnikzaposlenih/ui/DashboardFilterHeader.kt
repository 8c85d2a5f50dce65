/*
 * Builds the analytics header shown as an item of a lazy list, with a bold title on the left and
 * two pill-shaped filter chips on the right, one for the employee and one for the period. Each
 * chip is a clickable Surface that sets its MutableState flag to true. The DropdownMenu in the
 * same Box reads that flag as its expanded state, and dismissing the menu sets the flag back to
 * false. Each menu is handed the view model and its own flag.
 */
package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import si.dortenia.dnevnikzaposlenih.model.AppViewModel
import si.dortenia.dnevnikzaposlenih.model.Employee
import si.dortenia.dnevnikzaposlenih.model.FilterObdobja

/**
 * Header row of the dashboard analytics section with the employee and period filter menus.
 */
internal class DashboardFilterHeader(
    private val prikaziMeniZaposlenih: MutableState<Boolean>,
    private val imeFiltriranegaZaposlenega: String,
    private val appViewModel: AppViewModel,
    private val zaposleniSeznam: State<List<Employee>>,
    private val prikaziMeniObdobja: MutableState<Boolean>,
    private val izbranoObdobje: State<FilterObdobja>
) : @Composable (LazyItemScope) -> Unit {

    /**
     * Reads both flags' values during composition, so writing either flag recomposes this header
     * and opens or closes the matching menu.
     */
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
        // SpaceBetween across the full width pushes the title to the start and the chip group to
        // the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Pregled analitike",
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Wrapping the chip and its menu in one Box anchors the DropdownMenu to that chip,
                // so it opens beside the chip rather than at the row's origin.
                Box {
                    Surface(
                        modifier = Modifier.clickable { prikaziMeniZaposlenih.value = true },
                        shape = RoundedCornerShape(50),
                        color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.5f),
                        content = { DashboardEmployeeFilterLabel(imeFiltriranegaZaposlenega)() }
                    )
                    // The content lambda runs in the menu's ColumnScope, and passing this hands
                    // that scope to the menu class's invoke.
                    DropdownMenu(
                        expanded = prikaziMeniZaposlenih.value,
                        onDismissRequest = { prikaziMeniZaposlenih.value = false },
                        content = { DashboardEmployeeFilterMenu(
                            appViewModel,
                            prikaziMeniZaposlenih,
                            zaposleniSeznam
                        )(this) }
                    )
                }
                Box {
                    // Uses surfaceVariant at half alpha instead of secondaryContainer, so the
                    // period chip looks different from the employee chip.
                    Surface(
                        modifier = Modifier.clickable { prikaziMeniObdobja.value = true },
                        shape = RoundedCornerShape(50),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                        content = { DashboardPeriodFilterLabel(izbranoObdobje)() }
                    )
                    // Follows the same open and close pattern as the employee menu, while the
                    // label reads the current period from izbranoObdobje.
                    DropdownMenu(
                        expanded = prikaziMeniObdobja.value,
                        onDismissRequest = { prikaziMeniObdobja.value = false },
                        content = { DashboardPeriodFilterMenu(appViewModel, prikaziMeniObdobja)(this) }
                    )
                }
            }
        }
    }
}
