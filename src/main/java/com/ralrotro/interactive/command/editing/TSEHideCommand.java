package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.drawing.TSDGraph;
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
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.GraphList;
import com.ralrotro.util.event.TSBaseEventManager;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * This command handles hiding of a graph and its sub graphs. There are two
 * modes: the first mode is that only the current graph is processed (graph
 * level mode), the second mode is that all the graphs nested inside this
 * graph, if any, are processed too (recursive mode). In recursive mode each
 * processed graph has its own list of edges and its own list of nodes. This
 * command pre-processes the input lists by firing an event for each object
 * and hands the remaining objects over to the <code>TSHidingManager</code>.
 */
public class TSEHideCommand extends TSCommand {
    /**
     * This represents the viewport canvas which has the graph where the command
     * is to be applied.
     */
    TSViewportCanvas canvas = null;

    /**
     * This represents the graph where the command is to be applied.
     */
    TSEGraph graph;

    /**
     * List of all the nested subgraphs of <code>graph</code>.
     */
    List graphList;

    /**
     * If <code>true</code> then the command performs operation recursively.
     */
    boolean deep;

    /**
     * The edges to be hidden, or, in recursive mode, a list of such lists,
     * one per processed graph.
     */
    List edgeLists;

    /**
     * A list of all the edges whose geometry is affected by hiding.
     */
    List affectedEdges;

    /**
     * The nodes to be hidden, or, in recursive mode, a list of such lists,
     * one per processed graph.
     */
    List nodeLists;

    /**
     * A list of all the nodes whose geometry is affected by hiding.
     */
    List affectedNodes;

    /**
     * This flag will be set to <code>true</code> if the meta edges should
     * be updated. This flag is set to <code>true</code> by default.
     */
    boolean updateMetaEdges;

    /**
     * This list will contain the output meta edges that were removed with last
     * updating of the meta edges.
     */
    List removedMetaEdges;

    /**
     * This list will contain the output meta edges that were inserted with last
     * updating of the meta edges.
     */
    List insertedMetaEdges;

    /**
     * The graph manager that owns the graphs.
     */
    TSEGraphManager graphManager;

    GraphGeometryCommand adjustmentCommand;

    boolean geometricAdjustment = false;

    /**
     * Constructor of this command, which takes the canvas holding the graph to
     * hide, the graph whose content should be processed, and a flag indicating
     * whether also nested graphs should be processed.
     * 
     * @param c
     *            The Canvas where this command is applied.
     * @param g
     *            The graph whose selected nodes and edges should be hidden.
     * @param d
     *            <code>true</code> will cause this command to perform
     *            recursively nested hiding. <code>False</code> will cause the
     *            command to access only the nodes at graph level.
     */
    public TSEHideCommand(TSViewportCanvas c, TSEGraph g, boolean d) {
        // Only the constructor taking a graph sets graph and graphManager here; the list
        // constructor leaves them null until init().
        canvas = c;
        graph = g;
        deep = d;

        // The graph must be owned by a TSEGraphManager, or this cast fails.
        graphManager = (TSEGraphManager) graph
                .getOwnerGraphManager();
        edgeLists = null;
        nodeLists = null;
        affectedEdges = new Vector();
        affectedNodes = new Vector();

        // In graph-level mode edgeLists and nodeLists hold edges and nodes directly. In recursive
        // mode they hold one list per graph.
        if (!deep) {
            graphList = null;

            // Copies of the selection are taken, so later selection changes do not alter what this
            // command hides.
            edgeLists = new Vector(graph.selectedEdges());
            nodeLists = new Vector(graph.selectedNodes());

            // Only the selected objects count as affected here. The list constructor also adds the
            // in- and out-edges of each node.
            affectedEdges.addAll(edgeLists);
            affectedNodes.addAll(nodeLists);
        } else {
            graphList = new GraphList();

            // retrieves recursively all the subgraphs of the current graph
            TSNestingManager.buildAllNestedGraphList(graph, graphList, false);

            // The graph itself goes first, so the topmost graph is processed before the graphs
            // nested in it.
            graphList.add(0, graph);

            ListIterator i = graphList.listIterator();
            edgeLists = new Vector();
            nodeLists = new Vector();

            // graphList, edgeLists and nodeLists stay parallel: entry k of each belongs to the
            // same graph. doAction, redoAction and undoAction walk them in lockstep.
            while (i.hasNext()) {
                TSEGraph myGraph = (TSEGraph) i.next();

                Vector selectedEdges = new Vector(myGraph.selectedEdges());
                Vector selectedNodes = new Vector(myGraph.selectedNodes());

                if (selectedEdges.size() == 0 && selectedNodes.size() == 0) {
                    // A graph with nothing selected is dropped from graphList and gets no entries
                    // in edgeLists or nodeLists. This keeps the three lists the same length.
                    i.remove();
                } else {
                    edgeLists.add(selectedEdges);
                    nodeLists.add(selectedNodes);

                    affectedEdges.addAll(selectedEdges);
                    affectedNodes.addAll(selectedNodes);
                }
            }
        }

        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
    }

