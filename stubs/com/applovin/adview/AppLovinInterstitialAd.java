// Stand-in for the ad SDK: showing an interstitial writes a log line.
package com.applovin.adview;

import android.content.Context;
import android.util.Log;

public class AppLovinInterstitialAd {

    public static void show(Context context) {
        Log.i("AppLovin", "interstitial shown");
    }
}
