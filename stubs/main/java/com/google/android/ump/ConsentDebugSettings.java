package com.google.android.ump;

import android.content.Context;

/**
 * Stand-in for the User Messaging Platform's debug settings. The stand-in has no geography, so
 * they keep nothing.
 */
public class ConsentDebugSettings {
    /**
     * The real enum also offers DISABLED and NOT_EEA.
     */
    public enum DebugGeography { DEBUG_GEOGRAPHY_EEA }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setDebugGeography(DebugGeography geography) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
