// Part of the in-memory stand-in for Realm: what binds a proxy to its row.
package io.realm;

import java.util.List;

import io.realm.internal.RowHandle;

public class ProxyState<T> {
    public final T model;
    public BaseRealm realm;
    public RowHandle row;
    public boolean acceptDefaultValue;
    public List<String> excludeFields;
    public boolean underConstruction = true;
    public boolean constructionFinished = false;

    public ProxyState(T model) {
        this.model = model;
    }

    public void setConstructionFinished() {
        underConstruction = false;
        constructionFinished = true;
    }

    public void finishConstruction() {
        setConstructionFinished();
    }
}
