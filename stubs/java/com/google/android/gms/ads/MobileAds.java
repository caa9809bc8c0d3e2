// Stand-in for Google's Mobile Ads SDK (not served here): initialisation does nothing, no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
