// Stand-in for the ad network SDK's AdError: why an ad did not load.
package com.facebook.ads;

public class AdError {
    private final String msg;

    public AdError(String msg) { this.msg = msg; }

    @Override
    public String toString() { return msg; }
}
