// Stand-in for the Facebook SDK's FacebookRequestError, under the names the app calls.
package d.c;

public class m_2 {
    public final int errorCode;
    public final String errorMessage;

    public m_2(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    // getErrorMessage
    public String a() {
        return errorMessage;
    }
}
