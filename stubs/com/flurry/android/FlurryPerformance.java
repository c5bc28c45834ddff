// Stand-in for the Flurry analytics SDK (not served here): FlurryPerformance's metric flags.
package com.flurry.android;

public class FlurryPerformance {
    public static final int ALL = 3;
}
