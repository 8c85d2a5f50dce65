package si.dortenia.dnevnikzaposlenih

import android.app.Application
import androidx.work.Configuration

/**
 * Gives WorkManager its configuration on demand, so WorkManager.getInstance works even where no
 * startup ContentProvider initialises it.
 */
class DnevnikApp : Application(), Configuration.Provider {
    /**
     * A new default Configuration is built on every read, so no setting is customised here.
     */
    override val workManagerConfiguration get() = Configuration.Builder().build()
}
