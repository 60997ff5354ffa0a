// Stand-in for Play services' Auth: the sign-in API and its client key.
package d.f.b.d.d.a;

public class a_2 {
    // GOOGLE_SIGN_IN_API
    public static final Object e = "Auth.GOOGLE_SIGN_IN_API";
    // the client key of that API
    public static final Object b = "Auth.CLIENT_KEY";
}
