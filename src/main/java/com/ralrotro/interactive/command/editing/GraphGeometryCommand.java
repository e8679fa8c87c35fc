/*
 * Snapshots node centers and edge bend points (plus intergraph edge clippings when the operation
 * is 1) for the main display graph and its nested graphs, runs a DiagramAdjuster, then compares
 * the new geometry with the snapshot to record which nodes and edges moved. The constructor builds
 * the graph list and the adjuster input. doAction fills originalStates, originalClippings and
 * changedGraphs. undoAction and redoAction replay the saved positions only for the changed graphs,
 * and do nothing until doAction has found a change. Each method that edits geometry turns event
 * firing off while it works, restores the previous setting, then fires one drawing-change event
 * for the whole command.
 */
package com.ralrotro.interactive.command.editing;

import com.ralrotro.algorithm.diagramming.adjustment.AdjustmentInput;
import com.ralrotro.algorithm.diagramming.adjustment.DiagramAdjuster;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.EdgeClippingState;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.interactive.command.TSCommand;

import java.io.Serializable;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Command which encapsulates geometric adjustment
 * operations for a diagram. The graphs handled are the main-display-graph
 * and all graphs nested in it.
 */
public class GraphGeometryCommand extends TSCommand {
    /**
     * The graph manager containing the graphs to adjust.
     */
    TSDGraphManager graphManager;

    /**
     * Runs once in doAction, on the input attached in the constructor; undo and redo never run it
     * again but replay the recorded positions.
     */
    DiagramAdjuster geometricAdjuster;

    /**
     * Holds the graph manager, the optional node list, the node bounds recorded before the run,
     * and the mode, which equals the operation code.
     */
    AdjustmentInput adjustmentData;

    // Saves the graph states.
    Hashtable originalStates;
    /**
     * Keyed by intergraph edge and filled only when operation is 1; a pair keeps a null side when
     * that clipping was not set at snapshot time.
     */
    Hashtable originalClippings;
    /**
     * Maps a graph to a GraphState that lists only the nodes and edges whose geometry differs
     * after the run; graphs with no change get no entry, so an empty table means undo and redo do
     * nothing.
     */
    Hashtable changedGraphs;
    /**
     * The main display graph plus its nested graphs, in the reversed order built by the
     * constructor; every loop over graphs in this class walks this same list.
     */
    List graphs;
    /**
     * Validated to be 0 to 5. The value 1 also changes how intergraph edges are handled: hidden or
     * unreachable ones are included, their clippings are saved, undo rebuilds their path nodes and
     * redo discards them.
     */
    int operation;

    /**
     * Creates a <code>GraphGeometryCommand</code> object.
     * 
     * @param graphManager the graph manager
     * @param objects list of objects on which to perform the operations
     * @param operation the operation code, from 0 to 5
     * @throws IllegalArgumentException If the operation code is invalid.
     */
    public GraphGeometryCommand(TSDGraphManager graphManager,
            List objects, int operation) {
        this.graphManager = graphManager;
        this.operation = operation;

        setCoalesced(true);

        // Save the states of the graphs.
        originalStates = new Hashtable();
        originalClippings = new Hashtable();
        changedGraphs = new Hashtable();
        graphs = new Vector();
        // Added before the nested graphs, so after the reversal the main display graph comes last.
        graphs.add(this.graphManager.getMainDisplayGraph());
        TSNestingManager.buildAllNestedGraphList(
            this.graphManager.getMainDisplayGraph(), graphs, false);
        // Reverse the order of the list so that nested graphs are handled
        // before their parents.
        Collections.reverse(graphs);

        // The check runs only after the graph list has been built, so an invalid code still walks
        // the nesting first; for example 6 or -1 fails all six comparisons and throws.
        if (this.operation != 0
                && this.operation != 1
                && this.operation != 2
                && this.operation != 3
                && this.operation != 4
                && this.operation != 5) {
            throw new IllegalArgumentException(
                "Invalid operation: " + this.operation);
        }

        geometricAdjuster = new DiagramAdjuster();
        adjustmentData = new AdjustmentInput();
        adjustmentData.setGraphManager(this.graphManager);
        // With a null list the input's node list is left unset; a non-null list is copied into a
        // new Vector, so later edits to the caller's list do not reach the input.
        if (objects != null) {
            adjustmentData.setNodes(new Vector(objects));
        }
        // Needs both graphs and adjustmentData to exist, so it must follow their creation; it runs
        // before the input is handed to the adjuster.
        recordNodeBounds();
        geometricAdjuster.setInput(adjustmentData);
        adjustmentData.setMode(this.operation);
    }

