/*
 * Stand-in for the ad service's SDK: its start-up call. The stand-in has no network to start.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
