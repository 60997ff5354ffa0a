/*
 * Maps a Room object onto one row of the Realm "Room" table, so its getters and setters read and
 * write the database row rather than Java fields. The static block builds the table schema once,
 * and ColumnInfo resolves each property name to a column key. injectObjectContext then binds an
 * instance to its realm and row through the thread-local object context. Every accessor
 * dereferences proxyState and columnInfo, so that binding must come first. While construction is
 * unfinished, setters follow different rules: _id may be set and other writes are stored as
 * defaults or dropped.
 */
package app.chat.realm;

import io.realm.BaseRealm;
import io.realm.ProxyState;
import io.realm.RealmFieldType;
import io.realm.RealmObject;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.ColumnInfoBase;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RowHandle;

import vixr.bermuda.chat.model.Room;

/**
 * Overrides every Room accessor so that values come from and go to the bound row, using the column
 * keys held in columnInfo.
 */
public class RoomProxy extends Room implements RealmObjectProxy, RoomProxyInterface {

    /**
     * Holds the column key of each of the eleven Room properties, looked up once per schema so the
     * accessors can address cells without searching by name.
     */
    public static final class ColumnInfo extends ColumnInfoBase {
        public long idIndex;
        public long uidIndex;
        public long otherIdIndex;
        public long lastmsgIndex;
        public long lastmsgIdIndex;
        public long tsIndex;
        public long tsreceivedIndex;
        public long tsreadIndex;
        public long tsmyreadIndex;
        public long updatedAtIndex;
        public long removedAtIndex;

        /**
         * super(11) sizes the base table for the eleven columns registered below. Each
         * addColumnDetails call finds the named property in the "Room" object schema and returns
         * its column key. Here the Java name and the stored name are the same string, so no
         * property is renamed on disk.
         */
        public ColumnInfo(OsSchemaInfo osSchemaInfo) {
            super(11);
            OsObjectSchemaInfo objectSchemaInfo = osSchemaInfo.getObjectSchemaInfo("Room");
            this.idIndex = addColumnDetails("_id", "_id", objectSchemaInfo);
            this.uidIndex = addColumnDetails("uid", "uid", objectSchemaInfo);
            this.otherIdIndex = addColumnDetails("otherId", "otherId", objectSchemaInfo);
            this.lastmsgIndex = addColumnDetails("lastmsg", "lastmsg", objectSchemaInfo);
            this.lastmsgIdIndex = addColumnDetails("lastmsgId", "lastmsgId", objectSchemaInfo);
            this.tsIndex = addColumnDetails("ts", "ts", objectSchemaInfo);
            this.tsreceivedIndex = addColumnDetails("tsreceived", "tsreceived", objectSchemaInfo);
            this.tsreadIndex = addColumnDetails("tsread", "tsread", objectSchemaInfo);
            this.tsmyreadIndex = addColumnDetails("tsmyread", "tsmyread", objectSchemaInfo);
            this.updatedAtIndex = addColumnDetails("updatedAt", "updatedAt", objectSchemaInfo);
            this.removedAtIndex = addColumnDetails("removedAt", "removedAt", objectSchemaInfo);
        }

        /**
         * Copies every key field by field. Both arguments must be ColumnInfo instances or the
         * casts throw ClassCastException. A column added later has to be added here, in the
         * constructor, in the super count and in the static schema builder, or copies would keep a
         * stale key.
         */
        @Override // io.realm.internal.ColumnInfoBase
        public final void copyColumnInfo(ColumnInfoBase rawSrc, ColumnInfoBase rawDst) {
            ColumnInfo src = (ColumnInfo) rawSrc;
            ColumnInfo dst = (ColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.uidIndex = src.uidIndex;
            dst.otherIdIndex = src.otherIdIndex;
            dst.lastmsgIndex = src.lastmsgIndex;
            dst.lastmsgIdIndex = src.lastmsgIdIndex;
            dst.tsIndex = src.tsIndex;
            dst.tsreceivedIndex = src.tsreceivedIndex;
            dst.tsreadIndex = src.tsreadIndex;
            dst.tsmyreadIndex = src.tsmyreadIndex;
            dst.updatedAtIndex = src.updatedAtIndex;
            dst.removedAtIndex = src.removedAtIndex;
        }
    }

    /**
     * Built once in the static block and shared by all instances; it describes the table layout
     * only, not any row.
     */
    public static final OsObjectSchemaInfo schemaInfo;
    /**
     * Set only by injectObjectContext; it is null until then, and every accessor would throw on
     * it.
     */
    public ColumnInfo columnInfo;
    /**
     * Carries the realm, row, construction flag and default-value flag that every accessor and
     * setter consults.
     */
    public ProxyState<Room> proxyState;

