// Stand-in for Braze's (Appboy's) identifiable type.
package com.appboy.models;

public interface Identifiable {
    Object getIdentifier();
}