    /**
     * Constructor of this command, which takes the canvas holding the graph
     * where the command is to be applied, a list of the nodes to be hidden,
     * and a list of the edges to be hidden.
     * 
     * @param c
     *            The Canvas where this command is to be applied.
     * @param nodes
     *            The nodes to be hidden.
     * @param edges
     *            The edges to be hidden.
     * 
     */
    public TSEHideCommand(TSViewportCanvas c, List nodes, List edges) {

        // At least one of the two lists must be non-null and non-empty. So when one is null, the
        // other is known to hold objects.
        TSSystem
                .tsAssert(c != null
                        && ((nodes != null && nodes.size() > 0) || (edges != null && edges
                                .size() > 0)));

        canvas = c;
        // A null list is replaced by an empty one, so later code never sees null. Both cannot be
        // null after the assertion.
        if (nodes == null) {
            nodes = new GraphList();
        } else if (edges == null) {
            edges = new GraphList();
        }

        deep = false;

        // The caller's lists are stored, not copied. doAction filters, clears and refills them in
        // place, so the caller sees those changes.
        nodeLists = nodes;
        edgeLists = edges;
        affectedEdges = new Vector();
        affectedNodes = new Vector();

        // An edge that is in the list and also incident to a listed node is added twice.
        affectedEdges.addAll(edgeLists);
        affectedNodes.addAll(nodeLists);

        Iterator i = nodeLists.iterator();

        while (i.hasNext()) {
            TSENode node = (TSENode) i.next();

            // Hiding a node also affects the geometry of its incoming and outgoing edges.
            affectedEdges.addAll(node.inEdges());
            affectedEdges.addAll(node.outEdges());
        }

        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
    }

    /**
     * Initialize this command: the graph and its owning manager if necessary
     * (constructor with edge and node lists), and the geometric adjustment.
     */
    protected void init() {
        super.init();

        // Calculate the graph and graph manager, if necessary
        if (graph == null) {
            // graph is null only after the list constructor. If no nodes were given, the assertion
            // there guarantees at least one edge.
            if (nodeLists != null && nodeLists.size() != 0) {
                graph = (TSEGraph) ((TSENode) nodeLists.get(0)).getOwner();
            } else if (edgeLists != null) {
                graph = (TSEGraph) ((TSEEdge) edgeLists.get(0)).getOwner();
            }
            graphManager = (TSEGraphManager) graph
                    .getOwnerGraphManager();
        }

        // Reset first, so an earlier value does not survive a re-init when the preference is off.
        geometricAdjustment = false;
        geometricAdjustment = new TSEditingCommandPreferenceTailor(
                canvas.getPreferenceData()).isApplyGeometricAdjustment();
        if (geometricAdjustment) {
            // The adjustment covers affectedNodes as collected by the constructor, before doAction
            // filters the lists.
            adjustmentCommand = new GraphGeometryCommand(graphManager,
                    affectedNodes, 4);
        }
    }

