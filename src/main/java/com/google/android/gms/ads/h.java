/*
 * Holds an attribute id array and three index constants for positions 0 to 2 in it.
 */
package com.google.android.gms.ads;

public final class h {
    public static final int AdsAttrs_adSize = 0;
    public static final int AdsAttrs_adSizes = 1;
    public static final int AdsAttrs_adUnitId = 2;
    public static final int[] AdsAttrs = new int[]{2130903040, 2130903041, 2130903042};
}
