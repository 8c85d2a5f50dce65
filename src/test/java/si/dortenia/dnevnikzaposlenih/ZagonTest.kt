/*
 * Launches MainActivity under Robolectric at a fixed 411×891 dp size with native graphics, so that
 * drawing the window gives real pixels. It checks that the start screen offers "Začni" and saves
 * it as zagon, then taps "Začni" and "Lokalni način" and saves the screen that follows as glavni.
 */
package si.dortenia.dnevnikzaposlenih

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start: MainActivity as Android starts it; what it shows is saved as target/zasloni/zagon.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ZagonTest {
    /**
     * Order 0 runs before the compose rule at order 1, so the database, DataStore and sign-in are
     * emptied before the activity reads them.
     */
    @get:Rule(order = 0) val cisto = cistoStanje()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun zagon() {
        rule.waitForIdle()
        rule.onNodeWithText("Začni").assertExists()
        rule.activity.posnemi("zagon")
        rule.onNodeWithText("Začni").performClick()
        rule.onNodeWithText("Lokalni način").performClick()
        rule.waitForIdle()
        rule.activity.posnemi("glavni")
    }
}
