/*
 * Reveals hidden nodes and edges as an undoable command, taking either explicit lists or
 * everything hidden in one graph, optionally including all of its nested graphs. init gathers the
 * objects from the hiding manager or from the given lists, and picks the one graph the command
 * acts on. doAction filters those objects through complexity change events and unhides them. It
 * then keeps the manager's result lists so undo can hide the same objects, selects them, and
 * records the meta edges it inserts and removes. redoAction replays the unhide and the recorded
 * meta edge changes, and undoAction reverses them in the opposite order. The hiding manager's
 * result lists are shared state, read right after each hide or unhide call and cleared at the end
 * of every action.
 */
package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.complexity.TSHidingManager;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.complexity.event.TSComplexityChangeEvent;
import com.ralrotro.drawing.complexity.event.TSComplexityChangeEventData;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.complexity.TSEHidingManager;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.GraphList;
import com.ralrotro.util.TSSystem;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Undoable command to unhide a set of objects or a whole graph.
 */
public class TSEUnhideCommand extends TSCommand {
    // list of graphs if all of their objects are unhidden
    List graphList;

    // is the unhiding deep
    boolean deep;

    // list of edges
    List edgeList;

    // list of nodes
    List nodeList;

    // list of intergraph edges unhidden
    List intergraphEdges;

    // should we update the meta edges
    boolean updateMetaEdges;

    // list of meta edges that got removed while unhiding
    List removedMetaEdges;

    // list of meta edges that got inserted while unhiding
    List insertedMetaEdges;

    // graph
    TSEGraph graph;

    // graph manager
    TSEGraphManager graphManager;

    // node lists per graph when unhiding deep
    List nodeLists;

    // edge lists per graph when unhiding deep
    List edgeLists;

    // command applying the geometric adjustment
    GraphGeometryCommand adjustmentCommand;

    // do we need to adjust the geometry
    boolean geometricAdjustment = false;
    /**
     * Only its preference data is read here, in init, to decide whether a geometric adjustment
     * runs.
     */
    TSViewportCanvas canvas = null;

    /**
     * @param canvas
     *            the canvas in which the objects are unhidden.
     * @param graph
     *            the graph whose hidden objects are unhidden.
     * @param deep
     *            if true, then also unhide all objects of the nested graphs of <bold>graph</bold>. If false, then
     *            only unhide the objects in <bold>graph</bold>.
     */
    public TSEUnhideCommand(TSViewportCanvas canvas,
            TSEGraph graph,
            boolean deep) {
        // Node and edge lists are left null on purpose: init treats two null lists as the signal
        // to collect the hidden objects from the graph itself.
        super();

        this.canvas = canvas;
        this.graph = graph;
        this.deep = deep;

        edgeList = null;
        nodeList = null;

        // Gathers intergraph edges incident to nodes unhidden in doAction, each edge at most once.
        intergraphEdges = new Vector();
        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
    }

    /**
     * @param canvas
     *            the canvas to unhide the objects in
     * @param nodes
     *            the list of nodes to unhide
     * @param edges
     *            the list of edges to unhide
     */
    public TSEUnhideCommand(TSViewportCanvas canvas,
            List nodes,
            List edges) {
        super();

        // At least one list must be non-null and non-empty; for example, an empty node list with a
        // null edge list fails here.
        TSSystem.tsAssert(
                (canvas != null) &&
                        (((nodes != null) && (nodes.size() > 0)) ||
                        ((edges != null) && (edges.size() > 0))));

        this.canvas = canvas;
        intergraphEdges = new Vector();
        // New lists receive the caller's elements, so later removals by preprocessLists and
        // reassignments in doAction leave the caller's lists untouched.
        nodeList = new GraphList();
        edgeList = new GraphList();

        if (nodes != null) {
            nodeList.addAll(nodes);
        }

        if (edges != null) {
            edgeList.addAll(edges);
        }

        // Explicit lists always use the single-graph branches of doAction, redoAction and
        // undoAction.
        deep = false;

        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
    }

