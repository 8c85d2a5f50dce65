/*
 * Drives AppViewModel under Robolectric through local mode, signed-in mode mirrored to Firestore,
 * sign-in errors, persisted settings, the daily reminder, CSV and PDF export, and the reward ad.
 * Each test starts from an emptied database, DataStore and sign-in, and gets a new ViewModel. The
 * ViewModel's actions finish asynchronously, so results are read by polling with pocakaj. pocakaj
 * idles the main looper until a lambda returns non-null. The lambdas turn a boolean into that form
 * with takeIf { it }, and singleOrNull waits for exactly one row.
 */
package si.dortenia.dnevnikzaposlenih.model

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import si.dortenia.dnevnikzaposlenih.aplikacija
import si.dortenia.dnevnikzaposlenih.pocakaj
import si.dortenia.dnevnikzaposlenih.zacniNaCisto
import java.io.File
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    /**
     * A new instance per test, built only after the stores are emptied.
     */
    private lateinit var vm: AppViewModel

    /**
     * zacniNaCisto must run before the constructor so the new ViewModel's first reads see empty
     * storage.
     */
    @Before fun pripravi() {
        zacniNaCisto()
        vm = AppViewModel(aplikacija)
        // zaposleni and vnosiUr fill only while someone collects them, as the screens do.
        vm.viewModelScope.launch { vm.zaposleni.collect {} }
        vm.viewModelScope.launch { vm.vnosiUr.collect {} }
    }

    /**
     * Registers or signs in with a fixed password and returns the Firebase uid. The wait ends when
     * jePrijavljen turns true. If the error callback fires first, the test fails at once with that
     * message instead of timing out.
     */
    private fun prijavljen(email: String, registriraj: Boolean = true): String {
        var napaka: String? = null
        if (registriraj) vm.registracija(email, "geslo123", {}, { napaka = it })
        else vm.prijava(email, "geslo123", {}, { napaka = it })
        pocakaj { vm.jePrijavljen.takeIf { it } ?: napaka?.let { throw AssertionError(it) } }
        return vm.auth.currentUser!!.uid
    }

    /**
     * Adds one employee and waits until the list holds exactly that one. With zero rows or several
     * rows, singleOrNull keeps returning null.
     */
    private fun dodajAno(): Employee {
        vm.dodajZaposlenega("Ana Novak", "Prodajalka", 12.0)
        return pocakaj { vm.zaposleni.value.singleOrNull() }
    }

    /**
     * In local mode, rows belong to "local_user", and the user is shown as the guest "Gost" with
     * the role "Lokalni način".
     */
    @Test fun zaposleniVLokalnemNacinuDodajUrediIzbrisi() {
        vm.omogociLokalniNacin()
        val ana = dodajAno()
        assertEquals(listOf("local_user", "Ana Novak", "Prodajalka", 12.0), listOf(ana.authUid, ana.name, ana.role, ana.hourlyRate))
        vm.posodobiZaposlenega(ana.copy(hourlyRate = 14.5))
        pocakaj { vm.zaposleni.value.singleOrNull()?.takeIf { it.hourlyRate == 14.5 } }
        vm.izbrisiZaposlenega(ana)
        pocakaj { vm.zaposleni.value.isEmpty().takeIf { it } }
        assertEquals("Gost", vm.uporabniskoIme.value)
        assertEquals("Lokalni način", vm.uporabniskaVloga.value)
    }

    /**
     * The two times are 8 × 3,600,000 = 28,800,000 ms and 16 × 3,600,000 = 57,600,000 ms. The last
     * argument, 30, returns as breakMinutes.
     */
    @Test fun vnosUrDodajInIzbrisi() {
        vm.omogociLokalniNacin()
        val ana = dodajAno()
        vm.dodajVnosUr(ana.id, 1_700_000_000_000, 8 * 3_600_000L, 16 * 3_600_000L, 30)
        val vnos = pocakaj { vm.vnosiUr.value.singleOrNull() }
        assertEquals(listOf(ana.id, "local_user", 30), listOf(vnos.employeeId, vnos.authUid, vnos.breakMinutes))
        vm.izbrisiVnosUr(vnos)
        pocakaj { vm.vnosiUr.value.isEmpty().takeIf { it } }
    }

    /**
     * Counts the documents in the collection whose authUid field equals uid.
     */
    private fun vOblaku(zbirka: String, uid: String) =
        FirebaseFirestore.getInstance().collection(zbirka).whereEqualTo("authUid", uid).get().result.count()

    /**
     * Signed-in rows go both to the local list and to Firestore under the user's uid. Local-mode
     * rows stay local, and signing in again brings the owner's rows back.
     */
    @Test fun vsakLastnikVidiSvojeZapiseInOblakJihZrcali() {
        val email = "${UUID.randomUUID()}@trgovina.si"
        val uid = prijavljen(email)
        val ana = dodajAno()
        vm.dodajVnosUr(ana.id, 1_700_000_000_000, 0, 3_600_000, 0)
        val vnos = pocakaj { vm.vnosiUr.value.singleOrNull() }
        assertEquals(1, vOblaku("vnosi_ur", uid))
        vm.posodobiZaposlenega(ana.copy(hourlyRate = 15.0))
        // Polls until the cloud copy of Ana equals the updated employee, with the rate at 15.0.
        pocakaj {
            FirebaseFirestore.getInstance().collection("zaposleni").whereEqualTo("authUid", uid).get().result
                .singleOrNull()?.toObject(Employee::class.java)?.takeIf { it == ana.copy(hourlyRate = 15.0) }
        }

        // Switching to local mode hides the signed-in owner's rows.
        vm.omogociLokalniNacin()
        pocakaj { vm.zaposleni.value.isEmpty().takeIf { it } }
        vm.dodajZaposlenega("Gost Delavec", "Skladiščnik", 10.0)
        pocakaj { vm.zaposleni.value.singleOrNull()?.takeIf { it.authUid == "local_user" } }
        // The employee added as a guest was not uploaded: the cloud still holds only Ana under
        // this uid.
        assertEquals(1, vOblaku("zaposleni", uid))

        prijavljen(email, registriraj = false)
        pocakaj { vm.zaposleni.value.singleOrNull()?.takeIf { it.id == ana.id } }
        vm.izbrisiVnosUr(vnos)
        vm.izbrisiZaposlenega(ana)
        // Both deletions must reach Firestore, which leaves no document with this uid in either
        // collection.
        pocakaj { (vOblaku("zaposleni", uid) + vOblaku("vnosi_ur", uid) == 0).takeIf { it } }
    }

    /**
     * Registering a taken address, a wrong password and an unknown account must each call the
     * error callback with a non-blank message. After all three the user stays signed out, and the
     * correct password still works.
     */
    @Test fun registracijaInPrijavaSporocitaNapako() {
        val email = "${UUID.randomUUID()}@trgovina.si"
        prijavljen(email)
        vm.odjava()
        val napake = mutableListOf<String>()
        vm.registracija(email, "geslo123", {}, { napake += it })
        vm.prijava(email, "napacno", {}, { napake += it })
        vm.prijava("neznan@trgovina.si", "geslo123", {}, { napake += it })
        // The three calls complete asynchronously, so the test waits until all three messages have
        // arrived.
        pocakaj { napake.takeIf { it.size == 3 } }
        assertTrue(napake.toString(), napake.all { it.isNotBlank() } && !vm.jePrijavljen)
        prijavljen(email, registriraj = false)
    }

    @Test fun prijavaPrenesePodatkeIzOblakaVPraznoBazo() {
        val email = "${UUID.randomUUID()}@trgovina.si"
        prijavljen(email)
        pocakaj { vm.uporabniskoIme.value.takeIf { it == email.substringBefore("@").replaceFirstChar(Char::uppercase) } }
        val ana = dodajAno()
        vm.dodajVnosUr(ana.id, 1_700_000_000_000, 8 * 3_600_000L, 12 * 3_600_000L, 15)
        val vnos = pocakaj { vm.vnosiUr.value.singleOrNull() }
        vm.odjava()
        // Signed out, the previous owner's rows are no longer shown.
        pocakaj { (vm.zaposleni.value + vm.vnosiUr.value).isEmpty().takeIf { it } }
        // Wiping local storage leaves Firestore as the only source, so the rows checked below can
        // only come from the download that follows sign-in.
        zacniNaCisto()
        prijavljen(email, registriraj = false)
        assertEquals(ana, pocakaj { vm.zaposleni.value.singleOrNull() })
        assertEquals(vnos, pocakaj { vm.vnosiUr.value.singleOrNull() })
    }

    /**
     * The first list holds the defaults read from a fresh SettingsManager. The second list checks
     * that a new instance reads back the changed values.
     */
    @Test fun nastavitvePrezivijoPonovniZagon() {
        assertEquals(listOf(false, true, "€", 5000.0, false, 0), runBlocking {
            SettingsManager(aplikacija).run { listOf(isDarkTheme.first(), weekStartsMonday.first(), currency.first(), budgetFlow.first(), hasSeenWelcome.first(), subscriptionLevel.first()) }
        })
        vm.nastaviTemo(true)
        vm.nastaviZacetekTedna(false)
        vm.nastaviValuto("$")
        vm.nastaviProracun(1234.5)
        vm.zakljuciDobrodoslico()
        vm.nastaviNarocnino(1)
        val nov = SettingsManager(aplikacija)
        // The subscription level is set last, so the test waits for it before reading the other
        // settings.
        pocakaj { runBlocking { nov.subscriptionLevel.first() }.takeIf { it == 1 } }
        assertEquals(listOf(true, false, "$", 1234.5, true), runBlocking {
            nov.run { listOf(isDarkTheme.first(), weekStartsMonday.first(), currency.first(), budgetFlow.first(), hasSeenWelcome.first()) }
        })
    }

    /**
     * The test WorkManager must be initialised before nastaviObvestila uses WorkManager. Turning
     * reminders on leaves one ENQUEUED unique work named "DnevniOpomnik". Turning them off cancels
     * it and stores false.
     */
    @Test fun obvestilaVklopijoInIzklopijoDnevniOpomnik() {
        WorkManagerTestInitHelper.initializeTestWorkManager(aplikacija)
        fun stanje() = WorkManager.getInstance(aplikacija).getWorkInfosForUniqueWork("DnevniOpomnik").get().map { it.state }
        vm.nastaviObvestila(true)
        pocakaj { stanje().takeIf { it == listOf(WorkInfo.State.ENQUEUED) } }
        vm.nastaviObvestila(false)
        pocakaj { stanje().takeIf { it == listOf(WorkInfo.State.CANCELLED) } }
        assertTrue(runBlocking { !SettingsManager(aplikacija).notificationsEnabled.first() })
    }

    /**
     * Runs ReminderWorker directly. The enable flag is written to SharedPreferences, and the
     * weekday is forced through the default time zone.
     */
    @Test fun opomnikObvestiMedTednomNeVNedeljoInNeIzklopljen() {
        val upravitelj = aplikacija.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val prejsnjiPas = TimeZone.getDefault()
        fun zazeni(dan: Int, vklopljeno: Boolean): Int {
            // A zone whose offset moves today's date onto the wanted weekday.
            val zdaj = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // This is the number of days from today's UTC weekday forward to the wanted one. If
            // today is Friday (6) and the target is Wednesday (4), (4 − 6 + 7) % 7 = 5, and a
            // +5-day offset puts the local date on Wednesday. The largest offset, 6 × 86,400,000 =
            // 518,400,000 ms, still fits in an Int.
            val dni = (dan - zdaj.get(Calendar.DAY_OF_WEEK) + 7) % 7
            TimeZone.setDefault(SimpleTimeZone(dni * 86_400_000, "Test"))
            aplikacija.getSharedPreferences("DnevnikZaposlenihPrefs", Context.MODE_PRIVATE).edit().putBoolean("notifikacije_vklopljene", vklopljeno).commit()
            // Clearing first makes the count below cover only this run of the worker.
            upravitelj.cancelAll()
            TestWorkerBuilder.from(aplikacija, ReminderWorker::class.java, Executors.newSingleThreadExecutor()).build().doWork()
            return shadowOf(upravitelj).allNotifications.size
        }
        // The finally block restores the default zone, so later tests are not left in the shifted
        // zone.
        try {
            assertEquals(1, zazeni(Calendar.WEDNESDAY, true))
            assertEquals("Ali ste danes že zabeležili ure zaposlenih?", shadowOf(upravitelj).allNotifications.single().extras.getString("android.text"))
            assertEquals(0, zazeni(Calendar.SUNDAY, true))
            assertEquals(0, zazeni(Calendar.MONDAY, false))
        } finally {
            TimeZone.setDefault(prejsnjiPas)
        }
    }

    /**
     * Puts Ana in local mode with one entry. 30,600,000 ms is 8.5 h and 39,600,000 ms is 11 h,
     * which the CSV shows as 08:30 and 11:00.
     */
    private fun anaZVnosom(): Employee {
        vm.omogociLokalniNacin()
        val ana = dodajAno()
        // 2.5 hours at 12.0 earn 30.00.
        vm.dodajVnosUr(ana.id, 1_700_000_000_000, 30_600_000, 39_600_000, 30)
        pocakaj { vm.vnosiUr.value.singleOrNull() }
        return ana
    }

    /**
     * The CSV export opens a share chooser and leaves one .csv file in the cache: a header plus
     * one row for Ana's entry.
     */
    @Test fun csvIzvozZaposlenihDeliPravilneVrstice() {
        anaZVnosom()
        vm.izvoziCSV()
        val izbor = pocakaj { shadowOf(aplikacija).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, izbor.action)
        val datoteka = File(aplikacija.cacheDir, pocakaj { aplikacija.cacheDir.list { _, ime -> ime.endsWith(".csv") }?.singleOrNull() })
        val vrstice = datoteka.readLines()
        assertEquals(2, vrstice.size)
        // The columns between the role and the start time are not checked.
        assertTrue(vrstice[1], vrstice[1].startsWith("Ana Novak,Prodajalka,") && vrstice[1].endsWith(",08:30,11:00,2.50,12.00,30.00"))
    }

    /**
     * Native graphics lets the PDF pages be drawn into real bitmaps, which strani reads back
     * later.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun pdfIzvozShranjenVArhivJePdf() {
        val ana = anaZVnosom()
        PdfExporter.izvoziPdf(aplikacija, ana, vm.vnosiUr.value, samoShrani = true)
        // With samoShrani = true, the report is written into filesDir/arhiv_porocil, and it must
        // be the only file there.
        val pdf = File(aplikacija.filesDir, "arhiv_porocil").listFiles()!!.single()
        assertTrue(pdf.name, pdf.name.startsWith("Izvoz_Ana_Novak_") && pdf.name.endsWith(".pdf"))
        // ISO-8859-1 maps each byte to one character, so text checks and offsets match the raw
        // bytes.
        val vsebina = pdf.readBytes().toString(Charsets.ISO_8859_1)
        assertTrue(vsebina.startsWith("%PDF-1.4") && "/Count 1" in vsebina && vsebina.trimEnd().endsWith("%%EOF"))

        // Bor's 70 entries take more than one page; the whole-data export holds only Ana's, the first employee's.
        vm.dodajZaposlenega("Bor", "Skladiščnik", 20.0)
        val bor = pocakaj { vm.zaposleni.value.find { it.name == "Bor" } }
        // Seventy copies of Ana's entry, with ids "0" to "69", are reassigned to Bor and inserted
        // through the DAO, bypassing the ViewModel.
        val vnosiBor = List(70) { vm.vnosiUr.value.first().copy(id = "$it", employeeId = bor.id) }
        runBlocking { vnosiBor.forEach { vm.dao.insertTimeEntry(it) } }
        // 71 entries: Ana's one plus Bor's 70.
        pocakaj { vm.vnosiUr.value.takeIf { it.size == 71 } }
        vm.izvoziPDF()
        pocakaj { shadowOf(aplikacija).nextStartedActivity }
        assertEquals(1, strani(aplikacija.cacheDir.listFiles { f -> f.name.endsWith(".pdf") }!!.single()).size)
        PdfExporter.izvoziPdf(aplikacija, bor, vnosiBor, samoShrani = true)
        val stranBor = strani(File(aplikacija.filesDir, "arhiv_porocil").listFiles { f -> f.name.startsWith("Izvoz_Bor_") }!!.single())
        assertTrue(stranBor.size > 1)
        // The total is drawn below the last line across the page, whole, inside the page.
        val zadnja = stranBor.last()
        // A pixel counts as ink when its red channel is below 200.
        fun temno(x: Int, y: Int) = Color.red(zadnja.getPixel(x, y)) < 200
        // crta is the lowest row that is dark at every 20th x from 60 to 540, which marks the
        // full-width rule. dno is the lowest row with any dark pixel in x 50..545.
        val crta = (0 until zadnja.height).last { y -> (60..540 step 20).all { temno(it, y) } }
        val dno = (0 until zadnja.height).last { y -> (50..545).any { temno(it, y) } }
        // The total must begin at least 20 rows below the rule and must stop before the page's
        // last pixel row.
        assertTrue("$crta $dno", dno in crta + 20 until zadnja.height - 1)
    }

    /** The page images of a PDF that the stand-in PdfDocument wrote. */
    private fun strani(pdf: File): List<Bitmap> {
        val bajti = pdf.readBytes()
        // Each match is a JPEG stream header that gives its byte length. Decoding starts at the
        // byte after the header. This works because the ISO-8859-1 string indices equal the byte
        // offsets.
        return Regex("/DCTDecode /Length (\\d+) >>\nstream\n").findAll(bajti.toString(Charsets.ISO_8859_1))
            .map { BitmapFactory.decodeByteArray(bajti, it.range.last + 1, it.groupValues[1].toInt()) }.toList()
    }

    /**
     * The reward ad calls its callback once. Buying premium must not fire that callback again, and
     * the subscription level stays 0 in both the ViewModel and the stored settings.
     */
    @Test fun nagradniOglasPodeliNagradoNakupPaOstaneNeplacan() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var nagrad = 0
        vm.prikaziNagradniOglas(activity) { nagrad++ }
        pocakaj { nagrad.takeIf { it == 1 } }
        vm.kupiPremium(activity)
        pocakaj { nagrad.takeIf { it == 1 } }
        assertEquals(0, vm.subscriptionLevel.value)
        assertEquals(0, runBlocking { SettingsManager(aplikacija).subscriptionLevel.first() })
    }
}
