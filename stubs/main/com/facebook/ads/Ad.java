/*
 * Stand-in for the ad service's SDK (com.facebook.ads), which no registry here serves: an ad
 * unit as the listeners see it. No ad is ever fetched or shown.
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
