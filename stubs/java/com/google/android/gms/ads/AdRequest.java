// Stand-in for the AdMob SDK (com.google.android.gms.ads), which no registry here serves: no network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/** The stand-in's ads are the same for any request, so a request keeps nothing of what it was given. */
public class AdRequest {
    private AdRequest() {
    }

    /**
     * Answers a load later on the main looper, as the SDK does (the app may set its listener after loadAd):
     * loaded when the device has a connected network then, else failed with the network-error code 2.
     */
    static void deliver(Context context, Supplier<AdListener> listenerNow, Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            boolean online = info != null && info.isConnected();
            if (online) {
                onLoaded.run();
            }
            AdListener listener = listenerNow.get();
            if (listener != null) {
                if (online) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(2);
                }
            }
        });
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
