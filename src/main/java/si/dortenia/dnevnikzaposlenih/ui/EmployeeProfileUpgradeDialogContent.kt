/*
 * Renders the scrollable body of an upgrade dialog: a heading, an explanation, two pricing cards,
 * an optional ad button and a cancel button. The class keeps references to the caller's Compose
 * states and writes to them from click handlers, so the owner of those states sees every change.
 * Each handler clears the dialog flag prikaziNakupovalnoOkence and the pending export
 * kateriIzvozZaOglas together. The ad button is drawn only while kateriIzvozZaOglas is non-null.
 * Its callback passes that pending export to prikaziOkenceZaIzvoz, along with the currently
 * selected period, and then closes the dialog.
 */
package si.dortenia.dnevnikzaposlenih.ui

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import si.dortenia.dnevnikzaposlenih.model.AppViewModel
import si.dortenia.dnevnikzaposlenih.model.FilterObdobja

/**
 * Implements a composable function type so an instance can be passed wherever a composable lambda
 * is expected. The activity is nullable and goes to the model unchanged.
 */
internal class EmployeeProfileUpgradeDialogContent(
    private val activity: Activity?,
    private val model: AppViewModel,
    private val izbranoObdobje: State<FilterObdobja>,
    private val prikaziNakupovalnoOkence: MutableState<Boolean>,
    private val kateriIzvozZaOglas: MutableState<String?>,
    private val obdobjeIzvoza: MutableState<FilterObdobja?>,
    private val prikaziOkenceZaIzvoz: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Vertical scrolling keeps the lower buttons reachable when the content is taller than the
        // space the dialog gets.
        Column(
            modifier = Modifier
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Nadgradnja potrebna",
                color = MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                text = "Za neomejen izvoz potrebujete višji paket, ali pa si oglejte kratek oglas za enkraten izvoz.",
                modifier = Modifier
                    .padding(
                        top = 4.dp,
                        bottom = 20.dp,
                    ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Each Pair couples a Boolean with a label and goes to PricingCard unchanged, so how
            // the flag is drawn is decided there.
            val featuresNoAds = listOf(
                Pair(true, "Odstranitev vseh oglasov"),
                Pair(true, "Napredna analitika"),
                Pair(false, "Napredna analitika"),
                Pair(false, "PDF izvozi"),
            )
            PricingCard(
                "Brez oglasov",
                "3,99 € / mesec",
                Color(0xFFFEF08A),
                Color.Black,
                featuresNoAds,
                "Izberi",
                {
                    // The purchase starts only when an activity is present. With a null activity
                    // the lines below still close the dialog, with nothing bought.
                    activity?.let {
                        model.kupiPremium(it)
                    }
                    // Resetting the flag and the pending export together means no export stays
                    // queued once the dialog is gone.
                    prikaziNakupovalnoOkence.value = false
                    kateriIzvozZaOglas.value = null
                },
                Color(0xFFCA8A04),
            )
            Spacer(modifier = Modifier.height(12.dp))
            val featuresPremium = listOf(
                Pair(true, "Vse iz paketa Brez oglasov"),
                Pair(true, "Polna funkcija aplikacije"),
                Pair(true, "PDF uradna poročila"),
                Pair(true, "Do 25 zaposlenih"),
            )
            // This card's handler repeats the first card's steps exactly: the same purchase call
            // and the same two resets.
            PricingCard(
                "Premium",
                "9,99 € / mesec",
                Color(0xFF1E1B4B),
                Color.White,
                featuresPremium,
                "Izberi Premium plan",
                {
                    activity?.let {
                        model.kupiPremium(it)
                    }
                    prikaziNakupovalnoOkence.value = false
                    kateriIzvozZaOglas.value = null
                },
                Color(0xFF3B82F6),
            )
            Spacer(modifier = Modifier.height(24.dp))
            HorizontalDivider(
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f),
            )
            Spacer(modifier = Modifier.height(24.dp))
            // The ad option is only offered when a concrete export is waiting
            if (kateriIzvozZaOglas.value != null) {
                // The dialog stays open until the model invokes the callback. If the model never
                // calls it, none of the four states change.
                Button(
                    onClick = {
                        model.prikaziNagradniOglas(activity) {
                            // The period is read when the callback runs, not at click time, so a
                            // change to izbranoObdobje made in between is picked up.
                            obdobjeIzvoza.value = izbranoObdobje.value
                            // The pending export has to be copied before the lines below clear it;
                            // swapping the order would hand prikaziOkenceZaIzvoz a null. Example:
                            // if kateriIzvozZaOglas holds some export name, that name moves to
                            // prikaziOkenceZaIzvoz and kateriIzvozZaOglas ends as null.
                            prikaziOkenceZaIzvoz.value =
                                kateriIzvozZaOglas.value
                            prikaziNakupovalnoOkence.value = false
                            kateriIzvozZaOglas.value = null
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF10B981),
                    ),
                ) {
                    Text(text = "Oglej si oglas")
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // Cancel resets the same two states as the other handlers but starts no purchase and
            // shows no ad.
            TextButton(
                onClick = {
                    prikaziNakupovalnoOkence.value = false
                    kateriIzvozZaOglas.value = null
                },
            ) {
                Text(text = "Prekliči")
            }
        }
    }
}
