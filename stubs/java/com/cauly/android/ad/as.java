/*
 * Stand-in for com.cauly.android.ad.as, the ad listener of the Cauly ad SDK (ProGuard-renamed). Plain.
 */
package com.cauly.android.ad;

public interface as {
}
