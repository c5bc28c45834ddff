// Stand-in for the Flurry analytics SDK (not served here): FlurryPerformance, under the name the app's code uses.
package com.flurry.android;

public class f_2 {
    /** FlurryPerformance.ALL */
    public static final int d = 3;
}
