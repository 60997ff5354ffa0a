package app.realmstore;

import io.realm.Realm;

/**
 * Hands updateMessageTimestamp over as a Realm.Transaction; the values are fixed when the object is
 * built.
 */
public class SetMessageUpdatedAtTransaction implements Realm.Transaction {
  public final RealmChatStore store;
  public final String uid;
  public final String otherId;
  public final long updatedAt;

  public SetMessageUpdatedAtTransaction(RealmChatStore store, String uid, String otherId, long updatedAt) {
    this.store = store;
    this.uid = uid;
    this.otherId = otherId;
    this.updatedAt = updatedAt;
  }

  @Override
  public void execute(Realm realm) {
    this.store.updateMessageTimestamp(realm, uid, otherId, updatedAt);
  }
}
