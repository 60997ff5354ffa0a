/*
 * Parses one purchase from its JSON text and keeps the raw JSON and the signature next to the
 * parsed fields. The constructor throws JSONException when purchaseData is not a JSON object. A
 * missing field becomes "" for strings and 0 for purchaseState.
 */
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo
{
    public String orderId;
    public String productId;
    public String developerPayload;
    public String purchaseToken;
    public String itemType;
    public String purchaseData;
    public String signature;
    public int purchaseState;
    
    public PurchaseInfo(final String itemType, final String purchaseData, final String signature) throws JSONException {
        this.itemType = itemType;
        this.purchaseData = purchaseData;
        final JSONObject jsonObject = new JSONObject(this.purchaseData);
        this.orderId = jsonObject.optString("orderId");
        this.productId = jsonObject.optString("productId");
        this.purchaseState = jsonObject.optInt("purchaseState");
        this.developerPayload = jsonObject.optString("developerPayload");
        // Takes "token" when that key is present and falls back to "purchaseToken". When neither
        // key exists, the token is "".
        this.purchaseToken = jsonObject.optString("token", jsonObject.optString("purchaseToken"));
        this.signature = signature;
    }
    
    @Override
    public String toString() {
        return "PurchaseInfo(type:" + this.itemType + "):" + this.purchaseData;
    }
}
