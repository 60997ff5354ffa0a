// Part of the in-memory stand-in for Realm: ManagedObject.isValid under its other name.
package app.chat.realm;

public class ProxyUtils {
    public static boolean isValid(Object object) {
        return ManagedObject.isValid(object);
    }
}
