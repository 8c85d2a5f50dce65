/*
 * Shows or hides the main navigation bar with an animation driven by two shared states; reading
 * them in invoke makes any change to the menu flag or selected tab re-evaluate visibility.
 */
package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Content wrapped in [AnimatedVisibility]; shown while the menu is closed and the analytics tab (4) is not selected. */
internal class MainScreenBottomBar(
    private val menuOdprt: MutableState<Boolean>,
    private val izbranZavihek: MutableIntState,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		val menuVisibleCondition = !menuOdprt.value && izbranZavihek.intValue != 4
		// Each offset equals the bar's full height, so it slides wholly below its resting place.
		AnimatedVisibility(
			visible = menuVisibleCondition,
			enter = slideInVertically(initialOffsetY = { it }),
			exit = slideOutVertically(targetOffsetY = { it }),
			content = { MainScreenNavigationBar(izbranZavihek)(this) },
		)
	}
}
