package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.runtime.MutableState
import si.dortenia.dnevnikzaposlenih.model.Employee

/**
 * Marks this employee as pending deletion.
 */
internal class EmployeeRowDeleteClick(
    private val zaposlen: Employee,
    private val zaposlenZaBrisanje: MutableState<Employee?>,
) : () -> Unit {
    override fun invoke() {
        this.zaposlenZaBrisanje.value = this.zaposlen
    }
}
