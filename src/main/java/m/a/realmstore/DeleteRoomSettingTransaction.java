package m.a.realmstore;

import app.chat.realm.p;

import io.realm.RealmQuery;

import vixr.bermuda.chat.model.RoomSetting;

/**
 * Deletes the room through the store, then every RoomSetting with the same uid and otherId, in the
 * same callback against the same realm.
 */
public class DeleteRoomSettingTransaction implements p.a_2 {
  public final RealmChatStore store;
  public final String uid;
  public final String otherId;

  public DeleteRoomSettingTransaction(RealmChatStore store, String uid, String otherId) {
    this.store = store;
    this.uid = uid;
    this.otherId = otherId;
  }

  @Override
  public void a(p realm) {
    this.store.deleteRoom(realm, uid, otherId);
    // delete the settings of the room as well
    realm.b();
    RealmQuery<RoomSetting> query = new RealmQuery<>(realm, RoomSetting.class);
    query.a("uid", uid);
    query.a("otherId", otherId);
    query.b().e();
  }
}
