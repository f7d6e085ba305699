/*
 * Stand-in for the ad service's SDK: the error a load answers with. The stand-in always
 * answers no fill.
 */
package com.facebook.ads;

/**
 * Holds only a message; the SDK's AdError also carries a numeric error code.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