    @Override
    protected void init() {
        // Both lists are null only after the graph constructor; the list constructor always
        // creates both.
        if ((nodeList == null) && (edgeList == null)) {
            TSEHidingManager manager = (TSEHidingManager) TSHidingManager.getManager(
                    (TSEGraphManager) graph.getOwnerGraphManager());

            if (!deep) {
                graphList = null;

                // lets grab whatever was hidden
                manager.getHiddenObjects(graph);

                nodeList = new Vector();
                edgeList = new Vector();

                // Results are copied because the manager reuses its result lists on every call.
                nodeList.addAll(manager.getResultNodeList());
                edgeList.addAll(manager.getResultEdgeList());
            } else {
                graphList = new GraphList();
                // The nested graphs are collected first, then the starting graph is put at index 0
                // so it is processed before them.
                TSNestingManager.buildAllNestedGraphList(graph, graphList, true);
                graphList.add(0, graph);

                Iterator graphIterator = graphList.iterator();

                edgeLists = new Vector();
                nodeLists = new Vector();
                edgeList = new Vector();
                nodeList = new Vector();

                while (graphIterator.hasNext()) {
                    Vector eList = new Vector();
                    Vector nList = new Vector();

                    // lets grab whatever was hidden
                    manager.getHiddenObjects((TSEGraph) graphIterator.next());

                    nList.addAll(manager.getResultNodeList());
                    eList.addAll(manager.getResultEdgeList());

                    // A graph with nothing hidden is dropped through the iterator so graphList,
                    // nodeLists and edgeLists stay aligned index by index. For graphs [G, A, B]
                    // where A has nothing hidden, graphList becomes [G, B] and nodeLists [nodes of
                    // G, nodes of B]; doAction, redoAction and undoAction all walk these lists in
                    // step.
                    if ((eList.size() == 0) && (nList.size() == 0)) {
                        graphIterator.remove();

                        continue;
                    }

                    edgeLists.add(eList);
                    nodeLists.add(nList);
                    edgeList.addAll(eList);
                    nodeList.addAll(nList);
                }
            }

            // Clears the result lists filled by the getHiddenObjects calls above.
            manager.clearResultLists();
        } else if ((nodeList != null) && !nodeList.isEmpty()) {
            // With explicit lists, the command acts on the graph reached through hideFromGraph
            // from the first node's owner, and that one graph is used for every object in both
            // lists.
            graph = (TSEGraph) ((TSEGraph) ((TSENode) nodeList.get(0)).getOwner()).hideFromGraph();
        } else {
            // Reached only when the node list is empty, so the constructor's assertion leaves a
            // non-empty edge list here.
            graph = (TSEGraph) ((TSEGraph) ((TSEEdge) edgeList.get(0)).getOwner()).hideFromGraph();
        }

        graphManager = (TSEGraphManager) graph.getOwnerGraphManager();

        geometricAdjustment = false;
        // The preference is read once at init, so every later do, redo and undo uses the same
        // setting.
        geometricAdjustment = new TSEditingCommandPreferenceTailor(canvas.getPreferenceData())
                .isApplyGeometricAdjustment();

        if (geometricAdjustment) {
            // Created with the init-time node list; doAction replaces its initial objects before
            // executing it.
            adjustmentCommand = new GraphGeometryCommand(graphManager, nodeList, 5);
        }
    }

