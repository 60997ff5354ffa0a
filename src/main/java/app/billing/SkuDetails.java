/*
 * Keeps a product's raw JSON and takes its productId from that JSON. The productId is "" when the
 * key is missing, and invalid JSON throws JSONException.
 */
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
    public String productId;
    public String json;
    
    public SkuDetails(final String itemType, final String json) throws JSONException {
        this.json = json;
        final JSONObject jsonObject = new JSONObject(this.json);
        this.productId = jsonObject.optString("productId");
    }
    
    @Override
    public String toString() {
        return "SkuDetails:" + this.json;
    }
}
