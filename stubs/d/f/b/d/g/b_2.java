// Stand-in for Play services' ConnectionResult, under the names the app calls.
package d.f.b.d.g;

public class b_2 {
    public final int errorCode;

    public b_2(int errorCode) {
        this.errorCode = errorCode;
    }

    // the name of a status code
    public static String P0(int code) {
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
        return "ConnectionResult{statusCode=" + P0(errorCode) + "}";
    }
}
