/*
 * Turns time entries into CSV text, one row per entry in date order, with hours and pay taken from
 * the matching employee's hourly rate. It then writes the text to a timestamped file. With
 * samoShrani the file is archived in private app storage and a toast confirms it. Otherwise the
 * file goes to the cache folder and is handed to a share chooser through a FileProvider URI. A
 * failure while writing or sharing ends in a log entry and a toast, not an exception.
 */
package si.dortenia.dnevnikzaposlenih.model

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CsvExporter {

    fun izvoziCsv(
        context: Context,
        zaposleni: List<Employee>,
        vnosi: List<TimeEntry>,
        samoShrani: Boolean = false
    ) {
        val csvVsebina = StringBuilder()

        val glava = "Ime zaposlenega,Vloga,Datum,Zacetek,Konec,Opravljene ure,Urna postavka,Zasluzek (EUR)\n"
        csvVsebina.append(glava)

        val datumFormat = SimpleDateFormat("dd. MM. yyyy", Locale("sl"))

        val seznamVnosov = vnosi.sortedBy { it.date }

        for (vnos in seznamVnosov) {
            // Entries whose employeeId matches no employee in zaposleni are left out of the file.
            val zaposlen = zaposleni.find { it.id == vnos.employeeId } ?: continue

            val datumTekst = datumFormat.format(Date(vnos.date))
            val zacetekTekst = longToTimeStringCsv(vnos.startTime)
            val konecTekst = longToTimeStringCsv(vnos.endTime)

            // Milliseconds become hours: 9:00 to 17:30 is 30,600,000 ms, which gives 8.5 h, and at
            // a rate of 12.0 the pay is 102.00.
            val ure = (vnos.endTime - vnos.startTime) / 3600000.0
            val zasluzek = ure * zaposlen.hourlyRate

            // Numbers use Locale.US so the decimal mark is a dot and cannot add a column; only
            // name and role pass through polje.
            val vrstica = "${polje(zaposlen.name)},${polje(zaposlen.role)},$datumTekst,$zacetekTekst,$konecTekst,${String.format(Locale.US, "%.2f", ure)},${String.format(Locale.US, "%.2f", zaposlen.hourlyRate)},${String.format(Locale.US, "%.2f", zasluzek)}\n"

            csvVsebina.append(vrstica)
        }

        try {
            val casSdf = SimpleDateFormat("yyyyMMdd_HHmm", Locale("sl"))
            val casTekst = casSdf.format(Date())

            // The file name takes the first employee's name with spaces turned to underscores, or
            // Ekipa when the list is empty.
            val imeZaposlenega = zaposleni.firstOrNull()?.name?.replace(" ", "_") ?: "Ekipa"

            val imeDatoteke = "Izvoz_${imeZaposlenega}_$casTekst.csv"

            val imenik = if (samoShrani) {
                val arhivDir = File(context.filesDir, "arhiv_porocil")
                arhivDir.mkdirs()
                arhivDir
            } else {
                context.cacheDir
            }

            val predlogaDatoteke = File(imenik, imeDatoteke)

            val writer = FileWriter(predlogaDatoteke)
            writer.append(csvVsebina.toString())
            writer.flush()
            writer.close()

            if (samoShrani) {
                Toast.makeText(context, "Poročilo shranjeno v Arhiv", Toast.LENGTH_SHORT).show()
            } else {
                delimDatoteko(context, predlogaDatoteke)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Napaka pri izvozu", Toast.LENGTH_SHORT).show()
        }
    }

    /** Quotes a field that holds a comma, quote or line break, with its quotes doubled. */
    private fun polje(besedilo: String) =
        if (besedilo.any { it in ",\"\r\n" }) "\"${besedilo.replace("\"", "\"\"")}\"" else besedilo

    /**
     * Takes the whole minutes of the value and splits them into hours and minutes without wrapping
     * at 24: 34,200,000 ms gives 570 min, which prints as 09:30.
     */
    internal fun longToTimeStringCsv(timeInMillis: Long): String {
        val minute = timeInMillis / 60000
        val ure = minute / 60
        val minuteRemaining = minute % 60
        return String.format(Locale.getDefault(), "%02d:%02d", ure, minuteRemaining)
    }

    /**
     * The authority must match a FileProvider the app declares. The read grant lets the chosen app
     * open the file, and NEW_TASK lets the chooser start from a context that is not an activity.
     */
    private fun delimDatoteko(context: Context, datoteka: File) {
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.provider",
            datoteka
        )

        val posredovalnica = Intent(Intent.ACTION_SEND).apply {
            type = "text/csv"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Izvoz ur (CSV)")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        val izbor = Intent.createChooser(posredovalnica, "Deli CSV izvoz")
        izbor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(izbor)
    }
}
