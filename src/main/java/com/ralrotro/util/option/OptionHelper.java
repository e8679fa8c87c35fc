package com.ralrotro.util.option;

/**
 * Reads option values of a given type from option data.
 */
public class OptionHelper {

    /**
     * Returns the named option of the key as a boolean: false when it is not
     * set; a string value is parsed.
     */
    public boolean getBooleanOption(TSOptionData d, Object key, String name) {
        Object value = d.getValue(key, name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }
}
