package si.dortenia.dnevnikzaposlenih

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import si.dortenia.dnevnikzaposlenih.model.AppViewModel
import si.dortenia.dnevnikzaposlenih.ui.DobrodoslicaScreen
import si.dortenia.dnevnikzaposlenih.ui.MainScreen
import si.dortenia.dnevnikzaposlenih.ui.PrijavaScreen

/**
 * The start: welcome until it has been seen, then sign-in until the user is signed in or in local
 * mode, then the main screen, all in the saved theme.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // viewModel() returns the same AppViewModel across recompositions and configuration
            // changes of this activity.
            val viewModel: AppViewModel = viewModel()
            val temnaTema by viewModel.isDarkTheme.collectAsState()
            val videnaDobrodoslica by viewModel.hasSeenWelcome.collectAsState()
            MaterialTheme(colorScheme = if (temnaTema) darkColorScheme() else lightColorScheme()) {
                Surface(Modifier.fillMaxSize()) {
                    // Order matters: the welcome check comes first, so an unseen welcome hides
                    // sign-in even for a signed-in user.
                    when {
                        !videnaDobrodoslica -> DobrodoslicaScreen(viewModel)
                        !viewModel.jePrijavljen && !viewModel.isLocalMode -> PrijavaScreen(viewModel)
                        else -> MainScreen(viewModel)
                    }
                }
            }
        }
    }
}
