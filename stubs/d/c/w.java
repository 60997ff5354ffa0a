// Stand-in for the Facebook SDK's GraphResponse: the answer's JSON object, or its error.
package d.c;

import org.json.JSONObject;

public class w {
    public final JSONObject jsonObject;
    public final m_2 error;

    public w(JSONObject jsonObject, m_2 error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public m_2 getError() {
        return error;
    }
}
