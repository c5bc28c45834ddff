// Stand-in for Google Mobile Ads (not served here): no ad is ever filled or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to set up: the stand-in has no ad service. */
    public static void initialize(Context context) {
    }
}
