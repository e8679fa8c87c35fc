package com.ralrotro.drawing.complexity.event;

import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.graph.TSGraphObject;

/**
 * The data of a complexity change event: the node or edge whose complexity
 * changes.
 */
public class TSComplexityChangeEventData extends TSDrawingChangeEventData {

    /**
     * Creates the data of a complexity change event.
     * @param source the graph object that is changed.
     * @param oldValue the value before the change.
     * @param newValue the value after the change.
     */
    public TSComplexityChangeEventData(TSGraphObject source, Object oldValue, Object newValue) {
        super(source, oldValue, newValue);
    }
}
