// Stand-in for the AdMob SDK (an ad service, not rebuilt here): only what MainActivity calls.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
