package com.google.firebase.platforminfo;

public final class KotlinDetector {

    // Returns the version string, or null when the class is not available at runtime.
    public static String detectVersion() {
        // NoClassDefFoundError is caught here so callers only need to handle a null result.
        try {
            // KotlinVersion prints as major.minor.patch, for example 1.8.0.
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
