/*
 * A click handler that writes its captured employee into izbranZaposlenZaProfil, replacing any
 * earlier selection.
 */
package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.runtime.MutableState
import si.dortenia.dnevnikzaposlenih.model.Employee

internal class EmployeeRowOpenProfileClick(
    private val zaposlen: Employee,
    private val izbranZaposlenZaProfil: MutableState<Employee?>,
) : () -> Unit {
    override fun invoke() {
        this.izbranZaposlenZaProfil.value = this.zaposlen
    }
}
