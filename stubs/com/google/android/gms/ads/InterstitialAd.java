// Stand-in for the AdMob SDK (an ad service, not rebuilt here): no network and no ad content;
// loadAd loads at once, and show closes at once, as though the user closed the ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    AdListener adListener = new AdListener();
    boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        adListener.onAdClosed();
    }
}
