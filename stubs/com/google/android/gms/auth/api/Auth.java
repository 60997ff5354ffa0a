// Stand-in for Play services' Auth: the sign-in API and its client key.
package com.google.android.gms.auth.api;

public class Auth {
    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    // the client key of that API
    public static final Object SIGN_IN_CLIENT_KEY = "Auth.CLIENT_KEY";
}
