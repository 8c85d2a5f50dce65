/*
 * Reacts to each local-mode value by setting the displayed user name and role on the view model;
 * in cloud mode with a signed-in user, it also starts the cloud download.
 */
package si.dortenia.dnevnikzaposlenih.model

import kotlinx.coroutines.flow.FlowCollector

internal class AppViewModelLocalModeCollector(private val viewModel: AppViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(isLocal: Boolean) {
        if (isLocal) {
            viewModel._uporabniskoIme.value = "Gost"
            viewModel._uporabniskaVloga.value = "Lokalni na\u010din"
        } else {
            val email = viewModel.auth.currentUser?.email ?: "Uporabnik"
            viewModel._uporabniskoIme.value = email.substringBefore("@").replaceFirstChar { it.uppercase() }
            viewModel._uporabniskaVloga.value = "Administrator"

            // Without a signed-in user the labels still change, but nothing is downloaded.
            if (viewModel.auth.currentUser != null) {
                viewModel.prenesiPodatkeIzOblaka()
            }
        }
    }
}
