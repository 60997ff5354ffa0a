// Stand-in for the Facebook SDK's FacebookRequestError, under the names the app calls.
package com.facebook;

public class FacebookRequestError {
    public final int errorCode;
    public final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
