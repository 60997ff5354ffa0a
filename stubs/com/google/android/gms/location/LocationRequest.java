// Stand-in for Play services' LocationRequest, under the names the app calls.
package com.google.android.gms.location;

public class LocationRequest {
    public int priority;
    public int numUpdates = Integer.MAX_VALUE;

    // setPriority
    public LocationRequest O0(int priority) {
        this.priority = priority;
        return this;
    }

    // setNumUpdates
    public LocationRequest N0(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
