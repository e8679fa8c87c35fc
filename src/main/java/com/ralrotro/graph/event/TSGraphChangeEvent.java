package com.ralrotro.graph.event;

import java.util.EventObject;

/**
 * An event telling that a graph changed. Its source is the event data; the
 * type is a bit code naming the kind of change.
 */
public class TSGraphChangeEvent extends EventObject
{
    private final long type;

    public TSGraphChangeEvent(long type, TSGraphChangeEventData data)
    {
        super(data);
        this.type = type;
    }

    public String toString()
    {
        return getClass().getSimpleName() + "[type=" + type + ", data=" + getSource() + "]";
    }
}
