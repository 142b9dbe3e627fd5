// Stand-in for the ad network SDK's AdSettings.
package com.facebook.ads;

public class AdSettings {
    /** Test devices only matter when ads are served; none are. */
    public static void addTestDevice(String hash) {
    }
}
