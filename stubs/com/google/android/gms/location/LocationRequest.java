// Stand-in for Play services' LocationRequest, under the names the app calls.
package com.google.android.gms.location;

public class LocationRequest {
    public int priority;
    public int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
