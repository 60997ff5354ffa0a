/*
 * Realm transaction that stores one RoomSetting built from a uid, otherId, key and JSON string,
 * inserting it or overwriting the stored object with the same primary key.
 */
package app.realmstore;

import io.realm.ImportFlag;
import io.realm.Realm;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.Property;
import io.realm.internal.Util;

import java.util.HashMap;

import vixr.bermuda.chat.model.RoomSetting;

public class InsertRoomSettingTransaction implements Realm.Transaction {
  public final String uid;
  public final String otherId;
  public final String key;
  public final String jsonValue;

  public InsertRoomSettingTransaction(RealmChatStore store, String uid, String otherId, String key, String jsonValue) {
    this.uid = uid;
    this.otherId = otherId;
    this.key = key;
    this.jsonValue = jsonValue;
  }

  @Override
  public void execute(Realm realm) {
    RoomSetting realmSetting = new RoomSetting(uid, otherId, key, jsonValue);
    ImportFlag[] fields = {};
    String schemaName = realm.configuration.schemaMediator.getSimpleClassName(RoomSetting.class);
    // The schema is read from the open Realm, so the primary-key check below reflects the file's
    // actual schema and not only the model class.
    OsObjectSchemaInfo schemaInfo = realm.sharedRealm.getSchemaInfo().getObjectSchemaInfo(schemaName);
    // only objects with a primary key can be inserted or updated
    if ((OsObjectSchemaInfo.nativeGetPrimaryKeyProperty(schemaInfo.nativePtr) == 0L ? null
        : new Property(OsObjectSchemaInfo.nativeGetPrimaryKeyProperty(schemaInfo.nativePtr))) == null) {
      // Thrown before anything is written, so a schema without a primary key fails the whole
      // transaction.
      throw new IllegalArgumentException(app.util.TextBuilder.builder("A RealmObject with no @PrimaryKey cannot be updated: ")
          .append(RoomSetting.class.toString()).toString());
    }
    realm.copyOrUpdate(realmSetting, true, new HashMap<>(), Util.toSet(fields));
  }
}
