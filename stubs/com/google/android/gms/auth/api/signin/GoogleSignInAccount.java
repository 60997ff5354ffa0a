// Stand-in for Play services' GoogleSignInAccount, under the names the app calls.
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only id, email, ID token and expiry, unlike Play services' account, which also carries
 * display names, photo, granted scopes and a server auth code.
 */
public class GoogleSignInAccount implements Parcelable {
    public final String id;
    public final String email;
    public final String idToken;
    // expiry, epoch seconds
    public final long expirationTimeSecs;

    public GoogleSignInAccount(String id, String email, String idToken, long expirationTimeSecs) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
        this.expirationTimeSecs = expirationTimeSecs;
    }

    public String getIdToken() {
        return idToken;
    }

    public String toJson() throws JSONException {
        return new JSONObject().put("id", id).put("email", email).put("idToken", idToken).put("expires", expirationTimeSecs).toString();
    }

    public static GoogleSignInAccount fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new GoogleSignInAccount(o.optString("id", null), o.optString("email", null),
                o.optString("idToken", null), o.getLong("expires"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(idToken);
        dest.writeLong(expirationTimeSecs);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel source) {
            return new GoogleSignInAccount(source.readString(), source.readString(), source.readString(), source.readLong());
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
