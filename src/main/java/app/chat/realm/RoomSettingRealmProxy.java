/*
 * Binds a RoomSetting to one row of a Realm table, so that its five string fields are read from
 * and written to that row. The static block declares the schema the class expects, and
 * RoomSettingColumnInfo looks up each field's column index in the live schema. injectObjectContext
 * must run before any accessor, because it fills columnInfo and proxyState from the current object
 * context, and every getter and setter reads through them. Setters act differently before and
 * after construction is marked finished. Equality and hashing depend on the realm path, table name
 * and row index, not on field values.
 */
package app.chat.realm;

import app.util.TextBuilder;
import io.realm.BaseRealm;
import io.realm.ProxyState;
import io.realm.RealmFieldType;
import io.realm.RealmObject;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfoBase;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Property;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RowHandle;

import vixr.bermuda.chat.model.RoomSetting;

public class RoomSettingRealmProxy extends RoomSetting implements RealmObjectProxy, RoomSettingRealmInterface {

    /**
     * Built once when the class loads: five persisted string properties and no computed ones.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    /**
     * Assigned only in injectObjectContext. Every getter and setter indexes the row through these
     * column indices, so accessors fail until it is set.
     */
    public RoomSettingColumnInfo columnInfo;
    /**
     * Stays null until injectObjectContext runs. Its constructionFinished flag decides which
     * branch each setter takes.
     */
    public ProxyState<RoomSetting> proxyState;

    static {
        long[] persistedProperties = new long[5];
        long[] computedProperties = new long[0];
        RealmFieldType type = RealmFieldType.STRING;
        // The first boolean marks _id as the primary key, which is why realmSet$_id refuses
        // writes. Passing false to convertFromRealmFieldType leaves every column nullable, which
        // matches the setters storing explicit nulls.
        persistedProperties[0] = Property.nativeCreatePersistedProperty("_id", Property.convertFromRealmFieldType(type, false), true, false);
        persistedProperties[1] = Property.nativeCreatePersistedProperty("uid", Property.convertFromRealmFieldType(type, false), false, false);
        persistedProperties[2] = Property.nativeCreatePersistedProperty("otherId", Property.convertFromRealmFieldType(type, false), false, false);
        persistedProperties[3] = Property.nativeCreatePersistedProperty("key", Property.convertFromRealmFieldType(type, false), false, false);
        persistedProperties[4] = Property.nativeCreatePersistedProperty("jsonValue", Property.convertFromRealmFieldType(type, false), false, false);
        // The class name here must match the "RoomSetting" lookup in RoomSettingColumnInfo, or the
        // schema comparison fails to pair them.
        OsObjectSchemaInfo info = new OsObjectSchemaInfo("RoomSetting", null);
        OsObjectSchemaInfo.nativeAddProperties(info.nativePtr, persistedProperties, computedProperties);
        expectedObjectSchemaInfo = info;
    }

    /**
     * Holds the column index of each field as it is resolved in the open realm's schema, so the
     * indices can differ from the declaration order above.
     */
    public static final class RoomSettingColumnInfo extends ColumnInfoBase {

        public long idColumnIndex;
        public long uidColumnIndex;
        public long otherIdColumnIndex;
        public long keyColumnIndex;
        public long jsonValueColumnIndex;

        public RoomSettingColumnInfo(OsSchemaInfo schemaInfo) {
            // The capacity of 5 matches the five addColumnDetails calls below. Adding a field
            // means raising both.
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RoomSetting");
            this.idColumnIndex = addColumnDetails("_id", "_id", objectSchemaInfo);
            this.uidColumnIndex = addColumnDetails("uid", "uid", objectSchemaInfo);
            this.otherIdColumnIndex = addColumnDetails("otherId", "otherId", objectSchemaInfo);
            this.keyColumnIndex = addColumnDetails("key", "key", objectSchemaInfo);
            this.jsonValueColumnIndex = addColumnDetails("jsonValue", "jsonValue", objectSchemaInfo);
        }

