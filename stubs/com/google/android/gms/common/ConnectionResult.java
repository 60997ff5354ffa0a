// Stand-in for Play services' ConnectionResult, under the names the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    // the name of a status code
    public static String getStatusString(int code) {
        switch (code) {
            case 0: return "SUCCESS";
            case 1: return "SERVICE_MISSING";
            case 2: return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3: return "SERVICE_DISABLED";
            case 9: return "SERVICE_INVALID";
            default: return "UNKNOWN_ERROR_CODE(" + code + ")";
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + getStatusString(errorCode) + "}";
    }
}
