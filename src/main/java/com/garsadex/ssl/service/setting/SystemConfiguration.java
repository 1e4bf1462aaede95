/*
 * Keeps one process-wide set of string settings and joins them into a single "key=value;key=value"
 * string. setValue and getConfig lock the same instance, so a read never sees a change half made.
 */
package com.garsadex.ssl.service.setting;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's settings ("Auth.Connect.timeout" and the like), handed to the network layer as one
 * "key=value;key=value" string.
 */
public class SystemConfiguration {

    private static SystemConfiguration instance;

    /**
     * LinkedHashMap keeps first-insertion order; setting an existing key again replaces its value
     * but keeps its place.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public static synchronized SystemConfiguration getInstance() {
        if (instance == null) {
            instance = new SystemConfiguration();
        }
        return instance;
    }

    public synchronized void setValue(String key, String value) {
        values.put(key, value);
    }

    public synchronized String getConfig() {
        StringBuilder config = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Separators go only between pairs: setValue("a","1") then setValue("b","2") gives
            // "a=1;b=2", and with no settings the result is "".
            if (config.length() > 0) {
                config.append(';');
            }
            config.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return config.toString();
    }
}
