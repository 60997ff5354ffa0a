// Stand-in for Play services' Scope: an OAuth scope, equal by its uri.
package com.google.android.gms.common.api;

public class Scope {
    public final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && ((Scope) o).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
