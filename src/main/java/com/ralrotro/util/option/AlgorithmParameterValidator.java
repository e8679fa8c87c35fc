package com.ralrotro.util.option;

/**
 * Reads the parameters of an algorithm from option data. Each option name is
 * checked with {@link #validate(String)} before its value is read.
 */
public abstract class AlgorithmParameterValidator {

    /**
     * Returns the int value of the given option.
     *
     * @param d    the option data holding the option.
     * @param key  the object the option is set for.
     * @param name the name of the option.
     * @return the value, or 0 when the option is not set to a number.
     * @throws IllegalArgumentException if the algorithm does not take the option.
     */
    public int getIntValue(TSOptionData d, Object key, String name) {
        validate(name);

        Object value = d.getValue(key, name);

        if (value instanceof Number) {
            return ((Number) value).intValue();
        }

        return 0;
    }


    /**
     * Checks that the algorithm takes the named option.
     *
     * @param name the name of the option.
     * @throws IllegalArgumentException if it does not.
     */
    protected abstract void validate(String name);
}
