/*
 * A WorkManager worker that posts one reminder notification to log hours, unless the user has
 * switched reminders off or the device's day is Sunday. Every path returns success, so no run is
 * retried.
 */
package si.dortenia.dnevnikzaposlenih.model

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.Calendar
import si.dortenia.dnevnikzaposlenih.R

class ReminderWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val prefs = applicationContext.getSharedPreferences("DnevnikZaposlenihPrefs", Context.MODE_PRIVATE)
        // Reminders stay on while this key has never been written.
        val aktivni = prefs.getBoolean("notifikacije_vklopljene", true)

        if (!aktivni) return Result.success()

        val koledar = Calendar.getInstance()
        // The day of the week comes from the device's default time zone.
        val danVTednu = koledar.get(Calendar.DAY_OF_WEEK)

        if (danVTednu == Calendar.SUNDAY) {
            return Result.success()
        }

        prikaziObvestilo()
        return Result.success()
    }

    private fun prikaziObvestilo() {
        val idKanala = "opomnik_ure"
        val upravitelj = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist from Android 8.0, and recreating an existing channel changes
        // nothing, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val kanal = NotificationChannel(idKanala, "Opomniki za ure", NotificationManager.IMPORTANCE_DEFAULT)
            upravitelj.createNotificationChannel(kanal)
        }

        val obvestilo = NotificationCompat.Builder(applicationContext, idKanala)
            .setContentTitle("Dnevnik zaposlenih")
            .setContentText("Ali ste danes že zabeležili ure zaposlenih?")
            .setSmallIcon(R.drawable.logo_dnevnik)
            .setAutoCancel(true)
            .build()

        // The fixed id 1 makes a new reminder replace an earlier one instead of stacking a second
        // one.
        upravitelj.notify(1, obvestilo)
    }
}
