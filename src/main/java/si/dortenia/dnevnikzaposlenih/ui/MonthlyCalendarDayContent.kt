/*
 * Draws one cell of a monthly calendar grid as a card, driven by a Triple whose third value is a
 * timestamp in milliseconds. A timestamp of -1 marks an empty filler cell: it is transparent,
 * flat, not clickable, shows no content and has a fixed accessibility label. A real day shows its
 * day-of-month number and then either one chip holding minTitle or two separate lines for minTitle
 * and maxTitle. Tapping a real day passes its timestamp to onDayClick.
 */
package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun MonthlyCalendarDayContent(minTitle: String, maxTitle: String, dan: Triple<String, String, Long>, onDayClick: (Long) -> Unit) {
    // The single-chip layout depends on whether the Triple's first two strings are equal, not on
    // minTitle and maxTitle. If they are equal, maxTitle is never shown, not even in the
    // description.
    val stretiIsted = dan.first == dan.second
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.85f)
            .semantics {
                // The description uses the same -1 check as the rest of the cell. For a real day
                // it spells out the weekday and date in Slovenian, then adds minTitle alone or
                // both titles, matching the visible layout.
                contentDescription =
                    if (dan.third == -1L) "Prazen dan v koledarju" else {
                        if (stretiIsted) {
                            "Dan v koledarju: ${SimpleDateFormat("EEEE, dd. MM. yyyy", Locale("sl")).format(Date(dan.third))}. $minTitle"
                        } else {
                            "Dan v koledarju: ${SimpleDateFormat("EEEE, dd. MM. yyyy", Locale("sl")).format(Date(dan.third))}. $minTitle, $maxTitle"
                        }
                    }
            }
            .clickable(enabled = dan.third != -1L) { onDayClick(dan.third) },
        colors = CardDefaults.cardColors(
            containerColor = when {
                // A filler cell is transparent and, below, gets zero elevation. This keeps it from
                // looking like a card while it still takes up a grid slot.
                dan.third == -1L -> Color.Transparent
                else -> MaterialTheme.colorScheme.surfaceVariant.copy(
                    alpha = 0.25f
                )
            }
        ),
        elevation = CardDefaults.cardElevation(if (dan.third != -1L) 1.dp else 0.dp),
        shape = MaterialTheme.shapes.medium
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // Filler cells render an empty Column, so only real days get the number and titles.
            if (dan.third != -1L) {
                // The "d" pattern prints the day without a leading zero, for example 5 rather than
                // 05. The date is taken in the device's default time zone.
                Text(
                    text = SimpleDateFormat("d", Locale("sl"))
                        .format(Date(dan.third)),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.primary
                )
                if (stretiIsted) {
                    Card(
                        shape = MaterialTheme.shapes.large,
                        elevation = CardDefaults.cardElevation(1.dp)
                    ) {
                        Text(
                            text = minTitle,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.padding(
                                horizontal = 8.dp,
                                vertical = 4.dp
                            )
                        )
                    }
                } else {
                    // When a title is empty, a 24dp Spacer takes its place. Both rows then still
                    // occupy space under SpaceBetween, so cells with and without titles keep a
                    // similar layout.
                    if (minTitle.isNotEmpty()) Text(
                        text = minTitle,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurface
                    ) else Spacer(Modifier.height(24.dp))
                    if (maxTitle.isNotEmpty()) Text(
                        text = maxTitle,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurface
                    ) else Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}
