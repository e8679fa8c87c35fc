package com.ralrotro.drawing.event;

import com.ralrotro.graph.event.TSGraphChangeEventData;

/**
 * The data of a drawing change. The source may be any drawing object,
 * the graph manager included.
 */
public class TSDrawingChangeEventData extends TSGraphChangeEventData
{
    public TSDrawingChangeEventData(Object source, Object oldValue, Object newValue)
    {
        set(source, oldValue, newValue);
    }

    protected TSDrawingChangeEventData()
    {
    }
}
