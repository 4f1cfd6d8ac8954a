// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): an empty view that loads
// and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
    }
}
