/*
 * Realm transaction that removes a conversation for one uid and otherId pair.
 * RealmChatStore.deleteRoom drops the room and its messages up to the room's removal time, then
 * every RoomSetting with the same pair is deleted in the same transaction.
 */
package app.realmstore;

import io.realm.Realm;

import io.realm.RealmQuery;

import vixr.bermuda.chat.model.RoomSetting;

public class DeleteRoomSettingTransaction implements Realm.Transaction {
  public final RealmChatStore store;
  public final String uid;
  public final String otherId;

  public DeleteRoomSettingTransaction(RealmChatStore store, String uid, String otherId) {
    this.store = store;
    this.uid = uid;
    this.otherId = otherId;
  }

  @Override
  public void execute(Realm realm) {
    this.store.deleteRoom(realm, uid, otherId);
    // delete the settings of the room as well
    realm.checkIfValid();
    RealmQuery<RoomSetting> query = new RealmQuery<>(realm, RoomSetting.class);
    query.equalTo("uid", uid);
    query.equalTo("otherId", otherId);
    query.findAll().deleteAllFromRealm();
  }
}
