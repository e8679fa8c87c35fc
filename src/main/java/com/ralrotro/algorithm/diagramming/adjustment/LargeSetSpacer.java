package com.ralrotro.algorithm.diagramming.adjustment;

import com.ralrotro.drawing.TSGNode;
import com.ralrotro.graph.TSGraph;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Separate the nodes of a whole graph: every node of the graph in turn is the
 * pivot of a SmallSetSpacer run. A run never brings two objects closer, so
 * one sweep leaves no pair that the predicate separates overlapping.
 */
class LargeSetSpacer extends AdjustmentStep
{
    /**
     * The data must be a SpacingData.
     */
    protected void applyAdjustment()
    {
        SpacingData data = (SpacingData)getData();
        NodeAdjustmentData pivotData = new NodeAdjustmentData();
        pivotData.setGraph(data.getGraph());
        pivotData.setSpacing(data.getSpacing());
        pivotData.setPredicate(data.getPredicate());
        SmallSetSpacer spacer = new SmallSetSpacer();
        spacer.setData(pivotData);
        // A copy, so the sweep is not disturbed by changes to the graph's list.
        Iterator nodeIt = new ArrayList(((TSGraph)data.getGraph()).nodes()).iterator();
        while (nodeIt.hasNext())
        {
            pivotData.setPivotNode((TSGNode)nodeIt.next());
            spacer.run();
        }
    }
}