        @Override
        public final void copyColumnInfo(ColumnInfoBase src, ColumnInfoBase dst) {
            final RoomSettingColumnInfo actualSrc = (RoomSettingColumnInfo) src;
            final RoomSettingColumnInfo actualDst = (RoomSettingColumnInfo) dst;
            actualDst.idColumnIndex = actualSrc.idColumnIndex;
            actualDst.uidColumnIndex = actualSrc.uidColumnIndex;
            actualDst.otherIdColumnIndex = actualSrc.otherIdColumnIndex;
            actualDst.keyColumnIndex = actualSrc.keyColumnIndex;
            actualDst.jsonValueColumnIndex = actualSrc.jsonValueColumnIndex;
        }
    }

    public RoomSettingRealmProxy() {
        // Flips the flag that all setters check. After this, realmSet$_id throws, and the other
        // setters write straight to the row.
        proxyState.finishConstruction();
    }

    @Override

    public ProxyState<?> getProxyState() {
        return proxyState;
    }

    @Override
    public void injectObjectContext() {
        // A second call returns early, so the first binding to realm and row is never replaced.
        if (this.proxyState != null) {
            return;
        }

        // Reads the realm, row, column info and default-value settings that the object context
        // holds at this moment. The proxy stays tied to them from then on.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (RoomSettingColumnInfo) context.columnInfo;
        this.proxyState = new ProxyState<RoomSetting>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    public String realmGet$_id() {
        // Throws if the realm can no longer be used here, before any row access.
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.idColumnIndex);
    }

    /**
     * The primary key column is never written here. The call returns silently while the object is
     * built and throws afterwards.
     */
    @Override
    public void realmSet$_id(String value) {
        ProxyState<RoomSetting> proxyState = this.proxyState;
        // Before construction finishes, the call is ignored so that object setup can pass through
        // without error.
        if (!proxyState.constructionFinished) {
            // Primary Key cannot be changed after an object is managed.
            return;
        } else {
            proxyState.realm.checkIfValid();
            // Primary Key cannot be changed after an object is managed.
            throw new RealmException("Primary key field '_id' cannot be changed after object was created.");
        }
    }

