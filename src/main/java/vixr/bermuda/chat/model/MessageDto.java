/*
 * Detached copy of a Message, used to move message data between JSON text, this plain object and a
 * new Message for storage. createAllFromJson parses a JSON array with Gson, toRealmObjects turns
 * each element into a Message through toRealmObject, and fromMessage copies a stored Message back.
 * The gift field holds a GiftDto, converted through GiftDto.fromGift and GiftDto.toRealmObject.
 */
package vixr.bermuda.chat.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public  class MessageDto {
    /**
     * Gson fills these private fields by matching JSON keys to field names, so renaming a field
     * such as _id or msgs changes the key the parser reads.
     */
    private String _id;
    private String uid;
    private String otherId;
    private String linkId;
    private String msgs;
    private String trans;
    private GiftDto gift;
    private long ts;
    private long updatedAt;
    private Long removedAt;


    /**
     * Null input throws NullPointerException with the text "jsonMessages is null", and text that
     * is not a JSON array of objects makes Gson throw. A null or zero-length result gives the
     * immutable Collections.emptyList(), while a non-empty one is copied into a mutable ArrayList,
     * so callers can't count on adding to the list.
     */
    public static List<MessageDto> createAllFromJson(String jsonMessages) {
        Gson jsonParser = new Gson();
        Objects.requireNonNull(jsonMessages, "jsonMessages is null");

        MessageDto[] messageDtos = jsonParser.fromJson(jsonMessages, MessageDto[].class);

        if(messageDtos != null && messageDtos.length > 0) {
            return new ArrayList<>(Arrays.asList(messageDtos));
        }else{
            return Collections.emptyList();
        }
    }


    /**
     * Makes no null check on message and throws NullPointerException for null; a message with no
     * gift yields a null gift field, because GiftDto.fromGift returns null.
     */
    public static MessageDto fromMessage(Message message){
        MessageDto dto = new MessageDto();
        dto.set_id( message.get_id());
        dto.setGift(GiftDto.fromGift(message.getGift()));
        dto.setMsgs(message.getMsgs());
        dto.setTrans(message.getTrans());
        dto.setUid( message.getUid() );
        dto.setOtherId( message.getOtherId() );
        dto.setLinkId( message.getLinkId() );
        dto.setTs(message.getTs());
        dto.setUpdatedAt( message.getUpdatedAt() );
        dto.setRemovedAt(message.getRemovedAt());

        return dto;
    }

    /**
     * Keeps input order, one new Message per DTO; a null list or a null element throws
     * NullPointerException.
     */
    public static List<Message> toRealmObjects(List<MessageDto> messageDtos){
        ArrayList<Message> messages = new ArrayList<>();
        for(MessageDto dto :messageDtos){
            messages.add(dto.toRealmObject());
        }
        return messages ;
    }

    public GiftDto getGift() {
        return gift;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getMsgs() {
        return msgs;
    }

    public String getOtherId() {
        return otherId;
    }

    public Long getRemovedAt() {
        return removedAt;
    }

    public String getTrans() {
        return trans;
    }

    public long getTs() {
        return ts;
    }

    public String getUid() {
        return uid;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String get_id() {
        return _id;
    }

    public void setGift(GiftDto gift) {
        this.gift = gift;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public void setMsgs(String msgs) {
        this.msgs = msgs;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public void setRemovedAt(Long removedAt) {
        this.removedAt = removedAt;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Message toRealmObject() {
        Message message = new Message();
        message.set_id(_id);
        message.setUid( uid );
        message.setOtherId( otherId);
        message.setLinkId( linkId);
        message.setMsgs( msgs );
        message.setTrans( trans);
        // Skipped when gift is null, so the new Message keeps a null gift instead of getting an
        // empty Gift.
        if(gift != null) {
            message.setGift(gift.toRealmObject());
        }
        message.setTs( ts);
        message.setUpdatedAt( updatedAt );
        message.setRemovedAt( removedAt);
        return  message;
    }
}
