package com.lorsator.container;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a tracking URL, in the order they came.
 */
public class LorsatorEventsParameters {
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public void set(String key, String value) {
        parameters.put(key, value);
    }

    /**
     * null when the key is missing.
     */
    public String get(String key) {
        return parameters.get(key);
    }

    public Map<String, String> getParameterList() {
        return parameters;
    }

    @Override
    public String toString() {
        return parameters.toString();
    }
}
