/*
 * Robolectric UI tests that run MainActivity and drive its Compose screens by their visible
 * Slovenian labels, through sign-in, local mode, employees, the schedule, overview filters, export
 * and settings. Most tests enter local mode first, then mix clicks and typing with direct calls on
 * the activity's AppViewModel to add data faster. They check both the text on screen and the view
 * model's flows, and the helpers wait for asynchronous saves and scroll content into view.
 */
package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import si.dortenia.dnevnikzaposlenih.MainActivity
import si.dortenia.dnevnikzaposlenih.aplikacija
import si.dortenia.dnevnikzaposlenih.model.AppViewModel
import si.dortenia.dnevnikzaposlenih.pocakaj
import si.dortenia.dnevnikzaposlenih.posnemi
import si.dortenia.dnevnikzaposlenih.cistoStanje
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensTest {
    /**
     * Order 0 makes this the outer rule, so it takes effect before the rule at order 1 launches
     * MainActivity and ends after that activity is torn down.
     */
    @get:Rule(order = 0) val cisto = cistoStanje()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use asks the current rule.activity again; ViewModelProvider returns the
     * AppViewModel already kept in that activity's store once one exists, rather than a fresh one.
     */
    private val vm get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]

    private fun klikni(besedilo: String) = rule.onNodeWithText(besedilo).performClick()

    /** Waits for the text, since Room writes on its own threads, outside Compose's idling. */
    private fun vidi(besedilo: String) = rule.waitUntil(5_000) { rule.onAllNodesWithText(besedilo).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the node into view first, for content below the small test screen's edge. */
    private fun pomakniInKlikni(besedilo: String) = rule.onNodeWithText(besedilo).performScrollTo().performClick()

    private fun odpriMeni() {
        // The menu button can lie outside the visible part of the scrolling content, so that
        // container is scrolled until the node is composed; onNode expects exactly one scrollable
        // node.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Odpri meni"))
        klikni("Odpri meni")
    }

    /**
     * Requiring a set-text action finds an input by its label without also matching a button or
     * title that shows the same words.
     */
    private fun polje(oznaka: String): SemanticsNodeInteraction = rule.onNode(hasText(oznaka) and hasSetTextAction())

    /**
     * Clearing first makes the call replace the field's content; otherwise typing into a prefilled
     * field, such as the name when editing, would add to the old text.
     */
    private fun vpisi(oznaka: String, besedilo: String) = polje(oznaka).run { performTextClearance(); performTextInput(besedilo) }

    private fun zavihek(naziv: String) = rule.onNode(hasText(naziv) and isSelectable()).performClick()

    private fun lokalno() {
        klikni("Začni")
        klikni("Lokalni način")
        rule.onNodeWithText("Pregled analitike").assertExists()
    }

    private fun dodajZaposlenega(ime: String, postavka: String) {
        zavihek("Zaposleni")
        klikni("Dodaj zaposlenega")
        vpisi("Ime", ime)
        vpisi("Vloga", "Prodajalka")
        vpisi("Urna postavka", postavka)
        klikni("Shrani")
        vidi(ime)
    }

    /** Today at midnight, as the calendar gives a day. */
    private fun danes() = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * The email is random because the FirebaseAuth stub keeps accounts for the whole process, so a
     * fixed address might already be registered and registration would fail.
     */
    @Test fun dobrodoslicaPrijavaGlavniZaslonInOdjava() {
        klikni("Začni")
        rule.onNodeWithText("Prijava").assertExists()
        // takeIf turns false into null, so the block has a value only once hasSeenWelcome is true.
        pocakaj { vm.hasSeenWelcome.value.takeIf { it } }
        val email = "${UUID.randomUUID()}@trgovina.si"
        vpisi("E-pošta", email)
        vpisi("Geslo", "geslo123")
        klikni("Prijava")
        // The stub's sign-in error for an address with no account, shown as is by the screen.
        rule.onNodeWithText("There is no user record corresponding to this identifier.").assertExists()
        rule.activity.posnemi("prijava")
        // Registration uses the email and password still in the fields; the stub signs the new
        // account in at once, so the overview opens.
        klikni("Registracija")
        rule.onNodeWithText("Pregled analitike").assertExists()
        zavihek("Nastavitve")
        pomakniInKlikni("Odjava")
        vpisi("E-pošta", email)
        vpisi("Geslo", "napacno")
        klikni("Prijava")
        rule.onNodeWithText("The password is invalid or the user does not have a password.").assertExists()
        vpisi("Geslo", "geslo123")
        klikni("Prijava")
        rule.onNodeWithText("Pregled analitike").assertExists()
    }

    @Test fun lokalniNacinStranskiMeniInOdjava() {
        lokalno()
        odpriMeni()
        rule.onNodeWithText("Gost").assertExists()
        rule.onNodeWithText("Lokalni način").assertExists()
        rule.onNodeWithText("Arhiv je prazen").assertExists()
        rule.activity.posnemi("meni")
        klikni("Odjava")
        rule.onNodeWithText("Registracija").assertExists()
    }

    @Test fun zaposleniDodajUrediIzbrisi() {
        lokalno()
        dodajZaposlenega("Ana Novak", "12,5")
        // "12,5" is typed with a decimal comma and shown back with two decimals.
        rule.onNodeWithText("Prodajalka · 12,50 / h").assertExists()
        rule.activity.posnemi("zaposleni")
        rule.onNodeWithContentDescription("Uredi Ana Novak").performClick()
        vpisi("Ime", "Ana Kovač")
        klikni("Shrani")
        vidi("Ana Kovač")
        rule.onNodeWithContentDescription("Izbriši Ana Kovač").performClick()
        klikni("Izbriši")
        vidi("Ni še zaposlenih")
        assertEquals(emptyList<Any>(), vm.zaposleni.value)
    }

    @Test fun urnikZabeleziInIzbrisiUre() {
        lokalno()
        dodajZaposlenega("Ana Novak", "10")
        zavihek("Urnik")
        val danes = danes()
        val datum = SimpleDateFormat("EEEE, dd. MM. yyyy", Locale("sl")).format(danes)
        // The cell's description begins with the date and, once hours are logged, goes on with
        // start and end, so a substring match finds it both before and after the entry.
        rule.onNodeWithContentDescription("Dan v koledarju: $datum", substring = true).performClick()
        vpisi("Začetek (HH:mm)", "07:30")
        vpisi("Konec (HH:mm)", "15:00")
        klikni("Zabeleži ure")
        val vnos = pocakaj { vm.vnosiUr.value.singleOrNull() }
        rule.onNodeWithContentDescription("Dan v koledarju: $datum. 07:30, 15:00").assertExists()
        rule.activity.posnemi("urnik")
        // Start and end are stored as milliseconds after midnight beside the date: 07:30 is 7.5 ×
        // 3,600,000 = 27,000,000 and 15:00 is 15 × 3,600,000 = 54,000,000.
        assertEquals(listOf(danes, 27_000_000L, 54_000_000L), listOf(vnos.date, vnos.startTime, vnos.endTime))
        assertEquals(30, vnos.breakMinutes)
        rule.onNodeWithContentDescription("Dan v koledarju: $datum", substring = true).performClick()
        rule.onNodeWithContentDescription("Izbriši vnos Ana Novak").performClick()
        pocakaj { vm.vnosiUr.value.isEmpty().takeIf { it } }
    }

    @Test fun filtriPregledaSpremenijoVsote() {
        lokalno()
        vm.dodajZaposlenega("Ana", "Prodajalka", 10.0)
        vm.dodajZaposlenega("Bor", "Skladiščnik", 20.0)
        val (ana, bor) = pocakaj { vm.zaposleni.value.takeIf { it.size == 2 } }
        vm.dodajVnosUr(ana.id, danes(), 8 * 3_600_000L, 10 * 3_600_000L, 0)
        vm.dodajVnosUr(bor.id, danes(), 8 * 3_600_000L, 11 * 3_600_000L, 0)
        pocakaj { vm.vnosiUr.value.takeIf { it.size == 2 } }
        // Ana has 10 − 8 = 2 h at 10 €, which is 20 €, and Bor has 11 − 8 = 3 h at 20 €, which is
        // 60 €. Together that is 5 h and 80 €, and 4920 € is 5000 € less those 80 €.
        rule.onNodeWithText("5,00 h").assertExists()
        rule.onNodeWithText("80,00 €").assertExists()
        rule.onNodeWithText("4920,00 €").assertExists()
        rule.activity.posnemi("pregled")
        klikni(VSI_ZAPOSLENI)
        klikni("Bor")
        rule.onNodeWithText("3,00 h").assertExists()
        rule.onNodeWithText("60,00 €").assertExists()
        klikni("Ta mesec")
        klikni("Prejšnji mesec")
        rule.onNodeWithText("0,00 h").assertExists()
        klikni("Prejšnji mesec")
        klikni("Ta mesec")
        klikni("Napredna analitika")
        // The advanced view lists Ana's 2 h · 20 € and the 5 h · 80 € total even though Bor was
        // picked on the overview.
        rule.onNodeWithText("2,00 h · 20,00 €").assertExists()
        rule.onNodeWithText("5,00 h · 80,00 €").assertExists()
        rule.activity.posnemi("analitika")
        rule.onNodeWithContentDescription("Nazaj").performClick()
        rule.onNodeWithText("Pregled analitike").assertExists()
    }

    @Test fun izvozBrezPaketaOglasShraniPorociloVArhiv() {
        lokalno()
        dodajZaposlenega("Ana Novak", "12")
        // 30,600,000 ms is 8.5 h, so 08:30, and 39,600,000 ms is 11 h, so 11:00; the profile shows
        // 2.5 h and the CSV row 2.5 × 12 = 30.00.
        vm.dodajVnosUr(vm.zaposleni.value.single().id, danes(), 30_600_000, 39_600_000, 0)
        pocakaj { vm.vnosiUr.value.singleOrNull() }
        klikni("Ana Novak")
        rule.onNodeWithText("2,50 h").assertExists()
        rule.activity.posnemi("profil")
        klikni("Izvozi CSV")
        rule.onNodeWithText("Nadgradnja potrebna").assertExists()
        rule.onNodeWithText("Izberi Premium plan").assertExists()
        // The rewarded-ad stub loads on the main thread's next turn and grants the reward as soon
        // as it is shown, so no ad service is needed.
        pomakniInKlikni("Oglej si oglas")
        klikni("Shrani v arhiv")
        // single() fails unless exactly one report sits in the archive folder.
        val arhiv = File(aplikacija.filesDir, "arhiv_porocil").listFiles()!!.single()
        // Index 1 is the row after the first line; the whole file is the failure message, so a
        // mismatch shows its content.
        assertTrue(arhiv.readText(), arhiv.readLines()[1].endsWith(",08:30,11:00,2.50,12.00,30.00"))
        assertEquals(0, vm.subscriptionLevel.value)
        rule.onNodeWithContentDescription("Nazaj").performClick()
        zavihek("Pregled")
        odpriMeni()
        rule.onNodeWithText(arhiv.name).assertExists()
    }

    @Test fun nastavitveZamenjajoTemoInPrezivijoNovoAktivnost() {
        lokalno()
        zavihek("Nastavitve")
        klikni("Temni način")
        klikni("Teden se začne s ponedeljkom")
        klikni("$")
        vpisi("Mesečni proračun", "2500")
        klikni("Shrani")
        pocakaj { vm.mesecniProracun.value.takeIf { it == 2500.0 } }
        rule.activity.posnemi("nastavitve")
        rule.activity.finish()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The new activity reads the settings back from the DataStore.
            vidi("Lokalni način")
            klikni("Lokalni način")
            vidi("2500,00 $")
            // The budget, and what is left of it with nothing earned.
            rule.onAllNodesWithText("2500,00 $").assertCountEquals(2)
            scenario.onActivity {
                val nov = ViewModelProvider(it)[AppViewModel::class.java]
                assertEquals(listOf(true, false, "$"), listOf(nov.isDarkTheme.value, nov.weekStartsOnMonday.value, nov.currency.value))
            }
        }
    }
}
