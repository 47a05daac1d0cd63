package com.google.android.gms.ads;

/**
 * Stand-in for the ad sizes (the ad service is not served here).
 */
public final class AdSize {

	public static final AdSize BANNER = new AdSize();
}