    static {
        // The builder takes 11 persisted properties and 0 computed ones; this must match the
        // number of addPersistedProperty calls below.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Room", 11, 0);
        RealmFieldType realmFieldType = RealmFieldType.STRING;
        // The arguments after the type are primary key, indexed and required. _id is the only
        // primary key, which is why its setter refuses changes after construction.
        builder.addPersistedProperty("_id", realmFieldType, true, false, false);
        builder.addPersistedProperty("uid", realmFieldType, false, false, false);
        builder.addPersistedProperty("otherId", realmFieldType, false, false, false);
        builder.addPersistedProperty("lastmsg", realmFieldType, false, false, false);
        builder.addPersistedProperty("lastmsgId", realmFieldType, false, false, false);
        RealmFieldType realmFieldType2 = RealmFieldType.INTEGER;
        // ts is required, so it cannot hold null; this matches its primitive long getter and
        // setter. The other INTEGER columns are optional and surface as Long.
        builder.addPersistedProperty("ts", realmFieldType2, false, false, true);
        builder.addPersistedProperty("tsreceived", realmFieldType2, false, false, false);
        builder.addPersistedProperty("tsread", realmFieldType2, false, false, false);
        builder.addPersistedProperty("tsmyread", realmFieldType2, false, false, false);
        // updatedAt is also required and therefore read and written as a primitive long; removedAt
        // after it stays optional.
        builder.addPersistedProperty("updatedAt", realmFieldType2, false, false, true);
        builder.addPersistedProperty("removedAt", realmFieldType2, false, false, false);
        schemaInfo = builder.build();
    }

    /**
     * Clears the under-construction flag, after which setters take the checked path and writing
     * _id throws.
     */
    public RoomProxy() {
        this.proxyState.setConstructionFinished();
    }

    @Override // io.realm.internal.RealmObjectProxy
    public ProxyState<?> getProxyState() {
        // Exposes the binding that Realm uses to reach this object's row and realm.
        return proxyState;
    }

    /**
     * Binds this proxy to its realm, row and column keys from BaseRealm.objectContext. It must run
     * before any accessor, because they all dereference proxyState and columnInfo.
     */
    @Override // io.realm.internal.RealmObjectProxy
    public void injectObjectContext() {
        // Makes the call idempotent: once bound, a second call keeps the first realm and row
        // instead of reading the context again.
        if (this.proxyState != null) {
            return;
        }
        // The context is per thread, so it holds whatever the creating code on this thread last
        // stored there for the object being built.
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (ColumnInfo) context.columnInfo;
        ProxyState<Room> proxyState = new ProxyState<>(this);
        this.proxyState = proxyState;
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        // These two values decide later whether setters called during construction are written as
        // defaults or ignored, and which fields are skipped.
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality means the same row of the same table in the same realm file at the same
        // version, not equal field values.
        if (this == obj) {
            return true;
        }
        // Uses an exact class match, so a subclass instance or a plain unmanaged Room never equals
        // a proxy.
        if (obj != null && RoomProxy.class == obj.getClass()) {
            RoomProxy roomProxy = (RoomProxy) obj;
            BaseRealm realm = this.proxyState.realm;
            BaseRealm otherRealm = roomProxy.proxyState.realm;
            String path = realm.configuration.path;
            String otherPath = otherRealm.configuration.path;
            // Two null paths count as equal; a null and a non-null path do not.
            if (path != null) {
                if (!path.equals(otherPath)) {
                    return false;
                }
            } else if (otherPath != null) {
                return false;
            }
            // Two proxies for one row are unequal if their realms differ in state or read version,
            // even though they point at the same row.
            if (realm.getState() != otherRealm.getState() || !realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
                return false;
            }
            String tableName = this.proxyState.row.getTable().getName();
            String otherTableName = roomProxy.proxyState.row.getTable().getName();
            // Table names are compared with the same null rules as the paths above.
            if (tableName != null) {
                if (!tableName.equals(otherTableName)) {
                    return false;
                }
            } else if (otherTableName != null) {
                return false;
            }
            // Object keys are compared as primitive longs, so the last test is exact equality of
            // the row keys.
            return this.proxyState.row.getObjectKey() == roomProxy.proxyState.row.getObjectKey();
        }
        return false;
    }

