/*
 * Stores one room record as a Realm object: identifiers _id, uid and otherId, the lastmsg and
 * lastmsgId pair, and the long values ts, tsreceived, tsread, tsmyread, updatedAt and removedAt.
 * Every public getter and setter hands off to the realmGet$ or realmSet$ method for the same
 * field, and only those methods read or write the fields, so a subclass overriding them changes
 * where all access goes. RoomDto.fromRoom reads these getters to make a detached copy, and
 * RoomDto.toRealmObject fills a new Room through the setters.
 */
package vixr.bermuda.chat.model;

import app.chat.realm.RoomProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Room extends RealmObject implements RoomProxyInterface {

    private String _id;
    private String uid;
    private String otherId;
    private String lastmsg;
    private String lastmsgId;
    private long ts;
    /**
     * tsreceived, tsread, tsmyread and removedAt are boxed Longs that start as null, while ts and
     * updatedAt are primitive and start at 0; the boxed ones can stay unset, but a null from their
     * getters throws NullPointerException when unboxed to long.
     */
    private Long tsreceived;
    private Long tsread;
    private Long tsmyread;
    private long updatedAt;
    private Long removedAt;

    public Room(){
        // Runs only when this instance is also a RealmObjectProxy.
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy) this).injectObjectContext();
        }
    }


    public String getLastmsg() {
        return realmGet$lastmsg();
    }

    public String getLastmsgId() {
        return realmGet$lastmsgId();
    }

    public String getOtherId() {
        return realmGet$otherId();
    }

    public Long getRemovedAt() {
        return realmGet$removedAt();
    }

    public long getTs() {
        return realmGet$ts();
    }

    public Long getTsmyread() {
        return realmGet$tsmyread();
    }

    public Long getTsread() {
        return realmGet$tsread();
    }

    public Long getTsreceived() {
        return realmGet$tsreceived();
    }

    public String getUid() {
        return realmGet$uid();
    }

    public long getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public String get_id() {
        return realmGet$_id();
    }

    /**
     * lastmsg and lastmsgId are set separately, and nothing in this class ties one to the other,
     * so a caller changing one has to update the other itself.
     */
    public void setLastmsg(String lastmsg) {
        realmSet$lastmsg(lastmsg);
    }

    public void setLastmsgId(String lastmsgId) {
        realmSet$lastmsgId(lastmsgId);
    }

    public void setOtherId(String otherId) {
        realmSet$otherId( otherId);
    }

    public void setRemovedAt(Long removedAt) {
        realmSet$removedAt( removedAt);
    }

    public void setTs(long ts) {
        realmSet$ts(ts);
    }

    public void setTsmyread(Long tsmyread) {
        realmSet$tsmyread(tsmyread);
    }

    public void setTsread(Long tsread) {
        realmSet$tsread( tsread);
    }

    public void setTsreceived(Long tsreceived) {
        realmSet$tsreceived(tsreceived);
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public void setUpdatedAt(long updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public void set_id(String _id) {
        realmSet$_id(_id);
    }


    /**
     * These accessors implement RoomProxyInterface and are the only code that reads or writes the
     * fields; the getters and setters above do no checks, so null, 0 and negative values are all
     * stored as given.
     */
    @Override
    public String realmGet$_id() {
        return _id;
    }

    @Override
    public String realmGet$lastmsg() {
        return lastmsg;
    }

    @Override
    public String realmGet$lastmsgId() {
        return lastmsgId;
    }

    @Override
    public String realmGet$otherId() {
        return otherId;
    }

    @Override
    public Long realmGet$removedAt() {
        return removedAt;
    }

    @Override
    public long realmGet$ts() {
        return ts;
    }

    @Override
    public Long realmGet$tsmyread() {
        return tsmyread;
    }

    @Override
    public Long realmGet$tsread() {
        return tsread;
    }

    @Override
    public Long realmGet$tsreceived() {
        return tsreceived;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public long realmGet$updatedAt() {
        return updatedAt;
    }

    public void realmSet$_id(String _id) {
            this._id = _id;
    }

    public void realmSet$lastmsg(String lastmsg) {
        this.lastmsg = lastmsg;
    }

    public void realmSet$lastmsgId(String lastmsgId) {
            this.lastmsgId = lastmsgId ;
    }

    public void realmSet$otherId(String otherId) {
        this.otherId = otherId;
    }

    public void realmSet$removedAt(Long removedAt) {
        this.removedAt = removedAt;
    }

    public void realmSet$ts(long ts) {
            this.ts  = ts ;
    }

    public void realmSet$tsmyread(Long tsmyread) {
        this.tsmyread = tsmyread;
    }

    public void realmSet$tsread(Long tsread) {
            this.tsread = tsread ;
    }

    public void realmSet$tsreceived(Long tsreceived) {
            this.tsreceived = tsreceived ;
    }

    public void realmSet$uid(String uid) {
            this.uid = uid ;
    }

    public void realmSet$updatedAt(long updatedAt) {
        this.updatedAt = updatedAt ;
    }


}
