// Stand-in for the Gift accessors that Realm's annotation processor makes.
package app.chat.realm;

public interface GiftRealmInterface {
    int realmGet$count();

    String realmGet$currency();

    String realmGet$gid();

    Boolean realmGet$opened();

    int realmGet$price();
}
