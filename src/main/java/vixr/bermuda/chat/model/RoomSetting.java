/*
 * Stores one string value jsonValue for each uid, otherId and key as a Realm object, identified by
 * an _id built from those three values. The four-argument constructor computes _id through makeId
 * and sets the other fields, while the no-argument constructor leaves them all null. Reads and
 * writes go through the realmGet$ and realmSet$ methods, as in the other model classes.
 */
package vixr.bermuda.chat.model;

import app.chat.realm.RoomSettingRealmInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class RoomSetting  extends RealmObject implements RoomSettingRealmInterface {
    private String _id; // built by makeId from uid, otherId and key
    private String uid;
    private String otherId;
    private String key;
    private String jsonValue;

    /**
     * Joins the three parts with underscores, so makeId("u1", "o2", "theme") gives "u1_o2_theme";
     * string concatenation turns a null part into the text "null".
     */
    public static String makeId(String uid, String otherId, String key) {
        return uid +"_"+otherId+"_"+key;
    }


    public String getJsonValue() {
        return realmGet$jsonValue();
    }

    public String getKey() {
        return realmGet$key();
    }

    public String getOtherId() {
        return realmGet$otherId();
    }

    public String getUid() {
        return realmGet$uid();
    }

    public String get_id() {
        return realmGet$_id();
    }

    public void setJsonValue(String jsonValue) {
        realmSet$jsonValue(jsonValue);
    }

    public void setKey(String key) {
         realmSet$key(key);
    }

    public void setOtherId(String otherId) {
        realmSet$otherId(otherId);
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public void set_id(String _id) {
        realmSet$_id(_id);
    }

    /**
     * The name argument is stored as key and also goes into makeId, so _id is fixed when the
     * object is built; later calls to setUid, setOtherId or setKey do not recompute it.
     */
    public RoomSetting(String uid, String otherId, String name, String json) {
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy) this).injectObjectContext();
        }
        realmSet$_id(makeId(uid, otherId, name));
        realmSet$uid(uid);
        realmSet$otherId(otherId);
        realmSet$key( name) ;
        realmSet$jsonValue(json) ;
    }

    public RoomSetting() {
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy) this).injectObjectContext();
        }
    }


    @Override
    public String realmGet$_id() {
        return _id;
    }

    @Override
    public String realmGet$jsonValue() {
        return jsonValue;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$otherId() {
        return otherId;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    public void realmSet$_id(String _id) {
        this._id = _id;
    }

    public void realmSet$jsonValue(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public void realmSet$key(String key) {
     this.key =key;
    }

    public void realmSet$otherId(String otherId) {
        this.otherId = otherId;
    }

    public void realmSet$uid(String uid) {
        this.uid = uid;
    }
}
