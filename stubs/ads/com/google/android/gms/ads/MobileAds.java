// Stand-in for the ad service's SDK, which Maven does not serve: no ad service runs here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
