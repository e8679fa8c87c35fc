package com.ralrotro.drawing.complexity.event;

import com.ralrotro.drawing.event.TSDrawingChangeEvent;

/**
 * The event fired before a complexity change (collapse, expand, fold,
 * unfold, hide or unhide) of one graph object. A listener that refuses it
 * vetoes the change of that object.
 */
public class TSComplexityChangeEvent extends TSDrawingChangeEvent {

    /**
     * Creates a complexity change event.
     * @param type the kind of change.
     * @param data the object that is changed.
     */
    public TSComplexityChangeEvent(long type, TSComplexityChangeEventData data) {
        super(type, data);
    }
}
