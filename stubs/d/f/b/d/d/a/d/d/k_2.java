// Stand-in for Play services' silent sign-in call. No account server is reached: it answers with
// the saved account while that is unexpired, else SIGN_IN_REQUIRED.
package d.f.b.d.d.a.d.d;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;

import d.f.b.d.d.a.d.c_2;
import d.f.b.d.g.l.n.d_2;

public class k_2 extends d_2<c_2> {
    public final Context context;
    public final GoogleSignInOptions options;

    public k_2(d.f.b.d.g.l.d_2 client, Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public void execute(d.f.b.d.g.l.d_2 client) {
        GoogleSignInAccount account = p.b(context).b;
        if (account != null && System.currentTimeMillis() / 1000L < account.i) {
            a(new c_2(account, Status.f));
        } else {
            a(new c_2(null, new Status(Status.SIGN_IN_REQUIRED)));
        }
    }
}
