package com.ralrotro.algorithm.diagramming.adjustment;

import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.geometry.TSConstRect;

/**
 * AdjustmentData class that names one adjusted node and the bounds it had
 * before the adjustment, for SmallSetShifter.
 */
class SmallSetShiftData extends SpacingData
{
    private TSGNode node = null;
    private TSConstRect nodeBounds = null;

    /**
     * Default constructor.
     */
    SmallSetShiftData()
    {
    }

    /**
     * Assign the node whose neighbours are shifted.
     */
    void setNode(TSGNode n)
    {
        node = n;
    }

    TSGNode getNode()
    {
        return node;
    }

    /**
     * Assign the bounds the node had before the adjustment.
     */
    void setNodeBounds(TSConstRect r)
    {
        nodeBounds = r;
    }

    TSConstRect getNodeBounds()
    {
        return nodeBounds;
    }
}
