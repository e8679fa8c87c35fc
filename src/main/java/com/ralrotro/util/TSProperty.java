package com.ralrotro.util;

/**
 * A named value, such as a property of an object's UI.
 */
public class TSProperty {

    private final String name;
    private Object value;

    public TSProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object v) {
        value = v;
    }
}
