// Stand-in for the Facebook SDK's FacebookException.
package d.c;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