    // Javadoc inherited from TSCommand.
    protected void doAction() throws Throwable {

        //Associate graphs with lists of nodes and edges.
        Hashtable graphNodesHashtable = new Hashtable();
        // Fetched once and scanned for each graph, so every intergraph edge is attached to the
        // graph that is its transform graph.
        List intergraphEdgesList = graphManager.
            intergraphEdges();
        for (Iterator i = graphs.iterator(); i.hasNext();) {
            TSDGraph g = (TSDGraph) i.next();
            GraphState state = new GraphState();
            // These lists fix which objects are checked after the run: the comparison loop reuses
            // them, so only objects present before the adjustment are compared.
            state.nodes = g.buildNodes(80);
            // Also include the intergraph edges whose transform graph is the
            // current graph.
            state.edges = g.buildEdges(80);
            if (!intergraphEdgesList.isEmpty()) {
                for (Iterator j = intergraphEdgesList.iterator(); j.hasNext(); ) {
                    TSDEdge edge = (TSDEdge)j.next();
                    // An intergraph edge is taken only when this graph is its transform graph and
                    // it is viewable and reachable; under operation 1 the viewable and reachable
                    // tests are skipped.
                    if (edge.getTransformGraph() == g &&
                        ((edge.isViewable() && edge.isReachable()) ||
                         operation == 1)) {
                        state.edges.add(edge);
                    }
                }
            }
            graphNodesHashtable.put(g, state);

            // Save the node center points.
            if (state.nodes != null) {
                for (Iterator i2 = state.nodes.iterator(); i2.hasNext();) {
                    TSGNode node = (TSDNode) i2.next();

                    NodeCenterState nodeState = new NodeCenterState();
                    // The pre-run center, stored in originalStates keyed by the node; undo
                    // restores it.
                    nodeState.originalCenter = node
                        .getLocalCenter();

                    originalStates.put(node, nodeState);
                }
            }

            // Save the points of the edge paths and the edge clippings.
            if (state.edges != null) {
                for (Iterator iter = state.edges.iterator(); iter.hasNext();) {
                    TSDEdge edge = (TSDEdge) iter.next();

                    EdgeBendState bendState = new EdgeBendState();
                    // The pre-run bend list, later paired point by point with the post-run list.
                    bendState.originalBends = edge
                        .localBendPoints();

                    originalStates.put(edge, bendState);
                    
                    // Clippings are saved only for intergraph edges under operation 1. A new
                    // EdgeClippingState is built from each clipping that is set; an unset side
                    // stays null and is never compared or restored.
                    if (edge.isIntergraphEdge() && 
                            operation == 1) {
                        EdgeClippingPair clippingPair = new EdgeClippingPair();
                        if (edge.getSourceClipping().isSet()) {
                            clippingPair.sourceClipping = 
                                new EdgeClippingState(edge.getSourceClipping());
                        }
                        if (edge.getTargetClipping().isSet()) {
                            clippingPair.targetClipping = 
                                new EdgeClippingState(edge.getTargetClipping());
                        }
                        originalClippings.put(edge, clippingPair);
                    }
                }
            }
        }

        // Perform the specified operations on the graph.
        boolean fireEvents = graphManager.getEventManager().isFiringEvents();
        // Keeps the adjuster's many individual moves from firing events; the saved flag is
        // restored before the single summary event.
        graphManager.getEventManager().setFireEvents(false);

        // Call the algorithm to make the geometric adjustment
        geometricAdjuster.run();

        // Save the changes node centers and edge paths in the changed graphs
        // list.
        for (Iterator i = graphs.iterator(); i.hasNext();) {
            TSDGraph g = (TSDGraph) i.next();

            // Get the nodes and edges of the current graph.
            GraphState state =  (GraphState) graphNodesHashtable.get(g);
            boolean graphChanged = false;

            if (state != null) {
                GraphState changedNodesEdgePaths = new GraphState();
                changedNodesEdgePaths.nodes = new Vector();
                changedNodesEdgePaths.edges = new Vector();

                for (Iterator j = state.nodes.iterator(); j.hasNext();) {
                    TSGNode node = (TSDNode) j.next();

                    NodeCenterState nodeState = (NodeCenterState) originalStates
                            .get(node);

                    // Kept so redo can reapply the adjusted center without running the adjuster
                    // again.
                    nodeState.currentCenter = node
                            .getLocalCenter();

                    if (!nodeState.originalCenter.equals(nodeState.currentCenter)) {
                        changedNodesEdgePaths.nodes.add(node);
                        graphChanged = true;
                    }
                }

                // Check the edge paths and clippings.
                for (Iterator k = state.edges.iterator(); k.hasNext();) {
                    boolean edgeChanged = false;
                    
                    TSDEdge edge = (TSDEdge) k.next();
                    EdgeBendState bendState = (EdgeBendState) originalStates
                            .get(edge);

                    // Kept so redo can replay the adjusted bends.
                    bendState.currentBends = edge
                            .localBendPoints();

                    EdgeClippingPair clippingPair = (EdgeClippingPair) 
                            originalClippings.get(edge);
                    // Clippings are checked before bends, source before target, and the
                    // edgeChanged flag skips later checks, so an edge is added to the changed list
                    // at most once.
                    if (clippingPair != null) {
                        EdgeClippingState origClipping = 
                                clippingPair.sourceClipping;
                        if (origClipping != null) {
                            EdgeClippingState currClipping = 
                                    edge.getSourceClipping();
                            // Any difference in x, y or the set flag counts as a change; for
                            // example, an original clipping set at (10, 0) and now unset marks the
                            // edge.
                            if (origClipping.getX() != currClipping.getX() ||
                                    origClipping.getY() != currClipping.getY() ||
                                    origClipping.isSet() != currClipping.isSet()) {
                                changedNodesEdgePaths.edges.add(edge);
                                edgeChanged = true;                        
                            }
                        }
                        origClipping = clippingPair.targetClipping;
                        if (!edgeChanged && origClipping != null) {
                            EdgeClippingState currClipping = 
                                    edge.getTargetClipping();
                            if (origClipping.getX() != currClipping.getX() ||
                                    origClipping.getY() != currClipping.getY() ||
                                    origClipping.isSet() != currClipping.isSet()) {
                                changedNodesEdgePaths.edges.add(edge);
                                edgeChanged = true;                        
                            }
                        }
                    }
                    
                    // Bends are compared only when the clippings did not already mark the edge.
                    // Different counts mark it at once; for example, 2 original bends against 3
                    // current ones. Equal counts are compared pair by pair until the first
                    // mismatch.
                    if (!edgeChanged) {
                        if (bendState.originalBends.size() == 
                                bendState.currentBends.size()) {
                            Iterator iterator1 = 
                                    bendState.originalBends.iterator();
                            Iterator iterator2 = 
                                    bendState.currentBends.iterator();
                            while (!edgeChanged && iterator1.hasNext()) {
                                Object o1 = iterator1.next();
                                Object o2 = iterator2.next();
                                if (!((TSConstPoint) o1).equals((TSConstPoint) o2)) {
                                    changedNodesEdgePaths.edges.add(edge);
                                    edgeChanged = true;
                                }
                            }                       
                        } else {
                            changedNodesEdgePaths.edges.add(edge);
                            edgeChanged = true;
                        }
                    }

                    if (edgeChanged) {
                        graphChanged = true;
                    }
                }

                // Only graphs with at least one changed node or edge are recorded, which is what
                // undo, redo and getAffectedObjects rely on.
                if (graphChanged) {
                    changedGraphs.put(g, changedNodesEdgePaths);
                }
            }
        }

        // Restored before firing, so the summary event goes out only if firing was on when the
        // command started.
        graphManager.getEventManager().setFireEvents(fireEvents);

        // One event covers the whole command and is skipped when nothing moved.
        if (!changedGraphs.isEmpty())
            graphManager.getEventManager().fireEvent(
                new TSDrawingChangeEvent(16777216L,
                    new TSDrawingChangeEventData(graphManager, null, null)));

    }

