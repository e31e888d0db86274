// Stand-in for the AdMob SDK (com.google.android.gms.ads), which no registry here serves: no network, no real ads.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
