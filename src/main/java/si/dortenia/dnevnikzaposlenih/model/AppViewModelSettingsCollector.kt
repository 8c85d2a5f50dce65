/*
 * Copies one combined settings array into the view model's state holders and turns the daily
 * reminder on when notifications are enabled.
 */
package si.dortenia.dnevnikzaposlenih.model

import kotlinx.coroutines.flow.FlowCollector

// Receives the combined settings values in the order their flows were combined.
internal class AppViewModelSettingsCollector(private val viewModel: AppViewModel) : FlowCollector<Array<Any?>> {
    override suspend fun emit(values: Array<Any?>) {
        // Indexes and casts depend on the order the flows were combined; a reordered or mistyped
        // source makes these casts throw.
        viewModel._isDarkTheme.value = values[0] as Boolean
        viewModel._weekStartsOnMonday.value = values[1] as Boolean
        viewModel._currency.value = values[2] as String
        viewModel._mesecniProracun.value = values[3] as Double
        viewModel._hasSeenWelcome.value = values[4] as Boolean
        viewModel._subscriptionLevel.value = values[5] as Int
        viewModel._notificationsEnabled.value = values[6] as Boolean

        // A false value only stores the flag; nothing here turns an already scheduled reminder
        // off.
        if (viewModel._notificationsEnabled.value) {
            viewModel.vklopiDnevniOpomnik()
        }
    }
}
