package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.graph.TSAbstractGraphObject;

/**
 * A label of an edge, placed at an offset from the middle of the edge's path.
 */
public class TSEdgeLabel extends TSLabel
{
    protected TSAbstractGraphObject newInstance()
    {
        TSDGraphManager manager = (TSDGraphManager) getOwnerGraphManager();
        return manager != null ? manager.newEdgeLabel() : super.newInstance();
    }

    /**
     * Returns the offset from the middle of the edge.
     */
    public TSConstSize getLocalOffset()
    {
        return new TSConstSize(getOffsetX(), getOffsetY());
    }

    /**
     * Sets the offset from the middle of the edge and moves the label there.
     */
    public void setLocalOffset(TSConstSize s)
    {
        assignOffset(s.getWidth(), s.getHeight());
    }
}
