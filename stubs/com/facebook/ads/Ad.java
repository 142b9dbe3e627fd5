// Stand-in for the ad network SDK's Ad: the type passed back to ad listeners.
package com.facebook.ads;

public interface Ad {
}
