package si.dortenia.dnevnikzaposlenih.model

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Google Play subscription for PREMIUM. onPurchaseSuccess gets true once a purchase of it is
 * completed and acknowledged, and on connection whether such a purchase already exists.
 */
class BillingManager(
    context: Context,
    private val scope: CoroutineScope,
    private val onPurchaseSuccess: (Boolean) -> Unit
) : PurchasesUpdatedListener {

    /**
     * setListener(this) sends purchase results to onPurchasesUpdated below.
     */
    private val odjemalec = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    init {
        poveziSe()
    }

    private fun poveziSe() = odjemalec.startConnection(object : BillingClientStateListener {
        override fun onBillingSetupFinished(rezultat: BillingResult) {
            // If setup fails, onPurchaseSuccess is not called at all.
            if (rezultat.responseCode != BillingClient.BillingResponseCode.OK) return
            val parametri = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
            odjemalec.queryPurchasesAsync(parametri) { odgovor, nakupi ->
                if (odgovor.responseCode == BillingClient.BillingResponseCode.OK) {
                    // false is reported when no subscription is PURCHASED, so pending purchases
                    // count as not bought.
                    scope.launch { onPurchaseSuccess(nakupi.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) }
                }
            }
        }

        // A lost connection is not retried here; sproziNakup reconnects when it finds the client
        // not ready.
        override fun onBillingServiceDisconnected() {}
    })

    // Sproži nakup PREMIUM naročnine; brez povezave se le ponovno poveže
    fun sproziNakup(activity: Activity) {
        // This call only reconnects, so the purchase needs another call once the client is ready.
        if (!odjemalec.isReady) {
            poveziSe()
            return
        }
        val izdelek = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PREMIUM_ID)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val parametri = QueryProductDetailsParams.newBuilder().setProductList(listOf(izdelek)).build()
        odjemalec.queryProductDetailsAsync(parametri) { odgovor, podrobnosti ->
            val premium = podrobnosti.firstOrNull()
            val ponudba = premium?.subscriptionOfferDetails?.firstOrNull()?.offerToken
            // Only the first offer of the first product is used. An error or a missing offer ends
            // here without any billing flow.
            if (odgovor.responseCode != BillingClient.BillingResponseCode.OK || ponudba == null) return@queryProductDetailsAsync
            val nakup = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(premium)
                .setOfferToken(ponudba)
                .build()
            odjemalec.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(nakup)).build())
        }
    }

    override fun onPurchasesUpdated(rezultat: BillingResult, nakupi: MutableList<Purchase>?) {
        if (rezultat.responseCode != BillingClient.BillingResponseCode.OK) return
        // Only PURCHASED purchases are reported. An unacknowledged one reports true only after its
        // acknowledgement succeeds.
        nakupi?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.forEach { nakup ->
            if (nakup.isAcknowledged) {
                scope.launch { onPurchaseSuccess(true) }
            } else {
                val potrditev = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(nakup.purchaseToken).build()
                odjemalec.acknowledgePurchase(potrditev) { odgovor ->
                    if (odgovor.responseCode == BillingClient.BillingResponseCode.OK) scope.launch { onPurchaseSuccess(true) }
                }
            }
        }
    }

    companion object {
        const val PREMIUM_ID = "premium"
    }
}
