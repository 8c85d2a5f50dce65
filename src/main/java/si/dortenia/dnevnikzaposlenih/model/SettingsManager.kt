/*
 * Keeps the user's settings in one Preferences DataStore file and exposes each setting as a Flow
 * built from the shared dataStore.data stream. Each save function edits exactly one key, and every
 * flow reading that file then emits again. The companion-object keys are the link between writes
 * and reads, so a setter and its flow must use the same key.
 */
package si.dortenia.dnevnikzaposlenih.model

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.map

/**
 * The property delegate keeps a single DataStore for this file name per process, so every
 * SettingsManager built from any Context shares the same data.
 */
val Context.dataStore by preferencesDataStore("nastavitve")

class SettingsManager(private val context: Context) {

    // Helpers za branje nastavitev
    val isDarkTheme: Flow<Boolean> = SettingsManagerDarkThemeFlow(context.dataStore.data)
    /**
     * An unset value reads as true, so the week starts on Monday until the user changes it.
     */
    val weekStartsMonday: Flow<Boolean> = SettingsManagerWeekStartFlow(context.dataStore.data)
    /**
     * Until a currency is saved, readers get the euro sign.
     */
    val currency: Flow<String> = SettingsManagerCurrencyFlow(context.dataStore.data)
    val budgetFlow: Flow<Double> = SettingsManagerBudgetFlow(context.dataStore.data)
    val hasSeenWelcome: Flow<Boolean> = SettingsManagerHasSeenWelcomeFlow(context.dataStore.data)

    val subscriptionLevel: Flow<Int> = SettingsManagerSubscriptionLevelFlow(context.dataStore.data)

    // A missing key reads as false, so notifications stay off until saveNotificationsEnabled(true)
    // has run.
    val notificationsEnabled: Flow<Boolean> = context.dataStore.data.map { it[NOTIFICATIONS_ENABLED_KEY] ?: false }

    // Metode za shranjevanje
    suspend fun saveTheme(isDark: Boolean) {
        // edit suspends until the change is written to disk, and the new value then reaches
        // collectors of the flows above.
        context.dataStore.edit { it[DARK_THEME_KEY] = isDark }
    }

    suspend fun saveWeekStart(isMonday: Boolean) {
        context.dataStore.edit { it[WEEK_START_KEY] = isMonday }
    }

    suspend fun saveCurrency(curr: String) {
        context.dataStore.edit { it[CURRENCY_KEY] = curr }
    }

    suspend fun saveBudget(proracun: Double) {
        context.dataStore.edit { it[BUDGET_KEY] = proracun }
    }

    suspend fun saveHasSeenWelcome(seen: Boolean) {
        context.dataStore.edit { it[HAS_SEEN_WELCOME_KEY] = seen }
    }

    suspend fun saveSubscriptionLevel(level: Int) {
        // Any Int is stored as given, with no range check here.
        context.dataStore.edit { it[SUBSCRIPTION_LEVEL_KEY] = level }
    }

    suspend fun saveNotificationsEnabled(enabled: Boolean) {
        context.dataStore.edit { it[NOTIFICATIONS_ENABLED_KEY] = enabled }
    }

    // Ključi za DataStore
    companion object {
        /**
         * These strings are the names saved on disk. Renaming one makes existing saved values
         * unreachable, and each key's type must match what was stored under it.
         */
        val DARK_THEME_KEY = booleanPreferencesKey("is_dark_theme")
        val WEEK_START_KEY = booleanPreferencesKey("week_starts_monday")
        val CURRENCY_KEY = stringPreferencesKey("currency")
        val BUDGET_KEY = doublePreferencesKey("mesecni_proracun")
        val HAS_SEEN_WELCOME_KEY = booleanPreferencesKey("has_seen_welcome")
        val SUBSCRIPTION_LEVEL_KEY = intPreferencesKey("subscription_level")
        val NOTIFICATIONS_ENABLED_KEY = booleanPreferencesKey("notifications_enabled")
    }

}