    // Javadoc inherited from TSCommand.
    protected void undoAction() throws Throwable {

        // With no recorded change there is nothing to restore and no event is fired.
        if (!changedGraphs.isEmpty()) {
            boolean fireEvents = graphManager.getEventManager().isFiringEvents();

            graphManager.getEventManager().setFireEvents(false);

            //Replace all of the node centers of changed graphs.
            for (Iterator i = graphs.iterator(); i.hasNext();) {
                TSDGraph g = (TSDGraph) i.next();
                GraphState changedNodesEdgePaths =
                    (GraphState) changedGraphs.get(g);

                if (changedNodesEdgePaths != null) {
                    if (changedNodesEdgePaths.nodes != null) {
                        for (Iterator j = changedNodesEdgePaths.nodes.iterator();
                                j.hasNext();) {
                            TSGNode node = (TSDNode) j.next();

                            NodeCenterState originalNodeState =
                                (NodeCenterState) originalStates.get(node);

                            // Puts back the center captured before the adjustment.
                            node.setLocalCenter(
                                originalNodeState.originalCenter);
                        }
                    }

                    // Replace all edge paths.
                    if (changedNodesEdgePaths.edges != null) {
                        for (Iterator iter2 = changedNodesEdgePaths.edges.iterator();
                                iter2.hasNext();) {
                            TSDEdge edge = (TSDEdge) iter2.next();

                            EdgeBendState originalBendState = (EdgeBendState)
                                originalStates.get(edge);

                            // Walks the edge's current bends in step with the saved ones and stops
                            // at the end of the shorter list; a bend is moved only when its center
                            // differs from the saved point.
                            Iterator edgeBendIter = edge.bendIterator();

                            Iterator bendIter = originalBendState.originalBends
                                .iterator();

                            while (edgeBendIter.hasNext() && bendIter.hasNext()) {
                                TSPNode edgeBend = (TSPNode) edgeBendIter.next();

                                TSConstPoint bendPoint =
                                    (TSConstPoint) bendIter.next();

                                if (!edgeBend.getLocalCenter()
                                        .equals(bendPoint)) {
                                    edgeBend.setLocalCenter(bendPoint);
                                }
                            }
                            
                            // Under operation 1, any saved bends left over after the stepwise pass
                            // are added back as path nodes toward the target edge, and each
                            // clipping that was set at snapshot time is reapplied.
                            if (edge.isIntergraphEdge() && 
                                    operation == 1) {
                                // Replace original path nodes and edge clipping
                                // in proxy edges.
                                while (bendIter.hasNext()) {
                                    TSConstPoint bendPoint =
                                        (TSConstPoint) bendIter.next();
                                    edge.addLocalPathNode(edge.getTargetEdge(), 
                                            bendPoint);
                                }
                                // Never null here, because doAction stored a pair for every
                                // intergraph edge it processed under operation 1.
                                EdgeClippingPair clippingPair = 
                                        (EdgeClippingPair)originalClippings.
                                        get(edge);
                                if (clippingPair.sourceClipping != null) {
                                    edge.setSourceClipping(
                                            clippingPair.sourceClipping);
                                }
                                if (clippingPair.targetClipping != null) {
                                    edge.setTargetClipping(
                                            clippingPair.targetClipping);
                                }
                            }
                        }
                    }
                }
            }

            graphManager.getEventManager().setFireEvents(fireEvents);

            // Inside this branch the event is fired unconditionally, since at least one graph
            // changed.
            graphManager.getEventManager().fireEvent(
                new TSDrawingChangeEvent(
                    16777216L,
                    new TSDrawingChangeEventData(
                        graphManager, null, null)));
        }
    }

