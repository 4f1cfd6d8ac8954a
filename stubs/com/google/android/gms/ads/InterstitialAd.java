// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
