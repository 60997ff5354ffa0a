package m.a.realmstore;

import android.os.Environment;
import android.os.StatFs;

import com.google.gson.Gson;

import app.chat.realm.a0;
import app.chat.realm.n;
import app.chat.realm.p;
import app.chat.realm.RealmMarker;
import app.chat.realm.z;

import io.realm.RealmFieldType;
import io.realm.RealmQuery;
import io.realm.internal.OsResults;
import io.realm.internal.OsSharedRealm;
import io.realm.internal.Table;
import io.realm.internal.TableQuery;
import io.realm.internal.core.DescriptorOrdering;

import java.io.File;
import java.util.regex.Pattern;

import app.call.FileChooserCallback;
import app.call.StorageBridge;

import vixr.bermuda.AndroidWebViewJavascriptInterface;
import vixr.bermuda.MainActivity;
import vixr.bermuda.chat.model.Message;
import vixr.bermuda.chat.model.Room;

public class RealmChatStore {
  public boolean outOfStorageNotified = false;
  public OutOfStorageListener outOfStorageListener = null;

  public interface OutOfStorageListener {
  }

  public Gson guard;

  public RealmChatStore() {
    guard = new Gson();
  }

  // finds the messages with the given id and deletes them
  public void deleteMessageById(p realm, String messageId) {
    realm.b();
    DescriptorOrdering ordering = new DescriptorOrdering();
    z objectSchema;
    TableQuery query;
    if (!RealmMarker.class.isAssignableFrom(Message.class)) {
      objectSchema = null;
      query = null;
    } else {
      objectSchema = realm.k.c(Message.class);
      Table table = objectSchema.c;
      long nativeWhere = table.nativeWhere(table.b);
      query = new TableQuery(table.c, table, nativeWhere);
    }
    realm.b();
    g.e.f0.t.c_2 fieldDescriptor = objectSchema.a("_id", RealmFieldType.STRING);
    long[] columnKeys = fieldDescriptor.d();
    long[] nativeTablePointers = fieldDescriptor.e();
    query.nativeEqual(query.c, columnKeys, nativeTablePointers, messageId, true);
    query.d = false;
    realm.b();
    OsSharedRealm sharedRealm = realm.f;
    int mode = OsResults.j;
    query.a();
    long nativeResults = OsResults.nativeCreateResults(sharedRealm.getNativePtr(), query.c, ordering.b);
    OsResults osResults = new OsResults(sharedRealm, query.b, nativeResults);
    n messages = new a0<>(realm, osResults, Message.class);
    messages.b.b();
    OsResults loadedResults = messages.e;
    if (!loadedResults.f) {
      OsResults.nativeEvaluateQueryIfNeeded(loadedResults.b, false);
      loadedResults.notifyChangeListeners(0L);
    }
    messages.e();
  }

  public void updateMessageTimestamp(p realm, String uid, String otherId, long updatedAt) {
    realm.b();
    RealmQuery<Message> query = new RealmQuery<>(realm, Message.class);
    query.a("uid", uid);
    query.a("otherId", otherId);
    query.e("updatedAt", updatedAt);
    query.b().e();
  }

  public void deleteRoom(p realm, String uid, String otherId) {
    realm.b();
    RealmQuery<Room> query = new RealmQuery<>(realm, Room.class);
    query.a("uid", uid);
    query.a("otherId", otherId);
    // Room values are read and the message timestamps updated before deleteFromRealm, because a
    // deleted Realm object can no longer be read.
    Room room = query.c();
    if (room != null) {
      Long removedAt = room.getRemovedAt();
      if (removedAt == null)
        removedAt = room.getUpdatedAt();
      updateMessageTimestamp(realm, uid, otherId, removedAt);
      room.deleteFromRealm();
    }
  }

  /**
   * Returns -1 both when the room is missing and when it has no removal time.
   */
  public final long getRoomRemovedAt(p realm, String uid, String otherId) {
    realm.b();
    RealmQuery<Room> query = new RealmQuery<>(realm, Room.class);
    query.a("uid", uid);
    query.a("otherId", otherId);
    Room room = query.c();
    if (room != null && room.getRemovedAt() != null)
      return room.getRemovedAt();
    else
      return -1;
  }

  public final void notifyOutOfStorage() {
    // At most one notification per store: the flag is set before the listener check, so a missing
    // listener or web view still uses it up.
    if (!outOfStorageNotified) {
      outOfStorageNotified = true;
      if (outOfStorageListener != null) {
        // Only an OutOfStorageHandler is accepted here; any other listener type throws
        // ClassCastException.
        AndroidWebViewJavascriptInterface.OutOfStorageHandler listener = (AndroidWebViewJavascriptInterface.OutOfStorageHandler) outOfStorageListener;
        AndroidWebViewJavascriptInterface owner = listener.owner;
        final MainActivity activity = owner.mainActivity;
        FileChooserCallback webView = activity.webViewHolder;
        if (webView != null) {
          app.util.TextBuilder.evaluateJs(activity, webView, "javascript:AndroidHandler.OnOutOfStorageSpace()");
        }
      }
    }
  }

  public final void checkStorageSpace() {
    Pattern pattern = StorageBridge.FILE_NAME_PATTERN;
    // 30,000,000 bytes. With 4096-byte blocks, 7325 free blocks (30,003,200 bytes) pass and 7324
    // (29,999,104 bytes) throw.
    long minimumFreeSpace = 30L * 1000 * 1000; // 30 MB
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long availableBlocks = stat.getAvailableBlocksLong();

    if (stat.getBlockSizeLong() * availableBlocks < minimumFreeSpace) {
      // OutOfMemoryError is an Error, so callers' catch (Exception) blocks do not catch it.
      throw new OutOfMemoryError();
    }
  }
}
