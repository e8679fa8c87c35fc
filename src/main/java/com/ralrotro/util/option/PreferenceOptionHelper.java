package com.ralrotro.util.option;

/**
 * The option helper of the preference tailors.
 */
public class PreferenceOptionHelper extends OptionHelper {

    public boolean getBoolean(TSOptionData d, Object key, String name) {
        return getBooleanOption(d, key, name);
    }

    /**
     * Returns the named option of the key as a double: 0 when it is not set;
     * a string value is parsed.
     */
    public double getDouble(TSOptionData d, Object key, String name) {
        Object value = d.getValue(key, name);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null ? 0.0 : Double.parseDouble(value.toString().trim());
    }
}
