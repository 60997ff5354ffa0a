// Stand-in for the Message accessors that Realm's annotation processor makes.
package app.chat.realm;

import vixr.bermuda.chat.model.Gift;

public interface MessageRealmInterface {
    String realmGet$_id();

    Gift realmGet$gift();

    String realmGet$linkId();

    String realmGet$msgs();

    String realmGet$otherId();

    Long realmGet$removedAt();

    String realmGet$trans();

    long realmGet$ts();

    String realmGet$uid();

    long realmGet$updatedAt();
}
