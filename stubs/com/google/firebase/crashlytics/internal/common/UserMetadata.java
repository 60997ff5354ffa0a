// Stand-in for Crashlytics' user metadata, under the names the app calls.
package com.google.firebase.crashlytics.internal.common;

public class UserMetadata {
    public String userId;

    // trimmed, at most 1024 characters
    public static String sanitizeAttribute(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.length() > 1024 ? trimmed.substring(0, 1024) : trimmed;
    }
}
