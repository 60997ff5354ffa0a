/*
 * Stores one message record as a Realm object: identifiers _id, uid, otherId and linkId, the
 * strings msgs and trans, an optional Gift, and the long values ts, updatedAt and removedAt. As in
 * Gift, every public getter and setter hands off to its realmGet$ or realmSet$ counterpart.
 * MessageDto.fromMessage reads the getters to build a detached copy, and MessageDto.toRealmObject
 * fills a new Message through the setters.
 */
package vixr.bermuda.chat.model;

import app.chat.realm.MessageRealmInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Message extends RealmObject implements MessageRealmInterface  {
    private String _id;
    private String uid;
    private String otherId;
    private String linkId;
    private String msgs;
    private String trans;
    /**
     * Held as a reference to a Gift object rather than as copied fields; it stays null when
     * MessageDto.toRealmObject converts a DTO that has no gift.
     */
    private Gift gift;
    /**
     * ts and updatedAt are primitive longs and read as 0 when never set, while removedAt below is
     * a boxed Long whose null stays distinct from 0.
     */
    private long ts;
    private long updatedAt;
    private Long removedAt;

    public Message(){
        // Runs only when this instance is also a RealmObjectProxy.
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy) this).injectObjectContext();
        }
    }


    public Gift getGift() {
        return realmGet$gift();
    }

    public String getLinkId() {
        return realmGet$linkId();
    }

    public String getMsgs() {
        return realmGet$msgs();
    }

    public String getOtherId() {
        return realmGet$otherId();
    }

    /**
     * Returns null when removedAt was never set; a caller assigning it to a long unboxes it and
     * throws NullPointerException.
     */
    public Long getRemovedAt() {
        return realmGet$removedAt();
    }

    public String getTrans() {
        return realmGet$trans();
    }

    public long getTs() {
        return realmGet$ts();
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

    public void setGift(Gift gift) {
        realmSet$gift(gift);
    }

    public void setLinkId(String linkId) {
        realmSet$linkId(linkId);
    }

    public void setMsgs(String msgs) {
        realmSet$msgs(msgs);
    }

    public void setOtherId(String otherId) {
        realmSet$otherId(otherId);
    }

    public void setRemovedAt(Long removedAt) {
        realmSet$removedAt(removedAt);
    }

    public void setTrans(String trans) {
        realmSet$trans(trans);
    }

    public void setTs(long ts) {
        realmSet$ts(ts);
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
     * The realmGet$ and realmSet$ methods below are the only code that reads or writes the fields
     * directly; the getters and setters above add nothing, so any change to how a value is read or
     * stored belongs here.
     */
    @Override
    public String realmGet$_id() {
        return _id;
    }

    @Override
    public Gift realmGet$gift() {
        return gift;
    }

    @Override
    public String realmGet$linkId() {
        return linkId;
    }

    @Override
    public String realmGet$msgs() {
        return msgs;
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
    public String realmGet$trans() {
        return trans;
    }

    @Override
    public long realmGet$ts() {
        return ts;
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

    public void realmSet$gift(Gift gift) {
        this.gift =gift;
    }

    public void realmSet$linkId(String linkId) {
        this.linkId = linkId;
    }

    public void realmSet$msgs(String msgs) {
        this.msgs = msgs;
    }

    public void realmSet$otherId(String otherId) {
        this.otherId = otherId;
    }

    public void realmSet$removedAt(Long removedAt) {
        this.removedAt = removedAt;
    }

    public void realmSet$trans(String trans) {
        this.trans = trans;
    }

    public void realmSet$ts(long ts) {
        this.ts = ts;
    }

    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    public void realmSet$updatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
