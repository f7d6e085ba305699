/*
 * Stand-in for the ad service's SDK: its settings. With no ad process here there is nothing to
 * set.
 */
package com.facebook.ads;

public class AdSettings {
    public enum MultiprocessSupportMode { MULTIPROCESS_SUPPORT_MODE_OFF }

    public static void setMultiprocessSupportMode(MultiprocessSupportMode mode) {
    }
}