    /**
     * This performs the hiding of the selected nodes and edges, through
     * pre-processing of the input lists before handing them over to the
     * <code>TSHidingManager</code>.
     */
    protected void doAction() throws Throwable {
        // obtains the top level hiding manager
        TSEHidingManager hidingManager = (TSEHidingManager) TSHidingManager
                .getManager(graphManager);
        // Graph dependent hiding

        if (!deep) {
            // Apply the changes to the application
            preprocessLists(nodeLists, edgeLists, graphManager);

            // Deselect all the graph sub graphs
            graph.deselectAll();
            hidingManager.hide(graph, nodeLists, edgeLists);
            // After hiding, the lists are replaced by the hiding manager's result lists. Redo and
            // undo then replay what was actually hidden, not the original input.
            nodeLists.clear();
            edgeLists.clear();
            nodeLists.addAll(hidingManager
                    .getResultNodeList());
            edgeLists.addAll(hidingManager
                    .getResultEdgeList());
        } else {
            ListIterator ig = graphList.listIterator();
            ListIterator ine = nodeLists.listIterator();
            ListIterator ie = edgeLists.listIterator();
            boolean addToHistory = false;
            boolean changePerformed = false;
            // Apply the changes to the application
            // Traverse graph topdown when hiding through the entire structure.
            while (ig.hasNext()) {
                TSEGraph myGraph = (TSEGraph) ig.next();
                List selectedEdges = (List) ie.next();
                List selectedNodes = (List) ine.next();

                preprocessLists(selectedNodes, selectedEdges, graphManager);

                // A graph whose objects were all vetoed during preprocessing is skipped and not
                // hidden.
                changePerformed = !selectedNodes.isEmpty()
                        || !selectedEdges.isEmpty();

                // addToHistory stays true once any graph has had something hidden.
                addToHistory = addToHistory || changePerformed;
                // do the hiding if there are still nodes/edges to hide
                if (changePerformed) {
                    // Deselect all sub graphs of the current graph
                    myGraph.deselectAll();
                    hidingManager.hide(myGraph,
                            selectedNodes, selectedEdges);

                    selectedNodes.clear();
                    selectedEdges.clear();
                    selectedNodes.addAll(hidingManager
                            .getResultNodeList());
                    selectedEdges.addAll(hidingManager
                            .getResultEdgeList());
                }
            }
            // The command goes into the undo history only if at least one graph had something to
            // hide.
            setAddToUndoHistory(addToHistory);
        }

        // updates the output meta edges
        if (updateMetaEdges) {
            // Fresh lists on every run. Redo and undo replay exactly these lists, so they must not
            // be shared between executions.
            insertedMetaEdges = new Vector();
            removedMetaEdges = new Vector();
            graphManager.checkMetaEdges(insertedMetaEdges, removedMetaEdges);

            graphManager.updateMetaEdges(insertedMetaEdges, removedMetaEdges,
                    insertedMetaEdges);

            TSENestingManager nestingManager = (TSENestingManager) graphManager
                    .getNestingManager();

            Iterator it = insertedMetaEdges.iterator();

            while (it.hasNext()) {
                TSEEdge edge = (TSEEdge) it.next();

                // Each inserted meta edge gets its own clone of the current meta edge UI, so the
                // edges do not share one UI object.
                edge.setUI((TSEEdgeUI) nestingManager.
                        getCurrentMetaEdgeUI().clone());
            }

            // Meta edges removed by the update are taken out of the edge lists, so redo and undo
            // do not pass them to the hiding manager.
            it = removedMetaEdges.iterator();

            while (it.hasNext()) {
                removeEdgeFromLists((TSEEdge) it.next());
            }
        }

        // The geometric adjustment runs only after hiding and the meta edge update are complete.
        if (geometricAdjustment) {
            adjustmentCommand.execute();
        }

        // clear the result node and edge lists
        hidingManager.clearResultLists();
    }

