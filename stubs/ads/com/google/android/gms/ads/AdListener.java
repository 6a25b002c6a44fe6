// Stand-in for the ad service's SDK, which Maven does not serve: never called, as no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
