/*
 * Declares getters for the five string properties that the room setting proxy reads from its row.
 */
package app.chat.realm;

public interface RoomSettingRealmInterface {

    public String realmGet$_id();
    public String realmGet$uid();
    public String realmGet$otherId();
    public String realmGet$key();
    public String realmGet$jsonValue();

}
