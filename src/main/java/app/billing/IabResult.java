/*
 * Pairs a billing response code with readable text. Code 0 counts as success, and any other code
 * counts as failure.
 */
package app.billing;

public class IabResult
{
    public int responseCode;
    public String message;

    public IabResult(final int responseCode, final String id) {
        this.responseCode = responseCode;

        // A null or blank id gives only the code's description. Otherwise the id comes first and
        // the description follows in parentheses.
        if (id == null || id.trim().length() == 0) {
            this.message = ResponseCodes.describe(responseCode);
        }
        else {
            this.message = id + " (response: " + ResponseCodes.describe(responseCode) + ")";
        }
    }

    public boolean isSuccess() {
        return this.responseCode == 0;
    }

    public boolean isFailure() {
        return !this.isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + this.message;
    }
}