    @Override
    protected void doAction() throws Throwable {
        TSEHidingManager manager = (TSEHidingManager) TSHidingManager.getManager(
                (TSEGraphManager) graph.getOwnerGraphManager());

        boolean modified;

        if (!deep) {
            // Drops any object whose complexity change event is refused, so only accepted objects
            // are unhidden.
            preprocessLists(nodeList, edgeList, graphManager);

            // If every object was refused, nothing is unhidden and the else branch keeps the
            // command out of the undo history.
            modified = !nodeList.isEmpty() || !edgeList.isEmpty();

            if (modified) {
                manager.unhide(graph, nodeList, edgeList, true);

                // grab all of the objects so that they can be re-hidden
                nodeList = new Vector();
                edgeList = new Vector();
                nodeList.addAll(manager.getResultNodeList());
                edgeList.addAll(manager.getResultEdgeList());

                Iterator nodeIterator = nodeList.iterator();

                // Clears the selection across the whole graph manager, so afterwards only the
                // unhidden objects and their incident edges are selected.
                graphManager.selectAll(false);

                while (nodeIterator.hasNext()) {
                    TSENode node = (TSENode) nodeIterator.next();

                    List metaEdgeList;
                    // Intergraph edges attached to each unhidden node are selected along with the
                    // node.
                    List normalEdgeList = node.buildIncidentIntergraphEdgeList(true, true, true, true);

                    node.setSelected(true);
                    node.setLabelsSelected(true);
                    node.setConnectorLabelsSelected(true);

                    Iterator normalEdgeIterator = normalEdgeList.iterator();

                    while (normalEdgeIterator.hasNext()) {
                        TSEEdge edge = (TSEEdge) normalEdgeIterator.next();
                        edge.setSelected(true);
                        edge.setLabelsSelected(true);

                        // The containment check prevents a duplicate when an intergraph edge joins
                        // two nodes that were both unhidden.
                        if (!intergraphEdges.contains(edge)) {
                            intergraphEdges.add(edge);
                        }
                    }

                    // Incident meta edges are selected as well but are not recorded anywhere.
                    metaEdgeList = node.buildIncidentMetaEdgeList();
                    normalEdgeIterator = metaEdgeList.iterator();

                    while (normalEdgeIterator.hasNext()) {
                        TSEEdge edge = (TSEEdge) normalEdgeIterator.next();
                        edge.setSelected(true);
                        edge.setLabelsSelected(true);
                    }
                }

                // reselect objects
                Iterator edgeIterator = edgeList.iterator();

                while (edgeIterator.hasNext()) {
                    TSEEdge edge = (TSEEdge) edgeIterator.next();
                    edge.setSelected(true);
                    edge.setLabelsSelected(true);
                }
            } else {
                // don't add this action
                setAddToUndoHistory(false);
            }
        } else {
            Iterator gIterator = graphList.iterator();
            Iterator nlIterator = nodeLists.iterator();
            Iterator elIterator = edgeLists.iterator();
            // Becomes true if any graph had something to unhide; only then is the command kept in
            // the undo history.
            boolean mod = false;

            while (gIterator.hasNext()) {
                TSEGraph g = (TSEGraph) gIterator.next();
                List nList = (List) nlIterator.next();
                List eList = (List) elIterator.next();
                Iterator eIterator;
                Iterator nIterator;

                // The per-graph lists stored in nodeLists and edgeLists are filtered in place, so
                // redo and undo see the filtered lists.
                preprocessLists(nList, eList, graphManager);

                modified = !nList.isEmpty() || !eList.isEmpty();

                mod |= modified;

                if (modified) {
                    // need to clear all selection in this graph
                    if (g.hasSelected()) {
                        g.deselectAll();
                    }

                    manager.unhide(g, nList, eList, true);

                    // grab all of the objects so that they can be re-hidden
                    nList = manager.getResultNodeList();
                    // These result lists go only to locals for selection; nodeLists and edgeLists
                    // keep the filtered request lists used by redo and undo.
                    eList = manager.getResultEdgeList();

                    nIterator = nList.iterator();

                    while (nIterator.hasNext()) {
                        TSENode node = (TSENode) nIterator.next();

                        List normalEdgeList = node.buildIncidentIntergraphEdgeList(true, true, true, true);
                        List metaEdgeList;

                        node.setSelected(true);
                        node.setLabelsSelected(true);
                        node.setConnectorLabelsSelected(true);

                        Iterator normalEdgeIterator = normalEdgeList.iterator();

                        while (normalEdgeIterator.hasNext()) {
                            TSEEdge edge = (TSEEdge) normalEdgeIterator.next();
                            edge.setSelected(true);
                            edge.setLabelsSelected(true);

                            if (!intergraphEdges.contains(edge)) {
                                intergraphEdges.add(edge);
                            }
                        }

                        metaEdgeList = node.buildIncidentMetaEdgeList();
                        normalEdgeIterator = metaEdgeList.iterator();

                        while (normalEdgeIterator.hasNext()) {
                            TSEEdge edge = (TSEEdge) normalEdgeIterator.next();
                            edge.setSelected(true);
                            edge.setLabelsSelected(true);
                        }
                    }

                    // reselect objects
                    eIterator = eList.iterator();

                    while (eIterator.hasNext()) {
                        TSEEdge edge = (TSEEdge) eIterator.next();
                        edge.setSelected(true);
                        edge.setLabelsSelected(true);
                    }
                }
            }

            setAddToUndoHistory(mod);
        }

        // checkMetaEdges fills the two lists and updateMetaEdges applies them. The lists are kept
        // so redo and undo can replay the same insertions and removals without recomputing them.
        if (updateMetaEdges) {
            // update the meta edges
            insertedMetaEdges = new Vector();
            removedMetaEdges = new Vector();
            graphManager.checkMetaEdges(insertedMetaEdges, removedMetaEdges);
            graphManager.updateMetaEdges(insertedMetaEdges, removedMetaEdges, insertedMetaEdges);

            TSENestingManager nestingManager = (TSENestingManager) graphManager.getNestingManager();

            for (TSEEdge edge : (List<TSEEdge>) insertedMetaEdges) {
                // Each inserted meta edge gets its own clone of the nesting manager's current meta
                // edge UI.
                edge.setUI((TSEEdgeUI) nestingManager.getCurrentMetaEdgeUI().clone());
            }
        }

        // The adjustment covers the unhidden nodes plus the path nodes of the unhidden edges. For
        // example, an edge with two path nodes adds both, and an edge with none adds nothing.
        if (geometricAdjustment) {
            List graphObjects = new Vector();

            if (nodeList != null) {
                graphObjects.addAll(nodeList);
            }

            if (edgeList != null) {
                Iterator eIter = edgeList.iterator();

                while (eIter.hasNext()) {
                    TSDEdge edge = (TSEEdge) eIter.next();

                    if (edge.numberOfPathNodes() > 0) {
                        graphObjects.addAll(edge.pathNodes());
                    }
                }
            }

            // Initial objects are set here rather than at init because the lists were replaced by
            // the manager's results above.
            adjustmentCommand.setInitialObjects(graphObjects);
            adjustmentCommand.execute();
        }

        // Leaves the manager's shared result lists empty for the next caller.
        manager.clearResultLists();
    }

