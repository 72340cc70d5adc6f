/*
 * Stand-in for the ad SDK's Ad type (the real SDK is not served by any registry). It shows no
 * ad and makes no network call.
 */
package com.google.ads;

public interface Ad {
}
