/*
 * Stand-in for com.google.ads.b, the ad listener of the legacy AdMob SDK (ProGuard-renamed). Plain.
 */
package com.google.ads;

public interface b {
}
