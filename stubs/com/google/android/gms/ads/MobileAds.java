// Stand-in for the AdMob SDK (an ad service, not rebuilt here): only what MainActivity calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
