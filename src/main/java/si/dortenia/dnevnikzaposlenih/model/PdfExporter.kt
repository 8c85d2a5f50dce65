/*
 * Draws each entry as a row of name, date, hours and pay, moving a y baseline down in fixed steps
 * and starting a new page when it passes a threshold. After the last row it prints the summed pay.
 * The finished document is written once to a timestamped file in the archive or cache folder and
 * then closed. In the cache case the file is shared through a FileProvider URI. The three Paint
 * objects serve every page, and the title paint is resized for the total line.
 */
package si.dortenia.dnevnikzaposlenih.model

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Draws an A4 summary of one employee's entries, on as many pages as they take, and either archives
 * it or shares it.
 */
object PdfExporter {

    fun izvoziPdf(
        context: Context,
        zaposlen: Employee,
        vnosi: List<TimeEntry>,
        samoShrani: Boolean = false
    ) {
        val dokument = PdfDocument()
        // A4 v točkah
        val stranInfo = PdfDocument.PageInfo.Builder(
            595,
            842,
            1
        ).create()

        // stran and platno are reassigned together at each page break, so drawing always has to go
        // to the canvas of the page that is currently open.
        var stran = dokument.startPage(stranInfo)
        var platno = stran.canvas

        val naslovPaint = Paint().apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textSize = 22f
            color = Color.BLACK
        }

        val glavaPaint = Paint().apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textSize = 12f
            color = Color.DKGRAY
        }

        val navadenPaint = Paint().apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            textSize = 11f
            color = Color.BLACK
        }

        // y is a text baseline in points from the top edge; the title sits at 60, and after the
        // header lines the first row lands at 160.
        var y = 60f
        platno.drawText("DNEVNIK DELOVNIH UR - POVZETEK", 50f, y, naslovPaint)
        y += 40f

        platno.drawLine(50f, y, 545f, y, glavaPaint)
        y += 20f

        platno.drawText("Zaposleni", 50f, y, glavaPaint)
        platno.drawText("Datum", 180f, y, glavaPaint)
        platno.drawText("Ure", 320f, y, glavaPaint)
        platno.drawText("Zaslužek (€)", 430f, y, glavaPaint)

        y += 15f
        platno.drawLine(50f, y, 545f, y, glavaPaint)
        y += 25f

        val datumSdf = SimpleDateFormat("dd.MM.yyyy", Locale("sl"))
        var skupenZasluzek = 0.0

        // Sorted newest first, so the newest entries stand on the first page.
        val urejeniVnosi = vnosi.sortedByDescending { it.date }

        // Every row uses zaposlen's name and rate; entries are not matched by employeeId here.
        for (vnos in urejeniVnosi) {
            // For example, 8.5 h at a rate of 12.0 adds 102.00 to skupenZasluzek.
            val opravljeneUre = (vnos.endTime - vnos.startTime) / 3600000.0
            val zasluzekZaVnos = opravljeneUre * zaposlen.hourlyRate
            skupenZasluzek += zasluzekZaVnos

            platno.drawText(zaposlen.name, 50f, y, navadenPaint)
            platno.drawText(datumSdf.format(Date(vnos.date)), 180f, y, navadenPaint)
            platno.drawText(String.format(Locale.US, "%.2f h", opravljeneUre), 320f, y, navadenPaint)
            platno.drawText(String.format(Locale.US, "%.2f €", zasluzekZaVnos), 430f, y, navadenPaint)

            y += 20f
            // Near the bottom edge of the 842-point page the rows go on at the top of a new page,
            // early enough that the total line below the last row still fits on its page.
            if (y > 770f) {
                dokument.finishPage(stran)
                // The new page number is read from the page just finished, so pages count 1, 2, 3.
                // Column headings are not redrawn, and rows resume at 60.
                stran = dokument.startPage(PdfDocument.PageInfo.Builder(stranInfo.pageWidth, stranInfo.pageHeight, stran.info.pageNumber + 1).create())
                platno = stran.canvas
                y = 60f
            }
        }

        // After the check the last row sits at most at 770, so the rule lands at most at 790 and
        // the total at 820, inside the 842-point page.
        y += 20f
        platno.drawLine(50f, y, 545f, y, glavaPaint)
        y += 30f

        // The title paint is reused and shrunk here, after the heading has already been drawn with
        // it at 22.
        naslovPaint.textSize = 16f
        platno.drawText("SKUPAJ ZA IZPLAČILO: ${String.format(Locale.US, "%.2f €", skupenZasluzek)}", 50f, y, naslovPaint)

        dokument.finishPage(stran)

        try {
            val casSdf = SimpleDateFormat("yyyyMMdd_HHmm", Locale("sl"))
            val casTekst = casSdf.format(Date())
            val imeDatoteke = "Izvoz_${zaposlen.name.replace(" ", "_")}_$casTekst.pdf"

            val imenik = if (samoShrani) {
                val arhivDir = File(context.filesDir, "arhiv_porocil")
                arhivDir.mkdirs()
                arhivDir
            } else {
                context.cacheDir
            }

            val datoteka = File(imenik, imeDatoteke)
            // use closes the stream even when writeTo throws; the document is closed afterwards so
            // its pages are released.
            FileOutputStream(datoteka).use { dokument.writeTo(it) }
            dokument.close()

            if (samoShrani) {
                Toast.makeText(context, "Poročilo shranjeno v Arhiv", Toast.LENGTH_SHORT).show()
            } else {
                delimDatoteko(context, datoteka)
            }
        } catch (napaka: Exception) {
            napaka.printStackTrace()
            dokument.close()
            Toast.makeText(context, "Napaka pri izvozu", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shares like the CSV export but with a PDF type; the authority must match the app's declared
     * FileProvider.
     */
    private fun delimDatoteko(context: Context, datoteka: File) {
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.provider",
            datoteka
        )

        val posredovalnica = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        val izbor = Intent.createChooser(posredovalnica, "Deli PDF izvoz")
        izbor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(izbor)
    }
}
