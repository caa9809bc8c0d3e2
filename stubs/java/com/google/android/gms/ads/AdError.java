// Stand-in for Google's Mobile Ads SDK (not served here): an ad error.
package com.google.android.gms.ads;

public class AdError {
}
