// Stand-in for android.graphics.pdf.PdfDocument under Robolectric (the host's stand-in), which has
// none: each page is drawn on a real bitmap (graphicsMode NATIVE), and writeTo writes a minimal
// PDF with each page as one JPEG image.
package si.dortenia.dnevnikzaposlenih.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val strani = mutableListOf<Pair<PdfDocument.PageInfo, Bitmap>>()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val slika = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        strani += info to slika
        return ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(slika)), ClassParameter.from(PdfDocument.PageInfo::class.java, info))
    }

    /**
     * finishPage and close do nothing here, so no order is checked. The platform PdfDocument
     * throws IllegalStateException when a page is started or the document written while a page is
     * still open or after close.
     */
    @Implementation fun finishPage(page: PdfDocument.Page) {}

    @Implementation fun close() {}

    @Implementation
    fun writeTo(out: OutputStream) {
        val pdf = ByteArrayOutputStream()
        val odmiki = mutableListOf<Int>()
        fun objekt(vsebina: String, tok: ByteArray? = null) {
            odmiki += pdf.size()
            pdf.write("${odmiki.size} 0 obj\n$vsebina".toByteArray(Charsets.ISO_8859_1))
            if (tok != null) pdf.write("stream\n".toByteArray() + tok + "\nendstream".toByteArray())
            pdf.write("\nendobj\n".toByteArray())
        }
        pdf.write("%PDF-1.4\n".toByteArray())
        objekt("<< /Type /Catalog /Pages 2 0 R >>")
        objekt("<< /Type /Pages /Kids [${strani.indices.joinToString(" ") { "${3 + it * 3} 0 R" }}] /Count ${strani.size} >>")
        for ((i, stran) in strani.withIndex()) {
            val (info, slika) = stran
            val (s, v) = info.pageWidth to info.pageHeight
            val jpeg = ByteArrayOutputStream().also { slika.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            val risba = "q $s 0 0 $v 0 0 cm /S Do Q".toByteArray()
            objekt("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $s $v] /Resources << /XObject << /S ${5 + i * 3} 0 R >> >> /Contents ${4 + i * 3} 0 R >>")
            objekt("<< /Length ${risba.size} >>\n", risba)
            objekt("<< /Type /XObject /Subtype /Image /Width ${slika.width} /Height ${slika.height} /ColorSpace /DeviceRGB " +
                "/BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>\n", jpeg)
        }
        val xref = pdf.size()
        pdf.write(("xref\n0 ${odmiki.size + 1}\n0000000000 65535 f \n" + odmiki.joinToString("") { "%010d 00000 n \n".format(it) } +
            "trailer\n<< /Size ${odmiki.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n").toByteArray())
        out.write(pdf.toByteArray())
    }
}
