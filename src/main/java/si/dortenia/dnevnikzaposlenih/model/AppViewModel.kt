/*
 * Holds the app's screen state and actions in one Android view model. Stored settings are fed in
 * at start-up, and each setter writes its MutableStateFlow first and then persists the value.
 * Employees and time entries come from the Room DAO and are filtered to one owner: "local_user" in
 * local mode, otherwise the signed-in uid, so the lists follow sign-in, sign-out and local mode
 * through _isLocalModeFlow and _prijavljenUid. Writes go to Room and, outside local mode, also to
 * the Firestore collections "zaposleni" and "vnosi_ur". The class also loads and shows a rewarded
 * ad, starts the premium purchase, and schedules a daily reminder through WorkManager.
 */
package si.dortenia.dnevnikzaposlenih.model

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application context is used rather than an Activity, so ad loading, exports and
     * WorkManager calls do not keep a screen alive.
     */
    internal val context: Context = application.applicationContext

    private val settingsManager = SettingsManager(application)
    /**
     * In this class these preferences are written only by nastaviObvestila, which keeps the
     * notification flag there as well as in SettingsManager.
     */
    private val sharedPref = context.getSharedPreferences("DnevnikZaposlenihPrefs", Context.MODE_PRIVATE)

    // Hranjenje oglasa v pomnilniku
    private var rewardedAd: RewardedAd? = null
    /**
     * Together with the rewardedAd check in loadRewardedAd, this flag means at most one ad is
     * being requested or held at a time.
     */
    private var isAdLoading = false

    // Ostale nastavitve
    internal val _isDarkTheme = MutableStateFlow(false)
    val isDarkTheme: StateFlow<Boolean> = _isDarkTheme.asStateFlow()

    internal val _weekStartsOnMonday = MutableStateFlow(true)
    val weekStartsOnMonday: StateFlow<Boolean> = _weekStartsOnMonday.asStateFlow()

    internal val _currency = MutableStateFlow("€")
    val currency: StateFlow<String> = _currency.asStateFlow()

    internal val _notificationsEnabled = MutableStateFlow(true)
    val notificationsEnabled: StateFlow<Boolean> = _notificationsEnabled.asStateFlow()

    internal val _mesecniProracun = MutableStateFlow(5000.0)
    val mesecniProracun: StateFlow<Double> = _mesecniProracun.asStateFlow()

    // Dobrodošlica (Onboarding)
    internal val _hasSeenWelcome = MutableStateFlow(false)
    val hasSeenWelcome: StateFlow<Boolean> = _hasSeenWelcome.asStateFlow()

    // Filtri za zgodovino
    private val _izbranoObdobje = MutableStateFlow(FilterObdobja.TA_MESEC)
    val izbranoObdobje: StateFlow<FilterObdobja> = _izbranoObdobje.asStateFlow()

    private val _izbranZaposlenFilter = MutableStateFlow<String?>(null)
    val izbranZaposlenFilter: StateFlow<String?> = _izbranZaposlenFilter.asStateFlow()

    // Status naročnine (0 = brezplačna z oglasi, 1 = PREMIUM brez oglasov)
    internal val _subscriptionLevel = MutableStateFlow(0)
    /**
     * prikaziNagradniOglas treats any level of 1 or more as premium and skips the ad. The billing
     * callback above maps a purchase result to 1 or 0 through nastaviNarocnino.
     */
    val subscriptionLevel: StateFlow<Int> = _subscriptionLevel.asStateFlow()

    // Inicializacija lokalne baze Room ter Firebase
    private val db = AppDatabase.getDatabase(application)
    internal val dao = db.appDao()
    internal val firestore = FirebaseFirestore.getInstance()
    internal val auth = FirebaseAuth.getInstance()

    // Implementacija BillingManagerja
    private val billingManager = BillingManager(
        context = application,
        scope = viewModelScope,
        onPurchaseSuccess = { jePremium ->
            nastaviNarocnino(if (jePremium) 1 else 0)
        }
    )

    /**
     * Mirrors the Compose flag isLocalMode, and every method here that changes one also changes
     * the other. The flow drives the owner filters and the local-mode collector, while the CRUD
     * methods read the Compose flag.
     */
    private val _isLocalModeFlow = MutableStateFlow(false)
    val isLocalModeFlow: StateFlow<Boolean> = _isLocalModeFlow.asStateFlow()

    // The signed-in uid, so that the owner filters and labels follow a sign-in or sign-out.
    private val _prijavljenUid = MutableStateFlow(auth.currentUser?.uid)

    // Stanje prijave in lokalnega načina preko Compose
    var jePrijavljen by mutableStateOf(auth.currentUser != null)
        private set
    var isLocalMode by mutableStateOf(false)
        private set

    internal val _uporabniskoIme = MutableStateFlow("Nalagam...")
    val uporabniskoIme: StateFlow<String> = _uporabniskoIme.asStateFlow()

    internal val _uporabniskaVloga = MutableStateFlow("")
    val uporabniskaVloga: StateFlow<String> = _uporabniskaVloga.asStateFlow()

    init {
        // 1. Nalaganje nastavitev iz SettingsManagerja
        viewModelScope.launch {
            // The Flow<Any?> type drops each value's type, so the receiving side can only rely on
            // position. Reordering these seven entries would hand values to the wrong settings.
            val flows = arrayOf<Flow<Any?>>(
                settingsManager.isDarkTheme,
                settingsManager.weekStartsMonday,
                settingsManager.currency,
                settingsManager.budgetFlow,
                settingsManager.hasSeenWelcome,
                settingsManager.subscriptionLevel,
                settingsManager.notificationsEnabled
            )
            AppViewModelSettingsFlow(flows)
                .collect(AppViewModelSettingsCollector(this@AppViewModel))
        }

        // Starting a load here means an ad may already be held by the first prikaziNagradniOglas
        // call.
        loadRewardedAd()

        // 2. Poslušanje lokalnega načina
        viewModelScope.launch {
            // Only the local flag is passed on, but combine also emits when the uid changes.
            // Signing in while local is already false therefore still delivers a new value to the
            // collector.
            combine(_isLocalModeFlow, _prijavljenUid) { local, _ -> local }.collect(AppViewModelLocalModeCollector(this@AppViewModel))
        }
    }

    // --- FLOW TOKOVI ZA PRIKAZ PODATKOV NA UI ---
    // Samo zapisi trenutnega uporabnika (lokalnega ali prijavljenega)
    val zaposleni: StateFlow<List<Employee>> = combine(dao.getAllEmployees(), _isLocalModeFlow, _prijavljenUid) { vsi, local, uid ->
        vsi.filter { it.authUid == (if (local) "local_user" else (uid ?: "")) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    /**
     * Uses the same owner rule as zaposleni. When signed out and not in local mode the key is "",
     * so only rows with an empty authUid pass. The value is an empty list until the first combined
     * result arrives, and the upstream is kept for 5 s after the last subscriber leaves.
     */
    val vnosiUr: StateFlow<List<TimeEntry>> = combine(dao.getAllTimeEntries(), _isLocalModeFlow, _prijavljenUid) { vse, local, uid ->
        vse.filter { it.authUid == (if (local) "local_user" else (uid ?: "")) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    fun loadRewardedAd() {
        if (isAdLoading || rewardedAd != null) return
        isAdLoading = true
        val adRequest = AdRequest.Builder().build()

        val testnaSlotnicaAdMob = "ca-app-pub-3940256099942544/5224354917"

        RewardedAd.load(
            context,
            testnaSlotnicaAdMob,
            adRequest,
            object : RewardedAdLoadCallback() {
                // Clearing the flag lets a later call retry, for example the call made after each
                // attempt in prikaziNagradniOglas.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    isAdLoading = false
                }
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    isAdLoading = false
                }
            }
        )
    }

    /**
     * onReward runs on every path. Premium users get it at once. With a held ad and an activity,
     * it runs from the show callback, which the ads library calls only when the user earns the
     * reward. Otherwise it runs immediately.
     */
    fun prikaziNagradniOglas(activity: Activity?, onReward: () -> Unit) {
        // Zaščita: Če je uporabnik plačljivi uporabnik PREMIUM (nivo 1), mu oglasa ne pokažemo
        if (_subscriptionLevel.value >= 1) {
            onReward()
            return
        }

        if (rewardedAd != null && activity != null) {
            rewardedAd?.show(activity) {
                onReward()
                loadRewardedAd()
            }
            // A rewarded ad object is shown once. Clearing it also lets the next loadRewardedAd
            // call pass its guard.
            rewardedAd = null
        } else {
            // If no ad is ready or there is no activity, the reward is granted without an ad and a
            // new load is started for next time.
            onReward()
            loadRewardedAd()
        }
    }

    // --- FUNKCIJE ZA NASTAVLJANJE FILTROV ---
    fun nastaviFilterZaposlenega(id: String?) { _izbranZaposlenFilter.value = id }
    fun nastaviObdobje(obdobje: FilterObdobja) { _izbranoObdobje.value = obdobje }

    // --- CRUD FUNKCIJE ---
    fun dodajZaposlenega(ime: String, vloga: String, urnaPostavka: Double) {
        // Outside local mode with no signed-in user, the method returns before launching anything,
        // so nothing is written.
        val uid = if (isLocalMode) "local_user" else (auth.currentUser?.uid ?: return)
        viewModelScope.launch(block = AppViewModelDodajZaposlenegaClosure(uid, ime, vloga, urnaPostavka, this))
    }

    /**
     * Room is updated first. In cloud mode, the Firestore document keyed by the employee id is
     * then overwritten. That Firestore task is started but not awaited.
     */
    fun posodobiZaposlenega(zaposlen: Employee) = viewModelScope.launch {
        dao.updateEmployee(zaposlen)
        if (!isLocalMode) {
            firestore.collection("zaposleni").document(zaposlen.id).set(zaposlen)
        }
    }

    /**
     * The Room delete comes first. isLocalMode is read when the coroutine runs, not when the call
     * is made.
     */
    fun izbrisiZaposlenega(zaposlen: Employee) = viewModelScope.launch {
        dao.deleteEmployee(zaposlen)
        if (!isLocalMode) {
            firestore.collection("zaposleni").document(zaposlen.id).delete()
        }
    }

    fun dodajVnosUr(
        idZaposlenega: String,
        datum: Long,
        zacetek: Long,
        konec: Long,
        odmorMinute: Int
    ) {
        // Uses the same owner rule as dodajZaposlenega: "local_user", else the signed-in uid, else
        // no write.
        val uid = if (isLocalMode) "local_user" else (auth.currentUser?.uid ?: return)
        viewModelScope.launch(
            block = AppViewModelDodajVnosUrClosure(uid, idZaposlenega, datum, zacetek, konec, odmorMinute, this)
        )
    }

    fun izbrisiVnosUr(vnos: TimeEntry) = viewModelScope.launch {
        dao.deleteTimeEntry(vnos)
        if (!isLocalMode) {
            // Time entries are deleted from their own collection, "vnosi_ur", by entry id.
            firestore.collection("vnosi_ur").document(vnos.id).delete()
        }
    }


    // --- EXPORT FUNKCIIJ ---
    fun izvoziCSV() {
        // Exports the current snapshot of the owner-filtered lists. If nothing has collected them
        // yet, those lists can still be the empty initial values.
        viewModelScope.launch { CsvExporter.izvoziCsv(context, zaposleni.value, vnosiUr.value) }
    }

    fun izvoziPDF() {
        viewModelScope.launch {
            // Only the first employee in the filtered list is exported, with just that employee's
            // entries. An empty list exports nothing.
            val prviAktivni = zaposleni.value.firstOrNull()
            if (prviAktivni != null) PdfExporter.izvoziPdf(context, prviAktivni, vnosiUr.value.filter { it.employeeId == prviAktivni.id })
        }
    }

    /**
     * Returns silently when signed out. The two queries run independently and either may finish
     * first. Each successful result is handed to its own coroutine, and no failure listener is
     * attached.
     */
    fun prenesiPodatkeIzOblaka() {
        val uid = auth.currentUser?.uid ?: return
        firestore.collection("zaposleni").whereEqualTo("authUid", uid).get()
            .addOnSuccessListener { rezultati ->
                viewModelScope.launch(block = AppViewModelPrenesiZaposleneClosure(rezultati, this@AppViewModel))
            }
        firestore.collection("vnosi_ur").whereEqualTo("authUid", uid).get()
            .addOnSuccessListener { rezultati ->
                viewModelScope.launch(block = AppViewModelPrenesiVnoseUrClosure(rezultati, this@AppViewModel))
            }
    }

    fun prijava(email: String, geslo: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        auth.signInWithEmailAndPassword(email, geslo)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    jePrijavljen = true
                    isLocalMode = false
                    _isLocalModeFlow.value = false
                    // A new uid re-runs the owner filters of zaposleni and vnosiUr.
                    _prijavljenUid.value = auth.currentUser?.uid
                    // Sign-in pulls cloud data at once; the uid change also reaches
                    // AppViewModelLocalModeCollector, which pulls it for any signed-in user.
                    prenesiPodatkeIzOblaka()
                    onSuccess()
                } else onError(task.exception?.localizedMessage ?: "Napaka pri prijavi")
            }
    }

    /**
     * On success, sets the same state as prijava but does not call prenesiPodatkeIzOblaka
     * directly.
     */
    fun registracija(email: String, geslo: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        auth.createUserWithEmailAndPassword(email, geslo)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    jePrijavljen = true
                    isLocalMode = false
                    _isLocalModeFlow.value = false
                    _prijavljenUid.value = auth.currentUser?.uid
                    onSuccess()
                } else onError(task.exception?.localizedMessage ?: "Napaka pri registraciji")
            }
    }

    fun odjava() {
        auth.signOut()
        jePrijavljen = false
        isLocalMode = false
        _isLocalModeFlow.value = false
        // With no uid and local mode off, the owner key becomes "". Local and cloud rows both drop
        // out of the lists.
        _prijavljenUid.value = null
    }

    fun nastaviObvestila(enabled: Boolean) {
        viewModelScope.launch {
            _notificationsEnabled.value = enabled
            settingsManager.saveNotificationsEnabled(enabled)

            // The flag is persisted in two stores: SettingsManager and this preference key.
            sharedPref.edit().putBoolean("notifikacije_vklopljene", enabled).apply()

            if (enabled) {
                vklopiDnevniOpomnik()
            } else {
                // Cancels by the same unique name that vklopiDnevniOpomnik enqueues, so the
                // scheduled reminder is the one removed.
                androidx.work.WorkManager.getInstance(context)
                    .cancelUniqueWork("DnevniOpomnik")
            }
        }
    }

    /**
     * Computes the delay to the next 12:00. At 09:30 the target is today and the delay is 2.5 h
     * (9,000,000 ms). At 14:00 it moves to tomorrow, a 22 h delay. Milliseconds are not zeroed, so
     * the target can be off by under a second.
     */
    internal fun vklopiDnevniOpomnik() {
        val calendar = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 12)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
        }
        if (calendar.before(java.util.Calendar.getInstance())) {
            calendar.add(java.util.Calendar.DAY_OF_MONTH, 1)
        }
        val delay = calendar.timeInMillis - System.currentTimeMillis()

        val vecnaZahteva = androidx.work.PeriodicWorkRequestBuilder<ReminderWorker>(24, java.util.concurrent.TimeUnit.HOURS)
            .setInitialDelay(delay, java.util.concurrent.TimeUnit.MILLISECONDS)
            .build()

        // Because of the UPDATE policy, a repeated call replaces the existing 24-hour schedule
        // instead of adding a second one.
        androidx.work.WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "DnevniOpomnik",
            androidx.work.ExistingPeriodicWorkPolicy.UPDATE,
            vecnaZahteva
        )
    }

    /**
     * Each setter updates the flow before the save, so the UI reacts without waiting for the
     * write.
     */
    fun nastaviTemo(isDark: Boolean) = viewModelScope.launch { _isDarkTheme.value = isDark; settingsManager.saveTheme(isDark) }
    fun nastaviZacetekTedna(isMonday: Boolean) = viewModelScope.launch { _weekStartsOnMonday.value = isMonday; settingsManager.saveWeekStart(isMonday) }
    fun nastaviValuto(nova: String) = viewModelScope.launch { _currency.value = nova; settingsManager.saveCurrency(nova) }
    fun nastaviProracun(novZnesek: Double) = viewModelScope.launch { _mesecniProracun.value = novZnesek; settingsManager.saveBudget(novZnesek) }
    fun nastaviNarocnino(level: Int) = viewModelScope.launch { _subscriptionLevel.value = level; settingsManager.saveSubscriptionLevel(level) }

    /**
     * Firebase is not signed out and _prijavljenUid is left as it is. The filters still switch to
     * "local_user" because the local flag takes precedence.
     */
    fun omogociLokalniNacin() {
        isLocalMode = true
        _isLocalModeFlow.value = true
        jePrijavljen = false
    }

    /**
     * The flow is set before saving, so the welcome screen can close at once.
     */
    fun zakljuciDobrodoslico() {
        viewModelScope.launch {
            _hasSeenWelcome.value = true
            settingsManager.saveHasSeenWelcome(true)
        }
    }

    // Sproži nakup PREMIUM paketa
    fun kupiPremium(activity: Activity) {
        // The result comes back through the onPurchaseSuccess callback given to BillingManager,
        // which sets the subscription level.
        billingManager.sproziNakup(activity)
    }
}
