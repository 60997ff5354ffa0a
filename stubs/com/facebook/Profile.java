// Stand-in for the Facebook SDK's Profile, under the names the app calls.
package com.facebook;

public class Profile {
    public static Profile current;

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
