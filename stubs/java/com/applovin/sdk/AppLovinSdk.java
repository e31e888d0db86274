// Stand-in for the AppLovin SDK (com.applovin.sdk), which no registry here serves: no network, no real ads.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    /** Nothing to set up in the stand-in. */
    public static void initializeSdk(Context context) {
    }
}