    @Override
    public int hashCode() {
        ProxyState<Room> proxyState = this.proxyState;
        String path = proxyState.realm.configuration.path;
        String tableName = proxyState.row.getTable().getName();
        long key = this.proxyState.row.getObjectKey();
        // 527 is 17 times 31. Example with null path, null table name and key 5: (527 * 31 + 0) *
        // 31 = 506447, and the fold (5 >>> 32) ^ 5 = 5 gives 506452. The fold XORs the high and
        // low 32 bits so that keys differing only in the upper half still change the hash.
        return ((((527 + (path != null ? path.hashCode() : 0)) * 31) + (tableName != null ? tableName.hashCode() : 0)) * 31) + ((int) ((key >>> 32) ^ key));
    }

    @Override // vixr.bermuda.chat.model.Room, app.chat.realm.RoomProxyInterface
    public String realmGet$_id() {
        // checkIfValid runs before every read, so a closed realm or a call from the wrong thread
        // fails here rather than inside the row access.
        this.proxyState.realm.checkIfValid();
        // String columns are optional, so this and the other String getters may return null.
        return this.proxyState.row.getString(this.columnInfo.idIndex);
    }

    @Override // vixr.bermuda.chat.model.Room, app.chat.realm.RoomProxyInterface
    public String realmGet$lastmsg() {
        this.proxyState.realm.checkIfValid();
        return this.proxyState.row.getString(this.columnInfo.lastmsgIndex);
    }

    @Override // vixr.bermuda.chat.model.Room, app.chat.realm.RoomProxyInterface
    public String realmGet$lastmsgId() {
        this.proxyState.realm.checkIfValid();
        return this.proxyState.row.getString(this.columnInfo.lastmsgIdIndex);
    }

    @Override // vixr.bermuda.chat.model.Room, app.chat.realm.RoomProxyInterface
    public String realmGet$otherId() {
        this.proxyState.realm.checkIfValid();
        return this.proxyState.row.getString(this.columnInfo.otherIdIndex);
    }

    @Override // vixr.bermuda.chat.model.Room, app.chat.realm.RoomProxyInterface
    public Long realmGet$removedAt() {
        this.proxyState.realm.checkIfValid();
        // removedAt is optional; a null cell is reported as null rather than read as a number.
        if (this.proxyState.row.isNull(this.columnInfo.removedAtIndex)) {
            return null;
        }
        // Boxes the stored value only after the null check; tsmyread, tsread and tsreceived below
        // follow the same pattern.
        return Long.valueOf(this.proxyState.row.getLong(this.columnInfo.removedAtIndex));
    }

    @Override // vixr.bermuda.chat.model.Room, app.chat.realm.RoomProxyInterface
    public long realmGet$ts() {
        this.proxyState.realm.checkIfValid();
        // ts is a required column, so it is read directly with no null check.
        return this.proxyState.row.getLong(this.columnInfo.tsIndex);
    }

    @Override // vixr.bermuda.chat.model.Room, app.chat.realm.RoomProxyInterface
    public Long realmGet$tsmyread() {
        this.proxyState.realm.checkIfValid();
        if (this.proxyState.row.isNull(this.columnInfo.tsmyreadIndex)) {
            return null;
        }
        return Long.valueOf(this.proxyState.row.getLong(this.columnInfo.tsmyreadIndex));
    }

    @Override // vixr.bermuda.chat.model.Room, app.chat.realm.RoomProxyInterface
    public Long realmGet$tsread() {
        this.proxyState.realm.checkIfValid();
        if (this.proxyState.row.isNull(this.columnInfo.tsreadIndex)) {
            return null;
        }
        return Long.valueOf(this.proxyState.row.getLong(this.columnInfo.tsreadIndex));
    }

    @Override // vixr.bermuda.chat.model.Room, app.chat.realm.RoomProxyInterface
    public Long realmGet$tsreceived() {
        this.proxyState.realm.checkIfValid();
        if (this.proxyState.row.isNull(this.columnInfo.tsreceivedIndex)) {
            return null;
        }
        return Long.valueOf(this.proxyState.row.getLong(this.columnInfo.tsreceivedIndex));
    }

    @Override // vixr.bermuda.chat.model.Room, app.chat.realm.RoomProxyInterface
    public String realmGet$uid() {
        this.proxyState.realm.checkIfValid();
        return this.proxyState.row.getString(this.columnInfo.uidIndex);
    }

    @Override // vixr.bermuda.chat.model.Room, app.chat.realm.RoomProxyInterface
    public long realmGet$updatedAt() {
        this.proxyState.realm.checkIfValid();
        // updatedAt is required like ts and is returned as a primitive.
        return this.proxyState.row.getLong(this.columnInfo.updatedAtIndex);
    }