    @Override
    protected void redoAction() throws Throwable {
        TSEHidingManager manager = (TSEHidingManager) TSHidingManager.getManager(
                (TSEGraphManager) graph.getOwnerGraphManager());

        if (!deep) {
            manager.unhide(graph, nodeList, edgeList, false);

            // need to clear all selection in this graph
            graphManager.selectAll(false);

            Iterator iterator = nodeList.iterator();

            while (iterator.hasNext()) {
                TSENode node = (TSENode) iterator.next();

                List normalEdgeList = node.buildIncidentIntergraphEdgeList(true, true, true, true);

                node.setSelected(true);
                node.setLabelsSelected(true);
                node.setConnectorLabelsSelected(true);

                Iterator normalEdgeIterator = normalEdgeList.iterator();

                while (normalEdgeIterator.hasNext()) {
                    final TSEEdge edge = (TSEEdge) normalEdgeIterator.next();
                    edge.setSelected(true);
                    edge.setLabelsSelected(true);
                }
            }

            // reselect objects
            iterator = edgeList.iterator();

            while (iterator.hasNext()) {
                final TSEEdge edge = (TSEEdge) iterator.next();
                edge.setSelected(true);
                edge.setLabelsSelected(true);
            }
        } else {
            Iterator gIterator = graphList.iterator();
            Iterator elIterator = edgeLists.iterator();
            Iterator nlIterator = nodeLists.iterator();
            Iterator iterator;

            // need to clear all selection in this graph
            graphManager.selectAll(false);

            while (gIterator.hasNext()) {
                TSEGraph g = (TSEGraph) gIterator.next();
                List nList = (List) nlIterator.next();
                List eList = (List) elIterator.next();

                manager.unhide(g, nList, eList, false);

                Iterator nIterator = nList.iterator();

                while (nIterator.hasNext()) {
                    TSENode node = (TSENode) nIterator.next();

                    List normalEdgeList = node.buildIncidentIntergraphEdgeList(true, true, true, true);

                    node.setSelected(true);
                    node.setLabelsSelected(true);
                    node.setConnectorLabelsSelected(true);

                    Iterator normalEdgeIterator = normalEdgeList.iterator();

                    while (normalEdgeIterator.hasNext()) {
                        final TSEEdge edge = (TSEEdge) normalEdgeIterator.next();
                        edge.setSelected(true);
                        edge.setLabelsSelected(true);
                    }
                }

                // reselect objects
                iterator = eList.iterator();

                while (iterator.hasNext()) {
                    final TSEEdge edge = (TSEEdge) iterator.next();
                    edge.setSelected(true);
                    edge.setLabelsSelected(true);
                }
            }
        }

        // Recorded meta edges are reinserted into their owner graphs and the recorded removals are
        // repeated, instead of running checkMetaEdges again.
        if (updateMetaEdges) {
            Iterator iterator = insertedMetaEdges.iterator();

            while (iterator.hasNext()) {
                TSEdge edge = (TSEEdge) iterator.next();
                edge.getOwnerGraph().insert(edge);
            }

            iterator = removedMetaEdges.iterator();

            while (iterator.hasNext()) {
                TSEdge edge = (TSEEdge) iterator.next();
                graphManager.remove(edge);
            }
        }

        if (geometricAdjustment) {
            // Runs after the objects are visible again, matching the order used in doAction.
            adjustmentCommand.redo();
        }

        manager.clearResultLists();
    }

