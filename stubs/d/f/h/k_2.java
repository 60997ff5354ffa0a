// Stand-in for Gson under the short name the app calls: hands on to Gson.
package d.f.h;

import com.google.gson.Gson;

public class k_2 {
    public final Gson gson = new Gson();

    // fromJson
    public <T> T b(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