    @Override // vixr.bermuda.chat.model.Room
    public void realmSet$_id(String value) {
        ProxyState<Room> proxyState = this.proxyState;
        // While under construction the value is ignored without error, because the primary key is
        // set when the row is created.
        if (proxyState.underConstruction) {
            return;
        }
        proxyState.realm.checkIfValid();
        // After construction any call fails, even one passing the current value, since the primary
        // key of an existing row cannot change.
        throw new RealmException("Primary key field '_id' cannot be changed after object was created.");
    }

    @Override // vixr.bermuda.chat.model.Room
    public void realmSet$lastmsg(String value) {
        ProxyState<Room> proxyState = this.proxyState;
        if (proxyState.underConstruction) {
            // During construction a value is kept only when acceptDefaultValue is set; otherwise
            // the call is a no-op and the cell keeps what the row was created with.
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            RowHandle row = proxyState.row;
            // Writes through the table with the default flag true, because the value comes from
            // the object's initialisation and not from an explicit update.
            if (value == null) {
                row.getTable().setNull(this.columnInfo.lastmsgIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.lastmsgIndex, row.getObjectKey(), value, true);
            }
        } else {
            // After construction the write needs a valid realm. A null value clears the cell,
            // which the optional String column allows.
            proxyState.realm.checkIfValid();
            if (value == null) {
                this.proxyState.row.setNull(this.columnInfo.lastmsgIndex);
            } else {
                this.proxyState.row.setString(this.columnInfo.lastmsgIndex, value);
            }
        }
    }