    /**
     * Fires event on every node and edge (in the given lists) to see if the
     * change can be performed on them.
     */
    private void preprocessLists(List nodeList, List edgeList,
            TSEGraphManager graphManager) {

        // Both lists are filtered in place; vetoed objects are removed from the caller's lists.
        // Edges are checked before nodes.
        TSBaseEventManager eventManager = graphManager
                .getEventManager();

        Iterator ite = edgeList.iterator();
        while (ite.hasNext()) {
            TSEEdge edge = (TSEEdge) ite.next();

            // A listener can veto the change, in which case fireEvent returns false. Edges and
            // nodes use different event codes.
            boolean canBeProcessed = eventManager.fireEvent(
                    new TSComplexityChangeEvent(
                            128L,
                            new TSComplexityChangeEventData(edge, null, null)),
                    true);

            if (!canBeProcessed) {
                ite.remove();
            }
        }

        Iterator itn = nodeList.iterator();

        while (itn.hasNext()) {
            TSENode node = (TSENode) itn.next();

            boolean canBeProcessed = eventManager.fireEvent(
                    new TSComplexityChangeEvent(
                            64L,
                            new TSComplexityChangeEventData(node, null, null)),
                    true);

            if (!canBeProcessed) {
                itn.remove();
            }
        }
    }

    /**
     * Removes the given edge from the edge lists.
     * 
     * @param edge
     *            The edge that is to be removed.
     */
    private void removeEdgeFromLists(TSEEdge edge) {
        // In recursive mode the list that held the edge is not tracked, so the edge is removed
        // from every per-graph list.
        if (!deep) {
            edgeLists.remove(edge);
        } else {
            Iterator it = edgeLists.iterator();
            while (it.hasNext()) {
                List currentList = (List) it.next();
                currentList.remove(edge);
            }
        }
    }

    /**
     * This performs the re-hiding of the nodes and edges.
     */
    protected void redoAction() throws Throwable {
        // obtains the top level hiding manager
        TSEHidingManager hidingManager = (TSEHidingManager) TSHidingManager
                .getManager(((TSEGraphManager) graph
                        .getOwner()));

        // Redo passes the stored result lists from doAction straight to the hiding manager. No
        // vetoing events are fired again.
        if (!deep) {
            hidingManager.hide(graph, nodeLists, edgeLists);
        } else {
            ListIterator ig = graphList.listIterator();
            ListIterator ie = edgeLists.listIterator();
            ListIterator ine = nodeLists.listIterator();

            while (ig.hasNext()) {
                hidingManager.hide((TSEGraph) ig.next(),
                        (List) ine.next(), (List) ie.next());
            }
        }

        // update meta edges, if necessary
        if (updateMetaEdges) {
            // Redo repeats the meta edge changes from doAction: the inserted ones go back into
            // their owner graph, and the removed ones are removed again.
            Iterator it = insertedMetaEdges.iterator();
            while (it.hasNext()) {
                TSEdge edge = (TSEEdge) it.next();

                edge.getOwnerGraph().insert(edge);
            }

            it = removedMetaEdges.iterator();

            while (it.hasNext()) {
                TSEEdge edge = (TSEEdge) it.next();
                graphManager.remove(edge);
            }
        }

        // Redo replays the stored adjustment rather than computing a new one.
        if (geometricAdjustment) {
            adjustmentCommand.redo();
        }

        // clear the result lists
        hidingManager.clearResultLists();
    }

    /**
     * Returns <code>true</code>, since this command is coalesced.
     */
    public boolean isCoalesced() {
        return true;
    }

