package si.dortenia.dnevnikzaposlenih

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import si.dortenia.dnevnikzaposlenih.model.AppDatabase
import si.dortenia.dnevnikzaposlenih.model.dataStore
import java.io.File

val aplikacija: Application get() = ApplicationProvider.getApplicationContext()

/** The app's singletons outlive a test in Robolectric's sandbox: empty them. */
fun zacniNaCisto() = runBlocking(Dispatchers.IO) {
    // Room rejects clearAllTables on the main thread, so this block runs on Dispatchers.IO.
    AppDatabase.getDatabase(aplikacija).clearAllTables()
    aplikacija.dataStore.edit { it.clear() }
    FirebaseAuth.getInstance().signOut()
}

/** A rule that empties them before the activity of a test starts. */
fun cistoStanje() = object : ExternalResource() {
    override fun before() = zacniNaCisto()
}

/** Runs the main looper until pogoj gives a value. */
fun <T> pocakaj(pogoj: () -> T?): T {
    // 500 rounds with a 10 ms sleep give about five seconds before the test fails.
    repeat(500) {
        // Posted main-looper work, such as flow emissions and callbacks, runs only here while the
        // test thread is blocked.
        shadowOf(Looper.getMainLooper()).idle()
        // Null means not yet, and the first non-null value is returned at once.
        pogoj()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("Pogoj se ni izpolnil")
}

/** Saves what the activity shows as target/zasloni/<ime>.png. */
fun MainActivity.posnemi(ime: String) {
    val pogled = window.decorView
    // The decor view must already be laid out, because its width and height size the bitmap.
    val slika = Bitmap.createBitmap(pogled.width, pogled.height, Bitmap.Config.ARGB_8888).also { pogled.draw(Canvas(it)) }
    File("target/zasloni").mkdirs()
    File("target/zasloni/$ime.png").outputStream().use { slika.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
