package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform's consent request. The stand-in's answers do not depend
 * on it, so it keeps nothing.
 */
public class ConsentRequestParameters {
    public static class Builder {
        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
