package com.ralrotro.algorithm.diagramming.adjustment;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides static utility methods that are used by the DiagramAdjuster and by
 * its related classes.
 */
class AdjustmentUtil
{
    /**
     * Create a list of all nodes of the input graph and all path nodes of its
     * edges and of its viewable intergraph edges.
     * @param graph This graph's nodes, edges and intergraph edges will be iterated.
     * @return A list of TSGNode objects representing all nodes and
     * path nodes in the specified graph.
     */
    static List collectPathNodes(TSDGraph graph)
    {
        // Own nodes come first, then each edge's path nodes in edge order, then path nodes of
        // viewable intergraph edges transformed into this graph. Nothing is deduplicated, so a
        // node reached from two sources is listed twice.
        ArrayList allPNodes = new ArrayList(graph.nodes());
        for (TSDEdge edge : (List<TSDEdge>)graph.edges())
        {
            allPNodes.addAll(edge.pathNodes());
        }
        for (TSDEdge intergraphEdge : (List<TSDEdge>)viewableIntergraphEdges(graph))
        {
            allPNodes.addAll(intergraphEdge.pathNodes());
        }
        return allPNodes;
    }

    /**
     * Return -1 for negative numbers, +1 for positive ones, 0 for zero.
     * @param d Sign of this number will be reported.
     * @return Sign of d.
     */
    static int sign(double d)
    {
        // Both signed zeros and NaN fall through to 0, because every comparison with NaN is false.
        if (d < 0.0)
            return -1;
        else if (d > 0.0)
            return +1;
        else
            return 0;
    }

    /**
     * Retrieve a list of all viewable intergraph edges whose transform graph
     * is the specified graph.
     * @param graph This must be a sub-graph of an instance of TSDGraphManager.
     * @return A LinkedList of the viewable intergraph edges of graph.
     */
    static List viewableIntergraphEdges(TSDGraph graph)
    {
        List viewableIntergraphEdges = new LinkedList();
        // This scans every intergraph edge of the owning manager, so cost follows the manager's
        // total and not this graph's size.
        Iterator edgeIt = graph.getOwnerGraphManager().intergraphEdges().iterator();
        while (edgeIt.hasNext())
        {
            TSDEdge edge = (TSDEdge)edgeIt.next();
            // This is an identity test: only edges transformed into this exact graph instance
            // qualify, and non-viewable ones are dropped.
            if (edge.getTransformGraph() == graph && edge.isViewable())
            {
                viewableIntergraphEdges.add(edge);
            }
        }
        return viewableIntergraphEdges;
    }
}
