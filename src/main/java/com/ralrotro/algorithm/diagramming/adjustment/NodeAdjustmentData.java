package com.ralrotro.algorithm.diagramming.adjustment;

import com.ralrotro.drawing.TSGNode;

/**
 * AdjustmentData class that provides a value for the node to move in addition
 * to variables inherited from its parent.
 */
class NodeAdjustmentData extends SpacingData
{
    /**
     * This is null until set. DiagramAdjuster sets it before every run of SmallSetSpacer, which
     * reads it on each run.
     */
    private TSGNode pivotNode = null;

    /**
     * Default constructor.
     */
    NodeAdjustmentData()
    {
    }

    /**
     * Assign the node around which overlaps are resolved.
     */
    void setPivotNode(TSGNode node)
    {
        pivotNode = node;
    }

    /**
     * Retrieve the node around which overlaps are resolved.
     * @return the pivot node.
     */
    TSGNode getPivotNode()
    {
        return pivotNode;
    }
}
