// Stand-in for Play services' GoogleSignInResult, under the names the app calls.
package d.f.b.d.d.a.d;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import d.f.b.d.g.l.k_2;

public class c_2 implements k_2 {
    public final Status b;
    public final GoogleSignInAccount c;

    public c_2(GoogleSignInAccount account, Status status) {
        this.c = account;
        this.b = status;
    }
}
