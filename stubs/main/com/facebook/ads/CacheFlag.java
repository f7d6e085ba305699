/*
 * Stand-in for the ad service's SDK: what a load may cache.
 */
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
