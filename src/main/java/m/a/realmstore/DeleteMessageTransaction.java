package m.a.realmstore;

import app.chat.realm.p;

/**
 * Callback that deletes the messages whose _id equals messageId.
 */
public class DeleteMessageTransaction implements p.a_2 {
  public final RealmChatStore store;
  public final String messageId;

  public DeleteMessageTransaction(RealmChatStore store, String messageId) {
    this.store = store;
    this.messageId = messageId;
  }

  @Override
  public void a(p realm) {
    this.store.deleteMessageById(realm, messageId);
  }
}
