/*
 * Detached copy of a Room, used to move room data between JSON text, this plain object and a new
 * Room for storage. createAllFromJson parses a JSON array with Gson, toRealmObjects converts each
 * element through toRealmObject, and fromRoom copies a stored Room back field by field. Its eleven
 * fields mirror Room one to one, so a field added to either class must be added to both copy
 * methods here.
 */
package vixr.bermuda.chat.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class RoomDto   {

    /**
     * Gson fills these private fields by matching JSON keys to field names, so a missing key
     * leaves a boxed field null and a primitive field such as ts or updatedAt at 0.
     */
    private String _id;
    private String uid;
    private String otherId;
    private String lastmsg;
    private String lastmsgId;
    private long ts;
    private Long tsreceived;
    private Long tsread;
    private Long tsmyread;
    private long updatedAt;
    private Long removedAt;

    /**
     * Null input throws NullPointerException with the text "jsonRooms is null", and text that is
     * not a JSON array of objects makes Gson throw. A null or empty result returns the immutable
     * Collections.emptyList(), and a non-empty one a mutable ArrayList copy, so only the latter
     * accepts add.
     */
    public static List<RoomDto> createAllFromJson(String jsonRooms) {

        Objects.requireNonNull(jsonRooms, "jsonRooms is null");

        RoomDto[] roomsDto = new Gson().fromJson(jsonRooms, RoomDto[].class);
        if(roomsDto != null && roomsDto.length > 0){
            return new ArrayList<>( Arrays.asList(roomsDto ));
        }else{
            return Collections.emptyList();
        }

    }

    /**
     * Calls every getter on room with no null check, so a null room throws NullPointerException;
     * boxed nulls such as tsread pass through unchanged.
     */
    public static RoomDto fromRoom(Room room) {
        RoomDto dto= new  RoomDto();
        dto.set_id( room.get_id());
        dto.setUid( room.getUid());
        dto.setOtherId( room.getOtherId());
        dto.setLastmsg( room.getLastmsg());
        dto.setLastmsgId( room.getLastmsgId());
        dto.setTs( room.getTs());
        dto.setTsreceived( room.getTsreceived());
        dto.setTsread( room.getTsread());
        dto.setTsmyread( room.getTsmyread());
        dto.setUpdatedAt( room.getUpdatedAt());
        dto.setRemovedAt( room.getRemovedAt());

        return dto;
    }

    /**
     * Keeps order, making one new Room per element; a null list or a null element throws
     * NullPointerException.
     */
    public static List<Room> toRealmObjects(List<RoomDto> roomsDto) {
        ArrayList<Room> rooms = new ArrayList<>();
        for(RoomDto dto : roomsDto){
            rooms.add( dto.toRealmObject());
        }
        return rooms  ;
    }






    public String getLastmsg() {
        return lastmsg;
    }

    public String getLastmsgId() {
        return lastmsgId;
    }

    public String getOtherId() {
        return otherId;
    }

    public Long getRemovedAt() {
        return removedAt;
    }

    public long getTs() {
        return ts;
    }

    public Long getTsmyread() {
        return tsmyread;
    }

    public Long getTsread() {
        return tsread;
    }

    public Long getTsreceived() {
        return tsreceived;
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

    public void setLastmsg(String lastmsg) {
            this.lastmsg = lastmsg ;
    }

    public void setLastmsgId(String lastmsgId) {
            this.lastmsgId =lastmsgId;
    }

    public void setOtherId(String otherId) {
            this.otherId = otherId ;
    }

    public void setRemovedAt(Long removedAt) {
        this.removedAt= removedAt ;
    }

    public void setTs(long ts) {
             this.ts = ts;
    }

    public void setTsmyread(Long tsmyread) {
            this.tsmyread = tsmyread ;
    }

    public void setTsread(Long tsread) {
            this.tsread = tsread;
    }

    public void setTsreceived(Long tsreceived) {
            this.tsreceived = tsreceived ;
    }

    public void setUid(String uid) {
            this.uid = uid;
    }

    public void setUpdatedAt(long updatedAt) {
            this.updatedAt = updatedAt ;
    }

    public void set_id(String _id) {
            this._id = _id;
    }


    public Room toRealmObject() {
        Room room = new Room();
        room.set_id(_id);
        room.setUid(uid );
        room.setOtherId(otherId);
        room.setLastmsg(lastmsg);
        room.setLastmsgId(lastmsgId);
        room.setTs(ts);
        room.setTsreceived(tsreceived);
        room.setTsread( tsread);
        room.setTsmyread( tsmyread);
        room.setUpdatedAt(updatedAt);
        room.setRemovedAt(removedAt);
        return room;
    }
}