    @Override // vixr.bermuda.chat.model.Room
    public void realmSet$lastmsgId(String value) {
        ProxyState<Room> proxyState = this.proxyState;
        // Same two-phase rule as realmSet$lastmsg, applied to the lastmsgId column.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            RowHandle row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(this.columnInfo.lastmsgIdIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.lastmsgIdIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (value == null) {
                this.proxyState.row.setNull(this.columnInfo.lastmsgIdIndex);
            } else {
                this.proxyState.row.setString(this.columnInfo.lastmsgIdIndex, value);
            }
        }
    }

    @Override // vixr.bermuda.chat.model.Room
    public void realmSet$otherId(String value) {
        ProxyState<Room> proxyState = this.proxyState;
        // Same two-phase rule as realmSet$lastmsg, applied to the otherId column.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            RowHandle row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(this.columnInfo.otherIdIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.otherIdIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (value == null) {
                this.proxyState.row.setNull(this.columnInfo.otherIdIndex);
            } else {
                this.proxyState.row.setString(this.columnInfo.otherIdIndex, value);
            }
        }
    }

    @Override // vixr.bermuda.chat.model.Room
    public void realmSet$removedAt(Long l) {
        ProxyState<Room> proxyState = this.proxyState;
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            RowHandle row = proxyState.row;
            // The null check comes before l.longValue(), so passing null clears the optional cell
            // instead of throwing NullPointerException.
            if (l == null) {
                row.getTable().setNull(this.columnInfo.removedAtIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(this.columnInfo.removedAtIndex, row.getObjectKey(), l.longValue(), true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (l == null) {
                this.proxyState.row.setNull(this.columnInfo.removedAtIndex);
            } else {
                this.proxyState.row.setLong(this.columnInfo.removedAtIndex, l.longValue());
            }
        }
    }

    @Override // vixr.bermuda.chat.model.Room
    public void realmSet$ts(long value) {
        ProxyState<Room> proxyState = this.proxyState;
        // There is no null branch, because ts is required and the parameter is a primitive.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            RowHandle row = proxyState.row;
            row.getTable().setLong(this.columnInfo.tsIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            this.proxyState.row.setLong(this.columnInfo.tsIndex, value);
        }
    }

    @Override // vixr.bermuda.chat.model.Room
    public void realmSet$tsmyread(Long l) {
        ProxyState<Room> proxyState = this.proxyState;
        // Same null-first rule as realmSet$removedAt, for the tsmyread column.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            RowHandle row = proxyState.row;
            if (l == null) {
                row.getTable().setNull(this.columnInfo.tsmyreadIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(this.columnInfo.tsmyreadIndex, row.getObjectKey(), l.longValue(), true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (l == null) {
                this.proxyState.row.setNull(this.columnInfo.tsmyreadIndex);
            } else {
                this.proxyState.row.setLong(this.columnInfo.tsmyreadIndex, l.longValue());
            }
        }
    }

    @Override // vixr.bermuda.chat.model.Room
    public void realmSet$tsread(Long l) {
        ProxyState<Room> proxyState = this.proxyState;
        // Same null-first rule as realmSet$removedAt, for the tsread column.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            RowHandle row = proxyState.row;
            if (l == null) {
                row.getTable().setNull(this.columnInfo.tsreadIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(this.columnInfo.tsreadIndex, row.getObjectKey(), l.longValue(), true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (l == null) {
                this.proxyState.row.setNull(this.columnInfo.tsreadIndex);
            } else {
                this.proxyState.row.setLong(this.columnInfo.tsreadIndex, l.longValue());
            }
        }
    }

    @Override // vixr.bermuda.chat.model.Room
    public void realmSet$tsreceived(Long l) {
        ProxyState<Room> proxyState = this.proxyState;
        // Same null-first rule as realmSet$removedAt, for the tsreceived column.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            RowHandle row = proxyState.row;
            if (l == null) {
                row.getTable().setNull(this.columnInfo.tsreceivedIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(this.columnInfo.tsreceivedIndex, row.getObjectKey(), l.longValue(), true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (l == null) {
                this.proxyState.row.setNull(this.columnInfo.tsreceivedIndex);
            } else {
                this.proxyState.row.setLong(this.columnInfo.tsreceivedIndex, l.longValue());
            }
        }
    }

    @Override // vixr.bermuda.chat.model.Room
    public void realmSet$uid(String value) {
        ProxyState<Room> proxyState = this.proxyState;
        // Same two-phase rule as realmSet$lastmsg, for the uid column.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            RowHandle row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(this.columnInfo.uidIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.uidIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (value == null) {
                this.proxyState.row.setNull(this.columnInfo.uidIndex);
            } else {
                this.proxyState.row.setString(this.columnInfo.uidIndex, value);
            }
        }
    }

    @Override // vixr.bermuda.chat.model.Room
    public void realmSet$updatedAt(long value) {
        ProxyState<Room> proxyState = this.proxyState;
        // Like realmSet$ts, this writes a primitive to a required column, so there is no null
        // path.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            RowHandle row = proxyState.row;
            row.getTable().setLong(this.columnInfo.updatedAtIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.realm.checkIfValid();
            this.proxyState.row.setLong(this.columnInfo.updatedAtIndex, value);
        }
    }

    @Override
    public String toString() {
        // Checks validity first because every getter below calls checkIfValid and would throw on a
        // deleted row or a closed realm.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder builder = new StringBuilder("Room = proxy[");
        builder.append("{_id:");
        // Each nullable getter is called twice, once for the test and once for the value, so each
        // of those fields is read from the row twice.
        builder.append(realmGet$_id() != null ? realmGet$_id() : "null");
        builder.append("}");
        builder.append(",");
        builder.append("{uid:");
        builder.append(realmGet$uid() != null ? realmGet$uid() : "null");
        builder.append("}");
        builder.append(",");
        builder.append("{otherId:");
        builder.append(realmGet$otherId() != null ? realmGet$otherId() : "null");
        builder.append("}");
        builder.append(",");
        builder.append("{lastmsg:");
        builder.append(realmGet$lastmsg() != null ? realmGet$lastmsg() : "null");
        builder.append("}");
        builder.append(",");
        builder.append("{lastmsgId:");
        builder.append(realmGet$lastmsgId() != null ? realmGet$lastmsgId() : "null");
        builder.append("}");
        builder.append(",");
        builder.append("{ts:");
        // The primitive columns are appended directly, since they can never be null.
        builder.append(realmGet$ts());
        builder.append("}");
        builder.append(",");
        builder.append("{tsreceived:");
        builder.append(realmGet$tsreceived() != null ? realmGet$tsreceived() : "null");
        builder.append("}");
        builder.append(",");
        builder.append("{tsread:");
        builder.append(realmGet$tsread() != null ? realmGet$tsread() : "null");
        builder.append("}");
        builder.append(",");
        builder.append("{tsmyread:");
        builder.append(realmGet$tsmyread() != null ? realmGet$tsmyread() : "null");
        builder.append("}");
        builder.append(",");
        builder.append("{updatedAt:");
        builder.append(realmGet$updatedAt());
        builder.append("}");
        builder.append(",");
        builder.append("{removedAt:");
        builder.append(realmGet$removedAt() != null ? realmGet$removedAt() : "null");
        builder.append("}");
        builder.append("]");
        // With all optional fields null and both required ones 0, the result is "Room =
        // proxy[{_id:null},{uid:null},...,{ts:0},...,{updatedAt:0},{removedAt:null}]".
        return builder.toString();
    }
}
