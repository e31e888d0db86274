// Stand-in for the StartApp SDK (com.startapp.android.publish.adsCommon), which no registry here serves.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    /** Nothing to set up in the stand-in. */
    public static void init(Context context, String appId, boolean returnAds) {
    }

    /** The stand-in shows no real ads, so there is nothing to apply the consent to. */
    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
