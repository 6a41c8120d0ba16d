/*
 * This stub's builder takes no options, unlike the SDK's AdRequest.Builder, which can add keywords
 * and a content URL.
 */
package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's ad request. The stand-in's answers do not depend on it. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
