/*
 * Stand-in for com.google.ads.f, the ad size of the legacy AdMob SDK (ProGuard-renamed). Plain.
 */
package com.google.ads;

public final class f {
	/** The banner size. */
	public static final f a = new f();
}
