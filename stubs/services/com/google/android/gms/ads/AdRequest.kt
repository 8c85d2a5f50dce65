// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): requests carry
// nothing, and a rewarded ad always loads and grants its reward when shown.
package com.google.android.gms.ads

class AdRequest private constructor() {
    /**
     * Has no setters, unlike the SDK's builder.
     */
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError
