/*
 * Draws the main screen's top bar as a row. On the left is a menu button and a "Meni" label with
 * an arrow, and that label is moved and faded by float states supplied from outside. On the right
 * is a column with the day and date above the time. The class is itself a composable function
 * value. Because `invoke` reads each state's `.value`, the bar recomposes whenever the owner
 * updates those states. The button click writes back into the shared `menuOdprt` state.
 */
package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The State parameters are read only inside `invoke`, so changes to them after construction still
 * reach the UI. The three format strings are fixed when the instance is built.
 */
internal class MainScreenTopBar(
    private val subscriptionLevel: State<Int>,
    private val menuOdprt: MutableState<Boolean>,
    private val utripajocaPuscicaX: State<Float>,
    private val utripajocaProsojnost: State<Float>,
    private val formatUre: String?,
    private val formatDneva: String,
    private val formatDatuma: String
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Top padding stacks with the vertical 12dp. A subscriptionLevel of 0 (or any value below
        // 1) gives 12 + 4 = 16dp, and 1 or more gives 12 + 16 = 28dp.
        val modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .padding(top = if (subscriptionLevel.value < 1) 4.dp else 16.dp)
        // SpaceBetween pins the menu group to the start edge and the date/time column to the end
        // edge.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                IconButton(
                    onClick = { menuOdprt.value = true },
                    content = { Icon(imageVector = Icons.Filled.Menu, contentDescription = null) }
                )
                Spacer(Modifier.width(4.dp))
                // An X value of 6f shifts the label 6dp right. Offset and alpha change only how it
                // is drawn, not the space it takes, so the menu button stays put.
                Row(
                    modifier = Modifier.offset(x = utripajocaPuscicaX.value.dp).alpha(utripajocaProsojnost.value),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Meni", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                    Icon(imageVector = Icons.Filled.KeyboardArrowRight, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                }
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // RoundedCornerShape(50) means 50 percent corners, which turns the 8dp square
                    // into a circle.
                    Surface(shape = RoundedCornerShape(50), color = Color(0xFF00E676).copy(alpha = 0.2f), content = { Spacer(Modifier.size(8.dp)) })
                    Spacer(Modifier.width(6.dp))
                    Text("$formatDneva, $formatDatuma", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                }
                // The `!!` makes a null formatUre throw NullPointerException at composition, so
                // callers must pass a non-null time string.
                Text(formatUre!!, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}
