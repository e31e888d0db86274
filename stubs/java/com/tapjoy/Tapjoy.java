// Stand-in for the Tapjoy SDK (com.tapjoy), which no registry here serves.
package com.tapjoy;

public class Tapjoy {
    /** The stand-in shows no ads, so there is nothing to apply the consent to. */
    public static void setUserConsent(String value) {
    }
}
