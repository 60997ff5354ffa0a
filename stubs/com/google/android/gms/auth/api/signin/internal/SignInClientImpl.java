// Stand-in for Play services' sign-in client: the options it was built with.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class SignInClientImpl {
    public final GoogleSignInOptions signInOptions;

    public SignInClientImpl(GoogleSignInOptions options) {
        this.signInOptions = options;
    }
}
