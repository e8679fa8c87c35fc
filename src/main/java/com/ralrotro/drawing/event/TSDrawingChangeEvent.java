package com.ralrotro.drawing.event;

import com.ralrotro.graph.event.TSGraphChangeEvent;

/**
 * An event telling that the drawing (geometry, labels, connectors, bends)
 * changed.
 */
public class TSDrawingChangeEvent extends TSGraphChangeEvent
{
    public TSDrawingChangeEvent(long type, TSDrawingChangeEventData data)
    {
        super(type, data);
    }
}
