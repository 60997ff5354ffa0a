/*
 * Holds a store and a message id so that execute can pass the realm it receives to the store's
 * deleteMessageById; nothing is deleted until execute runs.
 */
package app.realmstore;

import io.realm.Realm;

/**
 * Callback that deletes the messages whose _id equals messageId.
 */
public class DeleteMessageTransaction implements Realm.Transaction {
  public final RealmChatStore store;
  public final String messageId;

  public DeleteMessageTransaction(RealmChatStore store, String messageId) {
    this.store = store;
    this.messageId = messageId;
  }

  @Override
  public void execute(Realm realm) {
    this.store.deleteMessageById(realm, messageId);
  }
}
