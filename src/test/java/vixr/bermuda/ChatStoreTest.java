/*
 * Tests of chat storage in Realm through the bridge. chatSaved starts the page with free space
 * registered, saves room r1 (removedAt 50), message m1 (updatedAt 40), message m2 (updatedAt 60)
 * and a mute setting. Each test then calls a bridge method and reads Realm back through queries on
 * the default instance, with no waiting, so these bridge calls are expected to finish before they
 * return.
 */
package vixr.bermuda;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import app.chat.realm.RoomSettingRealmProxy;
import io.realm.Realm;
import io.realm.RealmQuery;
import vixr.bermuda.chat.model.Message;
import vixr.bermuda.chat.model.MessageDto;
import vixr.bermuda.chat.model.Room;
import vixr.bermuda.chat.model.RoomSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest extends AppTestBase {

    // the page saves a room, removed at 50, with a message before and one after, and a setting
    void chatSaved() {
        pageStarted();
        // With 50,000 free blocks there is room for the saves; runningOutOfSpaceIsToldOnce lowers
        // this later.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        bridge.saveRooms("[{\"_id\":\"r1\",\"uid\":\"u1\",\"otherId\":\"u2\",\"lastmsg\":\"hi\",\"ts\":5,\"updatedAt\":100,\"removedAt\":50}]");
        bridge.saveMessages("[{\"_id\":\"m1\",\"uid\":\"u1\",\"otherId\":\"u2\",\"msgs\":\"old\",\"ts\":1,\"updatedAt\":40,"
                + "\"gift\":{\"gid\":\"g1\",\"count\":2,\"price\":10,\"currency\":\"USD\",\"opened\":false}},"
                + "{\"_id\":\"m2\",\"uid\":\"u1\",\"otherId\":\"u2\",\"msgs\":\"new\",\"ts\":2,\"updatedAt\":60}]");
        bridge.setRoomSetting("u1", "u2", "mute", "true");
    }

    static <E> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(Realm.getDefaultInstance(), type);
    }

    static Message message(String id) {
        return where(Message.class).equalTo("_id", id).findFirst();
    }

    @Test
    public void roomsAndMessagesAreStoredAndReadBack() {
        chatSaved();
        Room room = where(Room.class).equalTo("uid", "u1").equalTo("otherId", "u2").findFirst();
        assertEquals("hi", room.getLastmsg());
        assertEquals(100, room.getUpdatedAt());
        // Reading through MessageDto checks the nested gift as well as the text.
        MessageDto stored = MessageDto.fromMessage(message("m1"));
        assertEquals("old", stored.getMsgs());
        assertEquals("g1", stored.getGift().getGid());
        assertEquals(2, stored.getGift().getCount());
    }

    @Test
    public void aMessageIsDeleted() {
        chatSaved();
        bridge.deleteMessage("m1");
        assertNull(message("m1"));
        assertEquals("new", message("m2").getMsgs());
    }

    @Test
    public void aDeletedRoomTakesItsOlderMessagesAndItsSettings() {
        chatSaved();
        // Only m1 goes, because its updatedAt of 40 is before the room's removedAt of 50; m2 at 60
        // stays, while the room's settings go.
        bridge.deleteRoom("u1", "u2");
        assertNull(where(Room.class).equalTo("uid", "u1").findFirst());
        assertNull(message("m1"));
        assertEquals("new", message("m2").getMsgs());
        assertNull(where(RoomSetting.class).equalTo("uid", "u1").findFirst());
    }

    @Test
    public void messagesUpToATimeAreDeleted() {
        chatSaved();
        // The bound is inclusive: m2 at exactly 60 is deleted too.
        bridge.deleteMessagesUpTo("u1", "u2", 60);
        assertNull(message("m1"));
        assertNull(message("m2"));
    }

    @Test
    public void aRoomSettingIsSetUpdatedAndWrittenThroughItsProxy() {
        chatSaved();
        bridge.setRoomSetting("u1", "u2", "mute", "false");
        // The id is built from uid, otherId and key, so setting the same key again updates the one
        // record.
        assertEquals(1, where(RoomSetting.class).equalTo("uid", "u1").findAll().size());
        RoomSetting setting = where(RoomSetting.class).equalTo("_id", "u1_u2_mute").findFirst();
        assertTrue(setting instanceof RoomSettingRealmProxy);
        assertEquals("false", setting.getJsonValue());
        // Realm writes must run inside a transaction.
        Realm.getDefaultInstance().executeTransaction(realm -> setting.setJsonValue("{\"until\":9}"));
        assertEquals("{\"until\":9}", where(RoomSetting.class).equalTo("key", "mute").findFirst().getJsonValue());
    }

    @Test
    public void theRemovalTimeOfARoomOrMinusOne() {
        chatSaved();
        assertEquals(50, bridge.getRoomRemovedAt("u1", "u2"));
        // A room that doesn't exist answers -1.
        assertEquals(-1, bridge.getRoomRemovedAt("u1", "nobody"));
    }

    @Test
    public void runningOutOfSpaceIsToldOnce() {
        chatSaved();
        // Only 10 of 100 blocks are left free, too few for the next saves.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        bridge.saveRooms("[{\"_id\":\"r2\",\"uid\":\"u1\",\"otherId\":\"u3\"}]");
        bridge.saveRooms("[{\"_id\":\"r3\",\"uid\":\"u1\",\"otherId\":\"u4\"}]");
        idle();
        // The two failing saves bring a single notice to the page, and r2 isn't stored.
        assertEquals(1, scripts.stream().filter(s -> s.equals("javascript:AndroidHandler.OnOutOfStorageSpace()")).count());
        assertNull(where(Room.class).equalTo("_id", "r2").findFirst());
    }
}
