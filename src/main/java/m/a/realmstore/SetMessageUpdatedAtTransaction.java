package m.a.realmstore;

import app.chat.realm.p;

/**
 * Hands updateMessageTimestamp over as a p.a_2 callback; the values are fixed when the object is
 * built.
 */
public class SetMessageUpdatedAtTransaction implements p.a_2 {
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
  public void a(p realm) {
    this.store.updateMessageTimestamp(realm, uid, otherId, updatedAt);
  }
}