    // Javadoc inherited from TSCommand.
    protected void redoAction() throws Throwable {

        if (!changedGraphs.isEmpty()) {
            boolean fireEvents = graphManager.getEventManager().isFiringEvents();
            graphManager.getEventManager().setFireEvents(false);

            //Replace all of the node centers of changed graphs.
            for (Iterator i = graphs.iterator(); i.hasNext();) {
                TSDGraph g = (TSDGraph) i.next();
                GraphState changedNodesEdgePaths =
                    (GraphState) changedGraphs.get(g);

                if (changedNodesEdgePaths != null) {
                    if (changedNodesEdgePaths.nodes != null) {
                        for (Iterator j = changedNodesEdgePaths.nodes.iterator();
                                j.hasNext();) {
                            TSGNode node = (TSDNode) j.next();

                            NodeCenterState nodeState = 
                                    (NodeCenterState) originalStates.get(node);

                            // Applies the center recorded after the adjustment rather than
                            // rerunning the adjuster.
                            node.setLocalCenter(nodeState.currentCenter);
                        }
                    }

                    // Replace all edge paths.
                    if (changedNodesEdgePaths.edges != null) {
                        for (Iterator iter2 = changedNodesEdgePaths.edges.iterator();
                                iter2.hasNext();) {
                            TSDEdge edge = (TSDEdge) iter2.next();
                            
                            // Under operation 1, redo clears the intergraph edge's path nodes and
                            // calculated clippings instead of replaying the recorded bends.
                            if (edge.isIntergraphEdge() && 
                                operation == 1) {
                                // Delete original path nodes and edge clippings in 
                                // proxies edges.
                                edge.discardAllPathNodes();
                                edge.discardCalculatedClippings();
                            } else {
                                EdgeBendState bendState = (EdgeBendState)
                                    originalStates.get(edge);

                                Iterator edgeBendIter = edge.bendIterator();

                                Iterator bendIter = bendState.currentBends.iterator();

                                // Same stepwise replay as undo, now toward the post-adjustment
                                // bend points.
                                while (edgeBendIter.hasNext() && bendIter.hasNext()) {
                                    TSPNode edgeBend = (TSPNode) edgeBendIter.next();

                                    TSConstPoint bendPoint = (TSConstPoint) bendIter.next();

                                    if (!edgeBend.getLocalCenter().equals(bendPoint )) {
                                        edgeBend.setLocalCenter(bendPoint);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            graphManager.getEventManager().setFireEvents(fireEvents);

            graphManager.getEventManager().fireEvent(new TSDrawingChangeEvent(16777216L,
                    new TSDrawingChangeEventData(graphManager, null, null)));
        }
    }

    /**
     * Returns the nodes and edges changed by this command.
     * 
     * @return objects changed by this command.
     */
    public List getAffectedObjects() {
        // Follows the order of graphs and, within each graph, lists nodes before edges; the list
        // is empty before doAction or when nothing moved.
        List objects = new Vector();
        for (Iterator iter = graphs.iterator(); iter.hasNext();) {
            TSDGraph g = (TSDGraph) iter.next();
            GraphState nodesEdgesPaths =
                (GraphState) changedGraphs.get(g);
            if (nodesEdgesPaths != null) {
                if (nodesEdgesPaths.nodes != null) {
                    objects.addAll(nodesEdgesPaths.nodes);
                }
                if (nodesEdgesPaths.edges != null) {
                    objects.addAll(nodesEdgesPaths.edges);
                }
            }
        }

        return objects;
    }

    /**
     * Puts the local bounds of each node of each listed graph into the adjustment input. It reads
     * graph.nodes() directly rather than the lists that doAction builds later.
     */
    private void recordNodeBounds() {
        for (Iterator graphIter = graphs.iterator(); graphIter.hasNext();) {
            TSDGraph graph = (TSDGraph) graphIter.next();
            for (Iterator nodeIter = graph.nodes().iterator();
                    nodeIter.hasNext();) {
                TSDNode node = (TSDNode) nodeIter.next();
                adjustmentData.putNodeBounds(node, node.getLocalBounds());
            }
        }
    }

    /**
     * Sets the initial objects on which the operations are performed.
     * @param objects the initial objects
     */
    public void setInitialObjects(List objects) {
        // Replaces the input's node list with the given list as is, unlike the constructor, which
        // copies it into a new Vector.
        adjustmentData.setNodes(objects);
    }

    /**
     * Stores the nodes and edges of a graph.
     */
    class GraphState implements Serializable {
        /**
         * In doAction, it holds the full node and edge lists captured before the run; inside
         * changedGraphs, it holds only the objects that moved.
         */
        List nodes;
        List edges;
    }

    /**
     * Stores the clippings of an intergraph edge.
     */
    class EdgeClippingPair implements Serializable {
        EdgeClippingState sourceClipping;
        EdgeClippingState targetClipping;
    }
    
    /**
     * Stores the bend points of an edge path.
     */
    class EdgeBendState implements Serializable {
        /**
         * originalBends is filled before the adjustment and currentBends after it; undo and redo
         * replay one or the other in order.
         */
        List originalBends;
        List currentBends;
    }

    /**
     * Stores the center points of a node.
     */
    class NodeCenterState implements Serializable {
        /**
         * originalCenter is restored by undo and currentCenter by redo; doAction compares the two
         * with equals to detect a move.
         */
        TSConstPoint originalCenter;
        TSConstPoint currentCenter;
    }

}
