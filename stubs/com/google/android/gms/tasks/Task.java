// Stand-in for Play services' Task, under the names the app calls.
package com.google.android.gms.tasks;

public abstract class Task<T> {
    public abstract boolean isSuccessful();
}
