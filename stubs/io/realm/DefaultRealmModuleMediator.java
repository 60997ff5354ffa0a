// Stand-in for the mediator that Realm generates for the app's models: it makes the app's managed
// proxies (RoomProxy, RoomSettingRealmProxy) over stored rows; the other models come back as
// unmanaged copies of their rows.
package io.realm;

import app.chat.realm.RoomProxy;
import app.chat.realm.RoomSettingRealmProxy;
import io.realm.internal.UncheckedRow;
import vixr.bermuda.chat.model.Gift;
import vixr.bermuda.chat.model.Message;
import vixr.bermuda.chat.model.Room;
import vixr.bermuda.chat.model.RoomSetting;

import java.util.Collections;

public class DefaultRealmModuleMediator {
    public static final Class<?>[] MODELS = {Room.class, Message.class, Gift.class, RoomSetting.class};

    public String getSimpleClassName(Class<?> type) {
        return type.getSimpleName();
    }

    @SuppressWarnings("unchecked")
    public <E> E newInstance(Class<E> type, Realm realm, UncheckedRow row) {
        BaseRealm.RealmObjectContext context = new BaseRealm.RealmObjectContext();
        context.realm = realm;
        context.row = row;
        context.acceptDefaultValue = false;
        context.excludeFields = Collections.emptyList();
        try {
            if (type == Room.class) {
                context.columnInfo = new RoomProxy.ColumnInfo(realm.sharedRealm.getSchemaInfo());
                BaseRealm.objectContext.set(context);
                return (E) new RoomProxy();
            }
            if (type == RoomSetting.class) {
                context.columnInfo = new RoomSettingRealmProxy.RoomSettingColumnInfo(realm.sharedRealm.getSchemaInfo());
                BaseRealm.objectContext.set(context);
                return (E) new RoomSettingRealmProxy();
            }
            // Edits to such a copy never reach the stored row, and a class outside the schema is
            // not rejected here, where the generated mediator throws RealmException for it.
            E copy = type.getDeclaredConstructor().newInstance();
            Object[] values = row.getTable().rows.get(row.getObjectKey());
            for (int i = 0; i < values.length; i++) {
                row.getTable().fields.get(i).set(copy, values[i]);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            BaseRealm.objectContext.remove();
        }
    }
}
