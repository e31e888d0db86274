// Stand-in for the StartApp SDK (com.startapp.android.publish.adsCommon), which no registry here serves.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
