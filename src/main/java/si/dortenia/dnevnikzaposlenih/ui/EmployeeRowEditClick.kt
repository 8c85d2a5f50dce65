/*
 * A click handler bound to one employee that forwards it, with the three input-field states and
 * the editing slot, to odpriUrejanje.
 */
package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.runtime.MutableState
import si.dortenia.dnevnikzaposlenih.model.Employee

internal class EmployeeRowEditClick(
    private val zaposlen: Employee,
    private val vnesenoIme: MutableState<String>,
    private val vnesenaVloga: MutableState<String>,
    private val vnesenaPostavka: MutableState<String>,
    private val zaposlenZaUrejanje: MutableState<Employee?>,
) : () -> Unit {
    override fun invoke() {
        // The arguments go in a different order from the constructor's: zaposlen is passed last.
        odpriUrejanje(
            this.vnesenoIme,
            this.vnesenaVloga,
            this.vnesenaPostavka,
            this.zaposlenZaUrejanje,
            this.zaposlen,
        )
    }
}
