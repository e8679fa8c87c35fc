package com.ralrotro.util.option;

import java.util.HashMap;
import java.util.Map;

/**
 * Option values, each set for an object (the key; null for options that
 * belong to no object) under an option name.
 */
public class TSOptionData {

    private final Map<Object, Map> options = new HashMap<>();

    /**
     * Returns the value of the named option of the key, or null when it is
     * not set.
     */
    public Object getValue(Object key, String name) {
        Map values = options.get(key);
        return values == null ? null : values.get(name);
    }

    /**
     * Returns the options set for the key, by name, or null when the key has
     * none.
     */
    public Map getValues(Object key) {
        return options.get(key);
    }

    /**
     * Sets the named option of the key.
     */
    @SuppressWarnings("unchecked")
    public void setOption(Object key, String name, Object value) {
        Map values = options.get(key);
        if (values == null) {
            values = new HashMap();
            options.put(key, values);
        }
        values.put(name, value);
    }

    /**
     * Makes the given map, itself, the options of the key, replacing any it
     * had.
     */
    public void setOption(Object key, Map values) {
        options.put(key, values);
    }

    /**
     * Removes the named option of the key.
     */
    protected void removeOption(Object key, String name) {
        Map values = options.get(key);
        if (values != null) {
            values.remove(name);
        }
    }
}
