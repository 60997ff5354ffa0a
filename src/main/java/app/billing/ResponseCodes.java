/*
 * Maps a billing response code to "code:text", where each code is its own index into TEXTS.
 */
package app.billing;

/**
 * The texts of Play billing's response codes.
 */
public class ResponseCodes {
    static final String[] TEXTS = {"0:OK", "1:User Canceled", "2:Service Unavailable", "3:Billing Unavailable",
            "4:Item unavailable", "5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned"};

    public static String describe(int responseCode) {
        // Codes outside 0..8 fall back, e.g. -1 gives "-1:Unknown" and 12 gives "12:Unknown".
        if (responseCode >= 0 && responseCode < TEXTS.length) {
            return TEXTS[responseCode];
        }
        return responseCode + ":Unknown";
    }
}
