// Stand-in for the Facebook SDK's LoginResult.
package d.c.m0;

import social.facebook.a_2;

public class LoginResult {
    public final a_2 accessToken;

    public LoginResult(a_2 accessToken) {
        this.accessToken = accessToken;
    }

    public a_2 getAccessToken() {
        return accessToken;
    }
}
