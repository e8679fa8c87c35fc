package com.ralrotro.algorithm.diagramming.adjustment;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.TSRectangularObjectLabel;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.util.TSSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * The DiagramAdjuster class lets you automatically adjust the location of
 * nodes and node labels in a diagram (an instance of <code>TSDGraphManager</code>) in order to remove overlaps.
 * As well, it can be used to enforce isolation of node subsets when moving or
 * opening up a part of the graph.
 */

public class DiagramAdjuster
    implements Serializable
{
    /**
     * Apart from input, these fields are per-run scratch state, rebuilt by run or per graph. The
     * predicate classes read them while the steps run.
     */
    private AdjustmentInput input;
    private Map nodesByGraph;
    private List graphNodes;
    private Set graphNodeSet;
    private Set expandedNodes;
    private Map nodeBounds;
    private Set adjustedNodes;
    private boolean useSmallSetMode;

    /**
     * Default constructor.
     */
    public DiagramAdjuster()
    {
    }

    /**
     * Set this gadget's input to a new AdjustmentInput object.  Old input data
     * gets discarded.
     */
    public void setInput(AdjustmentInput in)
    {
        input = in;
    }

    /**
     * Retrieve the AdjustmentInput object encapsulating this gadget's input data.
     */
    public AdjustmentInput getInput()
    {
        return input;
    }

    /**
     * Adjust nodes (and some of their attached labels), nested graphs and
     * child graphs one level at a time in hierarchy in order to meet the
     * requirement of visual isolation within the nested graphs.
     */
    public void run()
    {
        // An input with a manager and a node list is required before anything is touched.
        TSSystem.tsAssert(input != null, "No input data");
        TSSystem.tsAssert(input.getGraphManager() != null, "No graph manager");
        TSSystem.tsAssert(input.getNodes() != null, "No list of nodes");

        // Mode 4 leaves the diagram unchanged.
        if (input.getMode() == 4)
        {
            return;
        }
        setNotificationsEnabled(false);
        groupNodesByGraph();
        // Build a list containing the main graph and all nested graphs.
        List graphList = new ArrayList();
        // The main display graph is placed first in the list.
        graphList.add(input.getGraphManager().getMainDisplayGraph());
        TSNestingManager.buildAllNestedGraphList(input.getGraphManager().getMainDisplayGraph(), graphList, false);
        // Bounds for every graph are recorded once, before any graph moves. Predicates therefore
        // compare the requested or pre-adjustment bounds, never positions produced during this
        // run.
        computeNodeBounds(graphList);
        // The list is walked backward, so the main display graph, placed first, is adjusted last.
        ListIterator graphIt = graphList.listIterator(graphList.size());
        while (graphIt.hasPrevious())
        {
            TSDGraph currentGraph = (TSDGraph)graphIt.previous();
            adjustGraph(currentGraph);
        }
        // Discard old geometry of hidden intergraph edges.
        if (input.getMode() == 1)
        {
            discardHiddenEdgePaths();
        }
        setNotificationsEnabled(true);
    }

    /**
     * Enable or disable event notification.
     * @param enableNotifications When enableNotifications is true,
     * this method enables notifications of geometric changes and
     * enables bounding box updates. When it is false, it disables notifications
     * and bounding box update.
     */
    private void setNotificationsEnabled(boolean enableNotifications)
    {
        TSDGraphManager gm = input.getGraphManager();
        gm.setGeometryChangeNotified(enableNotifications);
        // The intergraph may be absent; only the manager itself is then toggled.
        TSDGraph intergraph = (TSDGraph)input.getGraphManager().queryIntergraph();
        if (intergraph != null)
        {
            intergraph.setGeometryChangeNotified(enableNotifications);
        }
        gm.setBoundsUpdatingEnabled(enableNotifications);
        gm.getEventManager().setFireEvents(enableNotifications);
    }

    /**
     * Create a mapping that associates nodes with their graphs.
     */
    private void groupNodesByGraph()
    {
        nodesByGraph = new HashMap();
        Iterator nodeIt = input.getNodes().iterator();
        while (nodeIt.hasNext())
        {
            TSGNode node = (TSGNode)nodeIt.next();
            TSDGraph ownerGraph = null;
            if (node instanceof TSPNode)
            {
                // A path node belongs to the transform graph of its owning edge, not to an owner
                // graph of its own. Its owner must be a TSDEdge.
                ownerGraph = ((TSDEdge)node.getOwner()).getTransformGraph();
            }
            else
            {
                ownerGraph = (TSDGraph)node.getOwnerGraph();
            }
            // Nodes keep input order within each graph; this order decides the pivot order in
            // small-set mode. Duplicate input entries are kept.
            List nodeList = (List)nodesByGraph.get(ownerGraph);
            if (nodeList == null)
            {
                nodeList = new ArrayList();
                nodesByGraph.put(ownerGraph, nodeList);
            }
            nodeList.add(node);
        }
    }

    /**
     * Associate nodes in graphs with the nodes' bounding rectangles.
     * @param graphs This list contains only instances of TSDGraph objects.
     */
    private void computeNodeBounds(List graphs)
    {
        nodeBounds = new HashMap();
        Iterator graphIt = graphs.iterator();
        while (graphIt.hasNext())
        {
            TSDGraph graph = (TSDGraph)graphIt.next();
            List pathNodes = AdjustmentUtil.collectPathNodes(graph);
            Iterator nodeIt = pathNodes.iterator();
            while (nodeIt.hasNext())
            {
                TSGNode node = (TSGNode)nodeIt.next();
                // getBounds prefers bounds given through AdjustmentInput. A new rectangle is
                // stored, so the map holds its own instance.
                TSConstRect b = input.getBounds(node);
                nodeBounds.put(node, new TSConstRect(b));
            }
        }
    }

    /**
     * Adjust the bounds of nodes and node labels in this graph.
     * @param g TSDGraph whose contents get adjusted.
     */
    private void adjustGraph(TSDGraph g)
    {
        // This is the very list held in nodesByGraph, so collectExpandedNodes appends expanded
        // nodes into the map's list. A graph with no given nodes gets a fresh empty list.
        graphNodes = (List)nodesByGraph.get(g);
        if (graphNodes == null)
        {
            graphNodes = new ArrayList();
        }
        // The set is built before expanded nodes are appended, so they appear in graphNodes but
        // not in graphNodeSet. needsSeparation checks expandedNodes separately for that reason.
        graphNodeSet = new HashSet(graphNodes);
        collectExpandedNodes(g);
        // Both branches resolve overlaps; only mode 1 also runs a shift step afterwards.
        if (input.getMode() == 1)
        {
            resolveOverlaps(g);
            shiftGraphNodes(g);
        }
        else
        {
            resolveOverlaps(g);
        }
        // Labels are shifted after the nodes have moved, so they follow their new positions.
        List allLabels = new ArrayList(g.buildNodeLabels(0));
        allLabels.addAll(g.buildConnectorLabels(0));
        Iterator labelIt = allLabels.iterator();
        while (labelIt.hasNext())
        {
            TSRectangularObjectLabel label = (TSRectangularObjectLabel)labelIt.next();
            label.ltShiftBounds();
        }
        // This list holds edge labels: the graph's own, plus those of its viewable intergraph
        // edges.
        List allEdges = new ArrayList(g.buildEdgeLabels(0));
        Iterator intergraphEdgeIterator =
            AdjustmentUtil.viewableIntergraphEdges(g).iterator();
        while (intergraphEdgeIterator.hasNext())
        {
            TSDEdge intergraphEdge = (TSDEdge)intergraphEdgeIterator.next();
            allEdges.addAll(intergraphEdge.labels());
        }
        Iterator edgeLabelIterator = allEdges.iterator();
        while (edgeLabelIterator.hasNext())
        {
            TSEdgeLabel label = (TSEdgeLabel)edgeLabelIterator.next();
            label.ltShiftBounds();
        }
        g.updateBounds();
    }

    /**
     * Determine whether a small or large set of nodes is involved and
     * employ a shifting method accordingly to apply adjustments.
     * @param g Only the nodes in \a g will be shifted.
     */
    private void shiftGraphNodes(TSDGraph g)
    {
        // The threshold counts appended expanded nodes too: 10 nodes use the small-set shifter, 11
        // the large-set one.
        boolean smallSet = graphNodes.size() <= 10;
        AdjustmentStep shifter = null;
        GraphData data = null;
        if (smallSet)
        {
            shifter = new SmallSetShifter();
            data = new SmallSetShiftData();
        }
        else
        {
            shifter = new LargeSetShifter();
            data = new LargeSetShiftData();
        }
        shifter.setData(data);
        data.setGraph(g);
        if (smallSet)
        {
            ((SmallSetShiftData)data).setSpacing(input.getSpacing());
            Iterator nodeIt = graphNodes.iterator();
            while (nodeIt.hasNext())
            {
                TSGNode n = (TSGNode)nodeIt.next();
                ((SmallSetShiftData)data).setNode(n);
                ((SmallSetShiftData)data).setNodeBounds((TSConstRect)nodeBounds.get(n));
                // One data object is reused. Only node and bounds change per run, and spacing is
                // set once before the loop.
                shifter.run();
            }
        }
        else
        {
            ((LargeSetShiftData)data).setNodes(graphNodes);
            ((LargeSetShiftData)data).setNodeBounds(nodeBounds);
            ((LargeSetShiftData)data).setSpacing(input.getSpacing());
            shifter.run();
        }
    }

    /**
     * Discard old path-node positions and clippings of invisible intergraph
     * edges whose transform graph is visible.
     */
    private void discardHiddenEdgePaths()
    {
        Iterator intergraphEdgeIt =
            input.getGraphManager().intergraphEdges().iterator();
        while (intergraphEdgeIt.hasNext())
        {
            TSDEdge ie = (TSDEdge)intergraphEdgeIt.next();
            TSDGraph ieTransformGraph =
                ie.getTransformGraph();
            // Intergraph edges without a transform graph are skipped.
            if (ieTransformGraph == null)
            {
                continue;
            }
            if (!ie.isViewable() && ieTransformGraph.isViewable())
            {
                ie.discardAllPathNodes();
                ie.discardCalculatedClippings();
            }
        }
    }

    /**
     * Resolve overlaps of any two nodes in a given graph, based on a
     * small-set or a large-set adjustment algorithm. Choose the
     * algorithm according to the number of nodes and the predicate
     * according to the adjustment mode.
     * @param g Only the nodes in \a g will be moved.
     */
    private void resolveOverlaps(TSDGraph g)
    {
        AdjustmentStep adjuster;
        SpacingData adjData;
        // This is the same 10-node threshold as shiftGraphNodes. needsSeparation reads this flag
        // while the step runs.
        useSmallSetMode = graphNodes.size() <= 10;
        adjuster = null;
        adjData = null;
        if (useSmallSetMode)
        {
            adjuster = new SmallSetSpacer();
            adjData = new NodeAdjustmentData();
        }
        else
        {
            adjuster = new LargeSetSpacer();
            adjData = new SpacingData();
        }
        adjuster.setData(adjData);
        adjData.setGraph(g);
        adjData.setSpacing(input.getSpacing());
        // Mode 4 never gets here. For any other mode not listed, the predicate stays unset.
        switch (input.getMode())
        {
            case 0 :
              adjData.setPredicate(new NeedsSeparationPredicate());
              break;

            case 1 :
              adjData.setPredicate(new OverlapFreePredicate());
              break;

            case 2 :
              adjData.setPredicate(new GraphNodeSetPredicate());
              break;

            case 3 :
              adjData.setPredicate(new SetBoundaryPredicate());
              break;

            case 5 :
              adjData.setPredicate(new ExtendedSetBoundaryPredicate());
              break;

            default :
              break;
        }
        if (useSmallSetMode)
        {
            // A pivot is added only after its own run, so during that run it does not yet count as
            // adjusted. Later pivots see all earlier ones as adjusted.
            adjustedNodes = new HashSet();
            Iterator nodeIt = graphNodes.iterator();
            while (nodeIt.hasNext())
            {
                TSGNode node = (TSGNode)nodeIt.next();
                ((NodeAdjustmentData)adjData).setPivotNode(node);
                adjuster.run();
                adjustedNodes.add(node);
            }
        }
        else
        {
            adjuster.run();
        }
    }

    /**
     * Add the expanded nodes of the graph whose bounds differ from their
     * local bounds to the nodes to be adjusted.
     * @param g Collect expanded nodes in this graph.
     */
    private void collectExpandedNodes(TSDGraph g)
    {
        expandedNodes = new HashSet();
        Iterator it = g.nodes().iterator();
        while (it.hasNext())
        {
            TSDNode node = (TSDNode)it.next();
            // Only expanded nodes not already given, whose requested bounds differ from their
            // local bounds, are added.
            if (!node.isExpanded())
            {
                continue;
            }
            if (graphNodeSet.contains(node))
            {
                continue;
            }
            TSConstRect newBounds = input.getBounds(node);
            if (newBounds.equals(node.getLocalBounds()))
            {
                continue;
            }
            graphNodes.add(node);
            expandedNodes.add(node);
        }
    }

    /**
     * Compare the two nodes' bounds, and tell whether they still overlap
     * considering a margin.
     * @param node1 The bounding rectangle of this node will be compared with
     * that of node2.
     * @param node2 The bounding rectangle of this node will be compared with
     * that of node1.
     * @see <code>#intersects</code>
     */
    private boolean overlapsWithMargin(TSGNode node1, TSGNode node2)
    {
        // Both nodes must have bounds recorded by computeNodeBounds. This test uses the same
        // strict rule as SmallSetSpacer.overlaps, but with the input spacing.
        TSConstRect rA = (TSConstRect)nodeBounds.get(node1);
        TSConstRect rB = (TSConstRect)nodeBounds.get(node2);
        return rA.getLeft() - input.getSpacing() < rB.getRight() + input.getSpacing() &&
            rB.getLeft() - input.getSpacing() < rA.getRight() + input.getSpacing() &&
            rA.getBottom() - input.getSpacing() < rB.getTop() + input.getSpacing() &&
            rB.getBottom() - input.getSpacing() < rA.getTop() + input.getSpacing();
    }

    /**
     * Compare the two nodes' bounds, and tell whether they intersect
     * without an added margin.
     * @param node1 This node will be compared to node2.
     * @param node2 This node will be compared to node1.
     * @see <code>#overlapsWithMargin</code>
     */
    private boolean intersects(TSGNode node1, TSGNode node2)
    {
        TSConstRect rA = (TSConstRect)nodeBounds.get(node1);
        TSConstRect rB = (TSConstRect)nodeBounds.get(node2);
        return rA.intersects(rB);
    }

    /**
     * Tell whether the two nodes have to be separated: their recorded bounds
     * must not intersect, and in small-set mode two nodes that are both to be
     * adjusted are only separated once one of them has been adjusted.
     * @param nodeA Compare this node to \a nodeB.
     * @param nodeB Compare this node to \a nodeA.
     * @see <code>NeedsSeparationPredicate</code>
     * @see <code>#intersects</code>
     */
    private boolean needsSeparation(TSGNode nodeA, TSGNode nodeB)
    {
        // The result starts true when the recorded bounds do not intersect. In small-set mode,
        // when both nodes are given or expanded, it stays true only if either has already been
        // pivoted.
        boolean result = !intersects(nodeA, nodeB);
        if (result
            && useSmallSetMode &&
            (graphNodeSet.contains(nodeA) ||
                expandedNodes.contains(nodeA)) &&
            (graphNodeSet.contains(nodeB) ||
                expandedNodes.contains(nodeB)))
        {
            result =
                adjustedNodes.contains(nodeA) || adjustedNodes.contains(nodeB);
        }
        return result;
    }


    //////////////////////////////////////////////////////////////////////////
    //  Nested classes
    ////////////////////////////////////////////////// 


    /**
     * Predicate that delegates to needsSeparation.
     */
    private class NeedsSeparationPredicate
        implements OverlapPredicate
    {
        /**
         * Evaluate the predicate for these nodes.
         * @see <code>DiagramAdjuster#needsSeparation</code>
         */
        public boolean test(TSGNode nodeA, TSGNode nodeB)
        {
            return needsSeparation(nodeA, nodeB);
        }
    }


    //////////////////////////////////////////////////////////////////////////


    /**
     * Predicate that holds when the recorded bounds of the two nodes do not
     * overlap within the spacing.
     */
    private class OverlapFreePredicate
        implements OverlapPredicate
    {
        /**
         * Evaluate the predicate for these nodes.
         * @see <code>DiagramAdjuster#overlapsWithMargin</code>
         */
        public boolean test(TSGNode nodeA, TSGNode nodeB)
        {
            return !overlapsWithMargin(nodeA, nodeB);
        }
    }


    //////////////////////////////////////////////////////////////////////////


    /**
     * Predicate that holds when either node belongs to the nodes given for
     * the current graph.
     */
    private class GraphNodeSetPredicate
        implements OverlapPredicate
    {
        /**
         * Evaluate the predicate for these nodes.
         */
        public boolean test(TSGNode nodeA, TSGNode nodeB)
        {
            return graphNodeSet.contains(nodeA) ||
                graphNodeSet.contains(nodeB);
        }
    }


    //////////////////////////////////////////////////////////////////////////


    /**
     * Predicate that holds when exactly one of the nodes belongs to the nodes
     * given for the current graph, or otherwise when the recorded bounds of
     * the two nodes do not overlap within the spacing.
     */
    private class SetBoundaryPredicate
        implements OverlapPredicate
    {
        /**
         * Evaluate the predicate for these nodes.
         * @see <code>DiagramAdjuster#overlapsWithMargin</code>
         */
        public boolean test(TSGNode nodeA, TSGNode nodeB)
        {
            boolean result = false;
            // Exactly one of the two nodes is given; when both or neither are, the margin test
            // decides.
            result = graphNodeSet.contains(nodeA) ^ graphNodeSet.contains(nodeB);
            if (!result)
            {
                result = !overlapsWithMargin(nodeA, nodeB);
            }
            return result;
        }
    }


    //////////////////////////////////////////////////////////////////////////


    /**
     * Same test as SetBoundaryPredicate, used for mode 5.
     */
    private class ExtendedSetBoundaryPredicate
        extends SetBoundaryPredicate
    {
    }



}
