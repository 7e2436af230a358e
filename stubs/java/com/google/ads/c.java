/*
 * Stand-in for com.google.ads.c, the ad request of the legacy AdMob SDK (ProGuard-renamed). Plain.
 */
package com.google.ads;

public class c {
}
