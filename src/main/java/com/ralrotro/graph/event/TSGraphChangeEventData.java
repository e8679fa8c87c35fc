package com.ralrotro.graph.event;

import com.ralrotro.graph.TSGraphObject;

/**
 * The data of a graph change: the changed object and its values before and
 * after the change.
 */
public class TSGraphChangeEventData
{
    private Object source;
    private Object oldValue;
    private Object newValue;

    public TSGraphChangeEventData(TSGraphObject source, Object oldValue, Object newValue)
    {
        set(source, oldValue, newValue);
    }

    protected TSGraphChangeEventData()
    {
    }

    /**
     * Sets the changed object and its old and new values; for subclasses
     * whose source is not a graph object.
     */
    protected void set(Object source, Object oldValue, Object newValue)
    {
        this.source = source;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String toString()
    {
        return "[source=" + source + ", old=" + oldValue + ", new=" + newValue + "]";
    }
}