    @Override
    public String realmGet$uid() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.uidColumnIndex);
    }

    /**
     * While the object is built, the write happens only if default values are accepted, and goes
     * through the table with the flag set to true. Afterwards it writes the row after a validity
     * check. Null is stored as an explicit null, not skipped.
     */
    @Override
    public void realmSet$uid(String value) {
        // Copies the field to a local so that every branch uses the same state object.
        ProxyState<RoomSetting> proxyState = this.proxyState;
        if (!proxyState.constructionFinished) {
            // With default values not accepted, the write is dropped entirely during construction.
            if (!proxyState.acceptDefaultValue) return;
            final RowHandle row = proxyState.row;
            if (value == null) {
                // The final true flags this write as a default value at the table level, unlike
                // the direct row writes after construction.
                row.getTable().setNull(columnInfo.uidColumnIndex, row.getRowIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.uidColumnIndex, row.getRowIndex(), value, true);
        } else {
            // The validity check comes first, so a closed or unusable realm throws before any
            // write is tried.
            proxyState.realm.checkIfValid();
            if (value == null) {
                proxyState.row.setNull(columnInfo.uidColumnIndex);
                return;
            }
            proxyState.row.setString(columnInfo.uidColumnIndex, value);
        }
    }

    @Override
    public String realmGet$otherId() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.otherIdColumnIndex);
    }

    @Override
    public void realmSet$otherId(String value) {
        // Same two-phase write as realmSet$uid, applied to the otherId column.
        ProxyState<RoomSetting> proxyState = this.proxyState;
        if (!proxyState.constructionFinished) {
            if (!proxyState.acceptDefaultValue) return;
            final RowHandle row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.otherIdColumnIndex, row.getRowIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.otherIdColumnIndex, row.getRowIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            if (value == null) {
                proxyState.row.setNull(columnInfo.otherIdColumnIndex);
                return;
            }
            proxyState.row.setString(columnInfo.otherIdColumnIndex, value);
        }
    }

    @Override
    public String realmGet$key() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.keyColumnIndex);
    }

    @Override
    public void realmSet$key(String value) {
        // Same two-phase write as realmSet$uid, applied to the key column.
        ProxyState<RoomSetting> proxyState = this.proxyState;
        if (!proxyState.constructionFinished) {
            if (!proxyState.acceptDefaultValue) return;
            final RowHandle row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.keyColumnIndex, row.getRowIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.keyColumnIndex, row.getRowIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            if (value == null) {
                proxyState.row.setNull(columnInfo.keyColumnIndex);
                return;
            }
            proxyState.row.setString(columnInfo.keyColumnIndex, value);
        }
    }

    @Override
    public String realmGet$jsonValue() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.jsonValueColumnIndex);
    }

    @Override
    public void realmSet$jsonValue(String value) {
        // Same two-phase write as realmSet$uid, applied to the jsonValue column.
        ProxyState<RoomSetting> proxyState = this.proxyState;
        if (!proxyState.constructionFinished) {
            if (!proxyState.acceptDefaultValue) return;
            final RowHandle row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.jsonValueColumnIndex, row.getRowIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.jsonValueColumnIndex, row.getRowIndex(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            if (value == null) {
                proxyState.row.setNull(columnInfo.jsonValueColumnIndex);
                return;
            }
            proxyState.row.setString(columnInfo.jsonValueColumnIndex, value);
        }
    }

    @Override
    public String toString() {
        // Returns a fixed text for a deleted or closed object, so no getter runs and none can
        // throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RoomSetting = proxy[");
        stringBuilder.append("{_id:");
        // A null field is passed as the text "null". A non-null field's getter is called twice,
        // and each call repeats the validity check. The label of the next field travels with this
        // call.
        TextBuilder.appendAll(stringBuilder, realmGet$_id() != null ? realmGet$_id() : "null", "}", ",", "{uid:");
        TextBuilder.appendAll(stringBuilder, realmGet$uid() != null ? realmGet$uid() : "null", "}", ",", "{otherId:");
        TextBuilder.appendAll(stringBuilder, realmGet$otherId() != null ? realmGet$otherId() : "null", "}", ",", "{key:");
        TextBuilder.appendAll(stringBuilder, realmGet$key() != null ? realmGet$key() : "null", "}", ",", "{jsonValue:");
        // The last field is appended directly, since no further label follows it.
        stringBuilder.append(realmGet$jsonValue() != null ? realmGet$jsonValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash combines only fields that equals also compares, so equal proxies always hash
        // alike.
        String realmName = proxyState.realm.configuration.path;
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getRowIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The high half of the row index is folded into the low half. For example, row index
        // 4294967297 gives 4294967296 after the XOR, and the cast to int leaves 0, the same as row
        // 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Needs the exact proxy class, so an unmanaged RoomSetting or any subclass never counts as
        // equal.
        if (RoomSettingRealmProxy.class != o.getClass()) return false;

        RoomSettingRealmProxy aRoomSetting = (RoomSettingRealmProxy)o;

        String path = proxyState.realm.configuration.path;
        String otherPath = aRoomSetting.proxyState.realm.configuration.path;
        // Null-safe comparison: two null paths count as equal, but one null path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        
        if (proxyState.realm.getVersion() != aRoomSetting.proxyState.realm.getVersion()) {
            return false;
        }
        // The same row read at different version IDs counts as unequal, even when the path, table
        // and row index match.
        if (!proxyState.realm.sharedRealm.getVersionID().equals(aRoomSetting.proxyState.realm.sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aRoomSetting.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is the last check and is compared only within the same realm and table.
        if (proxyState.row.getRowIndex() != aRoomSetting.proxyState.row.getRowIndex()) {
            return false;
        }

        return true;
    }

}
