package com.ralrotro.algorithm.diagramming.adjustment;

import com.ralrotro.drawing.TSDGraph;

/**
 * AdjustmentData class that provides an adjustment step with a graph
 * to work on.
 */
class GraphData extends AdjustmentData
{
    /**
     * This is null until set; steps read it when applyAdjustment runs, so set it before run.
     */
    private TSDGraph graph = null;

    /**
     * Default constructor.
     */
    public GraphData()
    {
    }

    /**
     * Retrieve the graph that the adjuster wants its step to adjust.
     * @return a TSDGraph object to adjust.
     */
    public TSDGraph getGraph()
    {
        return graph;
    }

    /**
     * Assign a graph that an adjustment step processes.
     */
    public void setGraph(TSDGraph g)
    {
        graph = g;
    }
}
