/*
 * Holds the Realm queries that chat write transactions run: deleting messages by id, deleting a
 * room's messages up to a time, deleting a room, and reading a room's removal time. It also checks
 * free space and gives the web page a one-time out-of-storage notice. Each query method takes the
 * caller's Realm and checks that it is valid first. deleteRoom reads the room's removal time,
 * deletes the older messages through updateMessageTimestamp, and only then deletes the room.
 */
package app.realmstore;

import android.os.Environment;
import android.os.StatFs;

import app.chat.realm.RealmMarker;

import io.realm.OrderedRealmCollectionImpl;
import io.realm.Realm;
import io.realm.RealmFieldType;
import io.realm.RealmObjectSchema;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.internal.OsResults;
import io.realm.internal.OsSharedRealm;
import io.realm.internal.Table;
import io.realm.internal.TableQuery;
import io.realm.internal.core.DescriptorOrdering;
import io.realm.internal.fields.FieldDescriptor;

import java.io.File;
import java.util.regex.Pattern;

import app.call.WebViewHost;
import app.call.StorageBridge;

import vixr.bermuda.AndroidWebViewJavascriptInterface;
import vixr.bermuda.MainActivity;
import vixr.bermuda.chat.model.Message;
import vixr.bermuda.chat.model.Room;

public class RealmChatStore {
  /**
   * Set on the first notifyOutOfStorage call, even when there is no listener, and never cleared
   * here, so the page is told at most once per store.
   */
  public boolean outOfStorageNotified = false;
  /**
   * Must be an AndroidWebViewJavascriptInterface.OutOfStorageHandler, the type notifyOutOfStorage
   * casts it to.
   */
  public OutOfStorageListener outOfStorageListener = null;

  public interface OutOfStorageListener {
  }


  // finds the messages with the given id and deletes them
  public void deleteMessageById(Realm realm, String messageId) {
    realm.checkIfValid();
    DescriptorOrdering ordering = new DescriptorOrdering();
    RealmObjectSchema objectSchema;
    TableQuery query;
    if (!RealmMarker.class.isAssignableFrom(Message.class)) {
      objectSchema = null;
      query = null;
    } else {
      objectSchema = realm.schema.getSchemaForClass(Message.class);
      Table table = objectSchema.table;
      long nativeWhere = table.nativeWhere(table.nativeTableRefPtr);
      query = new TableQuery(table.context, table, nativeWhere);
    }
    realm.checkIfValid();
    FieldDescriptor fieldDescriptor = objectSchema.getColumnIndices("_id", RealmFieldType.STRING);
    long[] columnKeys = fieldDescriptor.getColumnKeys();
    long[] nativeTablePointers = fieldDescriptor.getNativeTablePointers();
    // Matches the string column _id exactly; the true passed here asks for a case-sensitive match.
    query.nativeEqual(query.nativePtr, columnKeys, nativeTablePointers, messageId, true);
    // Marks the query as changed, so validateQuery checks it again before the native results are
    // built.
    query.queryValidated = false;
    realm.checkIfValid();
    OsSharedRealm sharedRealm = realm.sharedRealm;
    query.validateQuery();
    long nativeResults = OsResults.nativeCreateResults(sharedRealm.getNativePtr(), query.nativePtr, ordering.nativePtr);
    OsResults osResults = new OsResults(sharedRealm, query.table, nativeResults);
    OrderedRealmCollectionImpl messages = new RealmResults<>(realm, osResults, Message.class);
    messages.realm.checkIfValid();
    OsResults loadedResults = messages.osResults;
    // Results are lazy, so this runs the query now, before deleteAllFromRealm removes the matches;
    // no match deletes nothing.
    if (!loadedResults.loaded) {
      OsResults.nativeEvaluateQueryIfNeeded(loadedResults.nativePtr, false);
      loadedResults.notifyChangeListeners(0L);
    }
    messages.deleteAllFromRealm();
  }

  public void updateMessageTimestamp(Realm realm, String uid, String otherId, long updatedAt) {
    realm.checkIfValid();
    RealmQuery<Message> query = new RealmQuery<>(realm, Message.class);
    query.equalTo("uid", uid);
    query.equalTo("otherId", otherId);
    // Removes the pair's messages with updatedAt up to and including the limit: with 1000,
    // messages at 999 and 1000 go and one at 1001 stays.
    query.lessThanOrEqualTo("updatedAt", updatedAt);
    query.findAll().deleteAllFromRealm();
  }

  public void deleteRoom(Realm realm, String uid, String otherId) {
    realm.checkIfValid();
    RealmQuery<Room> query = new RealmQuery<>(realm, Room.class);
    query.equalTo("uid", uid);
    query.equalTo("otherId", otherId);
    Room room = query.findFirst();
    if (room != null) {
      // Read before deleteFromRealm, because a deleted object's fields can no longer be read; a
      // null removedAt falls back to updatedAt.
      Long removedAt = room.getRemovedAt();
      if (removedAt == null)
        removedAt = room.getUpdatedAt();
      updateMessageTimestamp(realm, uid, otherId, removedAt);
      room.deleteFromRealm();
    }
  }

  public final long getRoomRemovedAt(Realm realm, String uid, String otherId) {
    realm.checkIfValid();
    RealmQuery<Room> query = new RealmQuery<>(realm, Room.class);
    query.equalTo("uid", uid);
    query.equalTo("otherId", otherId);
    Room room = query.findFirst();
    if (room != null && room.getRemovedAt() != null)
      return room.getRemovedAt();
    else
      return -1;
  }

  public final void notifyOutOfStorage() {
    if (!outOfStorageNotified) {
      outOfStorageNotified = true;
      if (outOfStorageListener != null) {
        AndroidWebViewJavascriptInterface.OutOfStorageHandler listener = (AndroidWebViewJavascriptInterface.OutOfStorageHandler) outOfStorageListener;
        AndroidWebViewJavascriptInterface owner = listener.owner;
        final MainActivity activity = owner.mainActivity;
        WebViewHost webView = activity.webViewHolder;
        if (webView != null) {
          // Only reached when the main activity still has a web view; otherwise the flag stays set
          // and the page is never told.
          app.util.TextBuilder.evaluateJs(activity, webView, "javascript:AndroidHandler.OnOutOfStorageSpace()");
        }
      }
    }
  }

  public final void checkStorageSpace() {
    Pattern pattern = StorageBridge.FILE_NAME_PATTERN;
    long minimumFreeSpace = 30L * 1000 * 1000; // 30 MB
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long availableBlocks = stat.getAvailableBlocksLong();

    // Free bytes are block size times available blocks on the data directory: 4096-byte blocks
    // with 7000 free give 28,672,000, which is below 30,000,000, so it throws.
    if (stat.getBlockSizeLong() * availableBlocks < minimumFreeSpace) {
      // OutOfMemoryError is an Error, so catch (Exception) blocks do not stop it.
      throw new OutOfMemoryError();
    }
  }
}
