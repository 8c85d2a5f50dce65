/*
 * Renders the screen for the selected tab index inside the scaffold padding, animating each
 * switch. The shared tab integer is the animation target and is also written by the dashboard and
 * analytics callbacks, so those screens navigate by changing it; the dashboard can also open the
 * menu through the shared flag.
 */
package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import si.dortenia.dnevnikzaposlenih.model.AppViewModel

/**
 * Scaffold body: switches between the tab screens via [AnimatedContent]
 * with a horizontal slide, fade and scale transition.
 */
internal class MainScreenTabContent(
    private val izbranZavihek: MutableIntState,
    private val appViewModel: AppViewModel,
    private val menuOdprt: MutableState<Boolean>,
) : @Composable (PaddingValues) -> Unit {
	@Composable
	override fun invoke(paddingValues: PaddingValues) {
		// The padding goes on the box because AnimatedContent is not given the scaffold's padding
		// values.
		Box(Modifier.fillMaxSize().padding(paddingValues)) {
			// From tab 1 to 3, direction is 1: the new screen enters from +width and the old
			// leaves towards −width; from 3 to 1 both flip. Each side also fades and scales
			// between 0.9 and full size over 400 ms.
			AnimatedContent(
				targetState = izbranZavihek.intValue,
				transitionSpec = {
					// Slide towards the higher tab index, back towards the lower one
					val direction = if (targetState > initialState) 1 else -1
					val transitionDuration = 400
					(slideInHorizontally(animationSpec = tween(transitionDuration, easing = FastOutSlowInEasing)) { fullWidth -> fullWidth * direction } +
						fadeIn(animationSpec = tween(transitionDuration)) +
						scaleIn(initialScale = 0.9f, animationSpec = tween(transitionDuration)))
						.togetherWith(
							slideOutHorizontally(animationSpec = tween(transitionDuration, easing = FastOutSlowInEasing)) { fullWidth -> -fullWidth * direction } +
							fadeOut(animationSpec = tween(transitionDuration)) +
							scaleOut(targetScale = 0.9f, animationSpec = tween(transitionDuration))
						)
				},
				label = "3D Tab Transition",
			) { targetTab ->
				when (targetTab) {
					// Indices outside 0 to 4 match no branch, leaving the page empty.
					0 -> DashboardScreen(
						appViewModel,
						{ selectedIndex -> izbranZavihek.intValue = selectedIndex },
						{ menuOdprt.value = true },
					)
					1 -> EmployeesScreen(appViewModel)
					2 -> ScheduleScreen(appViewModel)
					3 -> SettingsScreen(appViewModel)
					// Going back sets tab 0, which lets the bottom bar reappear unless the menu is
					// open.
					4 -> AdvancedAnalyticsScreen(appViewModel, { izbranZavihek.intValue = 0 })
				}
			}
		}
	}
}
