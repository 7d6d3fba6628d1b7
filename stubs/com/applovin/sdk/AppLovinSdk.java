// Stand-in for the ad SDK: only what the app calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
