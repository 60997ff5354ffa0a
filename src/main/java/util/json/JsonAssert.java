package util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compares two JSON objects and throws AssertionError at the first difference.
 */
public class JsonAssert {

    // every key of expected is equal in actual; actual may have more keys and arrays any order
    public static void assertEquals(JSONObject expected, JSONObject actual, ParseMode mode) throws JSONException {
        if (!matches(expected, actual)) {
            throw new AssertionError("Expected " + expected + " but got " + actual);
        }
    }

    static boolean matches(Object expected, Object actual) throws JSONException {
        if (expected instanceof JSONObject) {
            if (!(actual instanceof JSONObject)) {
                return false;
            }
            for (Iterator<String> keys = ((JSONObject) expected).keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!((JSONObject) actual).has(key) || !matches(((JSONObject) expected).get(key), ((JSONObject) actual).get(key))) {
                    return false;
                }
            }
            return true;
        }
        if (expected instanceof JSONArray) {
            if (!(actual instanceof JSONArray) || ((JSONArray) expected).length() != ((JSONArray) actual).length()) {
                return false;
            }
            List<Object> left = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) actual).length(); i++) {
                left.add(((JSONArray) actual).get(i));
            }
            for (int i = 0; i < ((JSONArray) expected).length(); i++) {
                boolean found = false;
                for (int j = 0; j < left.size() && !found; j++) {
                    if (matches(((JSONArray) expected).get(i), left.get(j))) {
                        left.remove(j);
                        found = true;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }
        if (expected instanceof Number && actual instanceof Number) {
            return ((Number) expected).doubleValue() == ((Number) actual).doubleValue();
        }
        return expected.equals(actual);
    }
}
