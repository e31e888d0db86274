// Stand-in for AdMob's mediation adapter (com.google.ads.mediation.admob), which no registry here serves:
// the app only names its class as the key of its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
