// Stand-in for Firebase Remote Config's ConfigContainer: the values of one fetch.
package com.google.firebase.remoteconfig.internal;

import java.util.Map;

public class ConfigContainer {
    public final Map<String, String> values;
    public final long fetchTime;

    public ConfigContainer(Map<String, String> values, long fetchTime) {
        this.values = values;
        this.fetchTime = fetchTime;
    }
}
