/*
 * Holds billing product details and purchase records in two HashMaps keyed by strings, both
 * starting empty.
 */
package app.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
    public Map<String, SkuDetails> skuDetails;
    public Map<String, PurchaseInfo> purchases;
    
    public Inventory() {
        this.skuDetails = new HashMap<String, SkuDetails>();
        this.purchases = new HashMap<String, PurchaseInfo>();
    }
}
