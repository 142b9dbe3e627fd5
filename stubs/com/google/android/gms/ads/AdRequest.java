// Stand-in for the mobile ads SDK's AdRequest and its builder.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String id) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