    /**
     * This undoes the hiding of the nodes and edges and selects them again.
     */
    protected void undoAction() throws Throwable {
        // Undo runs in the reverse order of doAction: geometry first, then meta edges, then
        // unhiding.
        if (geometricAdjustment) {
            adjustmentCommand.undo();
        }

        if (updateMetaEdges) {
            // Update the meta edges.
            Iterator it = insertedMetaEdges.iterator();

            while (it.hasNext()) {
                graphManager.remove((TSEEdge) it.next());
            }

            it = removedMetaEdges.iterator();

            while (it.hasNext()) {
                TSEEdge edge = (TSEEdge) it.next();
                // A removed meta edge whose owner is a hide graph is inserted into the graph that
                // hideFromGraph() returns.
                TSDGraph ownerGraph = (TSEGraph) edge.getOwnerGraph();

                if (ownerGraph.isHideGraph()) {
                    ownerGraph = (TSEGraph) ownerGraph.hideFromGraph();
                }
                ownerGraph.insert(edge);
            }
        }

        TSEHidingManager hidingManager = (TSEHidingManager) TSHidingManager
                .getManager(((TSEGraphManager) graph
                        .getOwner()));

        // After unhiding, the whole selection is cleared. Then exactly the restored objects are
        // selected: their labels, connector labels, and the incident intergraph and meta edges of
        // each node.
        if (!deep) {
            hidingManager.unhide(graph, nodeLists,
                    edgeLists, false);
            ((TSEGraphManager) graph.getOwnerGraphManager())
                    .selectAll(false);

            ListIterator in = nodeLists.listIterator();

            while (in.hasNext()) {
                // Select the previously hidden node together with its
                // incident intergraph and meta edges
                TSENode node = (TSENode) in.next();

                node.setSelected(true);
                node.setLabelsSelected(true);
                node.setConnectorLabelsSelected(true);

                Iterator it = node.buildIncidentIntergraphEdgeList(
                        true, true, true, true).iterator();
                while (it.hasNext()) {
                    TSEEdge edge = (TSEEdge) it.next();
                    edge.setSelected(true);
                    edge.setLabelsSelected(true);
                }

                it = node.buildIncidentMetaEdgeList().iterator();
                while (it.hasNext()) {
                    TSEEdge edge = (TSEEdge) it.next();
                    edge.setSelected(true);
                    edge.setLabelsSelected(true);
                }
            }

            ListIterator ie = edgeLists.listIterator();

            while (ie.hasNext()) {
                TSEEdge edge = (TSEEdge) ie.next();

                edge.setSelected(true);
                edge.setLabelsSelected(true);
            }
        } else {
            // The selection is cleared once, before the loop. Selections made for one graph are
            // then not undone while handling a later graph.
            ListIterator ig = graphList.listIterator();
            ListIterator ie = edgeLists.listIterator();
            ListIterator ine = nodeLists.listIterator();

            ((TSEGraphManager) graph.getOwnerGraphManager())
                    .selectAll(false);

            while (ig.hasNext()) {
                TSEGraph myGraph = (TSEGraph) ig.next();
                List selectedNodes = (List) ine.next();
                List selectedEdges = (List) ie.next();

                hidingManager.unhide(myGraph,
                        selectedNodes, selectedEdges, false);

                Iterator in = selectedNodes.iterator();
                while (in.hasNext()) {
                    // Select the previously hidden node together with its
                    // incident intergraph and meta edges
                    TSENode node = (TSENode) in.next();

                    node.setSelected(true);
                    node.setLabelsSelected(true);
                    node.setConnectorLabelsSelected(true);

                    Iterator it = node
                            .buildIncidentIntergraphEdgeList(true, true, true,
                                    true).iterator();
                    while (it.hasNext()) {
                        TSEEdge edge = (TSEEdge) it.next();
                        edge.setSelected(true);
                        edge.setLabelsSelected(true);
                    }

                    it = node.buildIncidentMetaEdgeList().iterator();
                    while (it.hasNext()) {
                        TSEEdge edge = (TSEEdge) it.next();
                        edge.setSelected(true);
                        edge.setLabelsSelected(true);
                    }
                }

                ListIterator ie1 = selectedEdges.listIterator();

                while (ie1.hasNext()) {
                    TSEEdge edge = (TSEEdge) ie1.next();

                    edge.setSelected(true);
                    edge.setLabelsSelected(true);
                }
            }
        }
        // clear the result lists
        hidingManager.clearResultLists();
    }

    /**
     * Sets whether this command updates the meta edges.
     * 
     * @param updateMetaEdges
     *            If <code>true</code> then the meta edges are to be computed
     *            again.
     */
    public void setUpdateMetaEdges(boolean updateMetaEdges) {
        this.updateMetaEdges = updateMetaEdges;
    }
}
