// Stand-in for Play services' sign-in client: the options it was built with.
package d.f.b.d.d.a.d.d;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class SignInClientImpl {
    public final GoogleSignInOptions F;

    public SignInClientImpl(GoogleSignInOptions options) {
        this.F = options;
    }
}
