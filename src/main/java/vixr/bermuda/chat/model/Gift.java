/*
 * Holds one gift record as a Realm object with five fields: gid, opened, count, price and
 * currency. Each public getter and setter hands off to the matching realmGet$ or realmSet$ method,
 * and only those methods touch the fields, so a subclass overriding them redirects every read and
 * write. GiftDto copies these values in both directions, and Message refers to a Gift through its
 * gift field.
 */
package vixr.bermuda.chat.model;

import app.chat.realm.GiftRealmInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Gift  extends RealmObject implements GiftRealmInterface  {
    private String gid;
    /**
     * Boxed Boolean, so opened can be null; getOpened returns it as is, and a caller unboxing it
     * to boolean gets a NullPointerException when it was never set.
     */
    private Boolean opened;
    /**
     * count and price are primitive ints that start at 0 on a new instance, while the object
     * fields start as null.
     */
    private int count;
    private int price;
    private String currency;


    public Gift(){
        // Runs only when this instance is also a RealmObjectProxy. A plain Gift skips it.
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy) this).injectObjectContext();

        }
    }

    public int getCount() {
        return realmGet$count();
    }

    public String getCurrency() {
        return realmGet$currency();
    }

    public String getGid() {
        return realmGet$gid();
    }

    public Boolean getOpened() {
        return realmGet$opened();
    }

    public int getPrice() {
        return realmGet$price();
    }

    public void setCount(int count) {
        realmSet$count(count);
    }

    public void setCurrency(String currency) {
        realmSet$currency(currency);
    }

    public void setGid(String gid) {
        realmSet$gid(gid);
    }

    public void setOpened(Boolean opened) {
        realmSet$opened(opened);
    }

    public void setPrice(int price) {
        realmSet$price(price);
    }

    @Override
    public int realmGet$count() {
        return count;
    }

    @Override
    public String realmGet$currency() {
        return currency;
    }

    @Override
    public String realmGet$gid() {
        return gid;
    }

    @Override
    public Boolean realmGet$opened() {
        return opened;
    }

    @Override
    public int realmGet$price() {
        return price;
    }

    public void realmSet$count(int count) {
        this.count = count;
    }

    public void realmSet$currency(String currency) {
        this.currency = currency;
    }

    public void realmSet$gid(String gid) {
        this.gid = gid;
    }

    public void realmSet$opened(Boolean opened) {
        this.opened = opened;
    }

    public void realmSet$price(int price) {
        this.price = price;
    }
}