    @Override
    protected void undoAction() throws Throwable {
        TSEHidingManager manager = (TSEHidingManager) TSHidingManager.getManager(
                (TSEGraphManager) graph.getOwnerGraphManager());

        if (geometricAdjustment) {
            adjustmentCommand.undo();
        }

        // Meta edges inserted by doAction are removed, and those it removed are put back into
        // their owner graphs.
        if (updateMetaEdges) {
            Iterator iterator = insertedMetaEdges.iterator();

            while (iterator.hasNext()) {
                TSEdge edge = (TSEEdge) iterator.next();
                graphManager.remove(edge);
            }

            iterator = removedMetaEdges.iterator();

            while (iterator.hasNext()) {
                TSEdge edge = (TSEEdge) iterator.next();
                edge.getOwnerGraph().insert(edge);
            }
        }

        if (!deep) {
            manager.hide(graph, nodeList, edgeList);
        } else {
            Iterator gIterator = graphList.iterator();
            Iterator elIterator = edgeLists.iterator();
            Iterator nlIterator = nodeLists.iterator();

            // Relies on graphList, nodeLists and edgeLists staying aligned, as init guarantees by
            // dropping graphs with nothing hidden.
            while (gIterator.hasNext()) {
                TSEGraph g = (TSEGraph) gIterator.next();
                List nList = (List) nlIterator.next();
                List eList = (List) elIterator.next();

                manager.hide(g, nList, eList);
            }
        }

        manager.clearResultLists();
    }

    @Override
    public boolean isCoalesced() {
        return true;
    }

    /**
     * Fires a complexity change event for each of the given edges and nodes and removes those for which the event
     * manager returns false.
     * 
     * @param nodes
     *            the nodes to unhide
     * @param edges
     *            the edges to unhide
     * @param graphManager
     *            the graph manager whose event manager fires the events
     */
    private void preprocessLists(List nodes,
            List edges,
            TSEGraphManager graphManager) {
        // Edges are checked before nodes, one event per object. Removal goes through the iterator,
        // so the lists passed in must be mutable; the Vector and GraphList instances used here
        // are.
        Iterator eIterator = edges.iterator();

        while (eIterator.hasNext()) {
            TSEEdge edge = (TSEEdge) eIterator.next();

            if (!graphManager.getEventManager()
                    .fireEvent(new TSComplexityChangeEvent(512L,
                            new TSComplexityChangeEventData(edge, null, null)),
                            true)) {
                eIterator.remove();
            }
        }

        Iterator iterator = nodes.iterator();

        while (iterator.hasNext()) {
            TSENode node = (TSENode) iterator.next();

            if (!graphManager.getEventManager()
                    .fireEvent(new TSComplexityChangeEvent(256L,
                            new TSComplexityChangeEventData(node, null, null)),
                            true)) {
                iterator.remove();
            }
        }
    }

    /**
     * Sets the flag to update the meta edges.
     * <p>
     * By default, the meta edges are updated.
     * 
     * @param updateMetaEdges
     *            if true, meta edges are updated.
     */
    public void setUpdateMetaEdges(boolean updateMetaEdges) {
        // doAction reads the flag to decide whether to record meta edge changes, and redoAction
        // and undoAction read it again to decide whether to replay those recorded lists.
        this.updateMetaEdges = updateMetaEdges;
    }

}
