/*
 * Lists read accessors for every persisted Room column, with optional numbers as Long and required
 * ts and updatedAt as primitive long.
 */
package app.chat.realm;

public interface RoomProxyInterface {
    public String realmGet$_id();
    public String realmGet$lastmsg();
    public String realmGet$lastmsgId();
    public String realmGet$otherId();
    public Long realmGet$removedAt();
    public long realmGet$ts();
    public Long realmGet$tsmyread();
    public Long realmGet$tsread();
    public Long realmGet$tsreceived();
    public String realmGet$uid();
    public long realmGet$updatedAt();
}
