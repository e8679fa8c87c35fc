package com.ralrotro.algorithm.diagramming.adjustment;

import java.util.List;
import java.util.Map;

/**
 * AdjustmentData class that names the adjusted nodes and the bounds they had
 * before the adjustment, for LargeSetShifter.
 */
class LargeSetShiftData extends SpacingData
{
    private List nodes = null;
    private Map nodeBounds = null;

    /**
     * Default constructor.
     */
    LargeSetShiftData()
    {
    }

    /**
     * Assign the nodes whose neighbours are shifted.
     */
    void setNodes(List nodes)
    {
        this.nodes = nodes;
    }

    List getNodes()
    {
        return nodes;
    }

    /**
     * Assign the bounds, by node, that the nodes had before the adjustment.
     */
    void setNodeBounds(Map bounds)
    {
        nodeBounds = bounds;
    }

    Map getNodeBounds()
    {
        return nodeBounds;
    }
}
