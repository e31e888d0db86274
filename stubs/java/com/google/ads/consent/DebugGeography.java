// Stand-in for Google's consent SDK (com.google.ads.consent), which no registry here serves.
package com.google.ads.consent;

/** The SDK's test setting for the device's location, since nothing here can tell it. */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA
}
