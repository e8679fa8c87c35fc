/*
 * Expands collapsed nodes that own nested graphs as an undoable command, and collapses them again
 * on undo. The constructors collect the target nodes in one of three ways: from a graph's child
 * graphs filtered by selection, from an explicit list, or from a single node. doAction snapshots
 * the margins of every nested graph and the clippings of each expanded node's edges, expands the
 * nodes, then reconciles meta-edges. It records which meta-edges it inserted and removed.
 * undoAction and redoAction replay those recorded lists instead of recomputing them, and they use
 * the pruned node list and the saved clipping and margin snapshots that doAction leaves behind.
 */
package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.EdgeClippingState;
import com.ralrotro.drawing.complexity.TSHidingManager;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.complexity.event.TSComplexityChangeEvent;
import com.ralrotro.drawing.complexity.event.TSComplexityChangeEventData;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.complexity.TSEHidingManager;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.GraphList;
import com.ralrotro.util.FeatureGate;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * This class is a command to expand a node with a nested graph. Expanding the node with the nested graph has the effect
 * of exposing the nested graph in its parent graph.
 * 
 */
public class TSEExpandCommand extends TSCommand {

    /**
     * Reference to canvas.
     */
    TSViewportCanvas canvas = null;

    /**
     * List of nodes to expand.
     */
    List nodeList;

    /**
     * Whether to compress meta edges.
     */
    boolean compressMetaEdges;

    /**
     * List of nested graphs.
     */
    List graphs;

    /**
     * Margin list for each graph.
     */
    List margins;

    /**
     * Reference to the graph manager.
     */
    TSEGraphManager graphManager;

    /**
     * List of previously stored old clipping values.
     */
    List oldClippingList = new LinkedList();

    /**
     * Update meta-edges.
     */
    boolean updateMetaEdges;

    /**
     * List of removed meta-edges.
     */
    List removedMetaEdges;

    /**
     * List of inserted meta-edges.
     */
    List insertedMetaEdges;

    /**
     * List of removed but invisible meta-edges.
     */
    List hiddenRemovedMetaEdges = new Vector();

    /**
     * When removing the invisible meta-edges, cache the end nodes for their hiding marks.
     */
    List hiddenRemovedMetaEdgeEndNodes = new Vector();

    /**
     * The geometry adjustment command, executed after expanding and undone before collapsing.
     */
    GraphGeometryCommand adjustmentCommand;

    /**
     * Whether to do the geometric adjustment.
     */
    boolean geometricAdjustment = false;

    /**
     * Create an expand command for the nodes in the input graph.
     * 
     * @param canvas the canvas.
     * @param graph the graph.
     * @param recurse true to process recursive nesting.
     * 
     */
    public TSEExpandCommand(TSViewportCanvas canvas, TSEGraph graph, boolean recurse) {
        // Delegates with processAll false, so only parents that are currently selected are
        // collected.
        this(canvas, graph, recurse, false);
    }

    /**
     * Create an expand command for the nodes in the input graph.
     * 
     * @param canvas the canvas.
     * @param graph the graph.
     * @param recurse true to process recursive nesting.
     * @param processAll whether to use the selection status to filter out nodes or not.
     * 
     */
    public TSEExpandCommand(TSViewportCanvas canvas, TSEGraph graph, boolean recurse, boolean processAll) {
        this.canvas = canvas;
        nodeList = new Vector();
        graphManager = (TSEGraphManager) graph.getOwnerGraphManager();
        TSEGraph nestedGraph = null;
        TSENode parent = null;
        List graphList = new GraphList();
        // getNodeList() returns nodeList itself, so adding to nodesToExpand fills the command's
        // own node list.
        List nodesToExpand = getNodeList();
        if (!recurse) {
            // Without recursion only direct child graphs are scanned; with it, every descendant
            // graph is scanned, so nodes nested several levels deep are expanded too.
            graph.buildChildGraphList(graphList);
        } else {
            graph.buildAllChildGraphList(graphList);
        }
        for (Iterator i = graphList.iterator(); i.hasNext();) {
            nestedGraph = (TSEGraph) i.next();
            // Graphs whose parent is not a node are skipped, since there is no node to expand for
            // them.
            if (nestedGraph.getParent() instanceof TSENode) {
                parent = (TSENode) nestedGraph.getParent();
                // The condition reduces to processAll || parent.isSelected(): every parent when
                // processAll is set, otherwise only selected ones.
                if (((!processAll) && parent.isSelected()) || processAll) {
                    // Parents that are already expanded are left out, so the list holds only
                    // collapsed nodes.
                    if (!parent.isExpanded()) {
                        nodesToExpand.add(parent);
                    }
                }
            }
        }
        // With nothing to expand, the command is kept out of the undo history.
        if (nodesToExpand.size() == 0) {
            setAddToUndoHistory(false);
        }
        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
        // The compress flag is copied from the manager once, at construction, so later changes to
        // the manager do not affect this command.
        compressMetaEdges = graphManager.getCompressMetaEdges();
    }

    /**
     * Create an expand command for a list of selected nodes.
     * 
     * @param canvas the canvas.
     * @param nodes a list of selected nodes.
     * 
     */
    public TSEExpandCommand(TSViewportCanvas canvas, List nodes) {
        this.canvas = canvas;
        graphManager = null;
        if (nodes != null) {
            // The caller's list is kept as is, not copied, so nodes that doAction drops from
            // getNodeList() are removed from that same list.
            nodeList = nodes;
        } else {
            nodeList = new Vector();
        }
        // An empty list leaves graphManager null; storeOldMargins then stores nothing, and
        // restoreMargins skips its work because graphs stays null.
        if (nodeList.size() == 0) {
            setAddToUndoHistory(false);
            compressMetaEdges = true;
        } else {
            // Only the first node is consulted: the manager is the owner of its owner graph, and
            // it is used for every node in the list.
            graphManager = (TSEGraphManager) ((TSEGraph) ((TSENode) nodes.get(0)).getOwnerGraph()).getOwner();
            compressMetaEdges = graphManager.getCompressMetaEdges();
        }
        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
    }

    /**
     * Create an expand command for the single node passed in.
     * 
     * @param canvas the canvas.
     * @param node the selected node.
     * 
     */
    public TSEExpandCommand(TSViewportCanvas canvas, TSENode node) {
        // The list constructor starts with an empty Vector and turns off undo history; the lines
        // after it add the node and turn history back on.
        this(canvas, (List) null);
        nodeList.add(node);
        setAddToUndoHistory(true);
        // The manager is reached through the node's owner graph, because the delegated call had no
        // node to take it from.
        graphManager = (TSEGraphManager) node.getOwner().getOwner();
        compressMetaEdges = graphManager.getCompressMetaEdges();
        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
    }

    /**
     * Initializes the command.
     * 
     */
    protected void init() {
        super.init();
        // The geometry adjustment preference is read when the command is initialised, not when it
        // is constructed.
        geometricAdjustment = new TSEditingCommandPreferenceTailor(canvas.getPreferenceData())
                .isApplyGeometricAdjustment();
        if (geometricAdjustment && !getNodeList().isEmpty()) {
            // The adjustment command is only built when the preference is on and there are nodes;
            // doAction and undoAction use it only under those same conditions.
            adjustmentCommand = new GraphGeometryCommand(graphManager, getNodeList(), 0);
        }
    }

    /**
     * Expand the nodes.
     * 
     * @throws Throwable
     */
    @Override
    protected void doAction() throws Throwable {
        FeatureGate.check(FeatureGate.EXPAND_COMMAND);
        // Margins are snapshotted before anything expands, so restoreMargins on undo can return
        // every nested graph to its pre-expand margins.
        storeOldMargins();
        if (!getNodeList().isEmpty()) {
            TSEGraphManager graphManager = getGraphManager();
            // Everything is deselected first, so that after the loop only the nodes actually
            // expanded are selected.
            graphManager.selectAll(false);
            TSENode parent = null;
            List nodesToExpand = new Vector();
            nodesToExpand.addAll(getNodeList());
            // Nodes are expanded from the last in the list to the first. The ones not expanded
            // here are removed from getNodeList(), so undo and redo skip them.
            Collections.reverse(nodesToExpand);
            Iterator iterator = nodesToExpand.iterator();
            boolean nodeExpanded = false;
            while (iterator.hasNext()) {
                parent = (TSENode) iterator.next();
                if ((parent.hasChildGraph()) && (!parent.isExpanded())) {
                    // Listeners receive a complexity-change event for the parent and may veto it;
                    // a false result drops the node from the command's list and leaves it
                    // collapsed.
                    boolean proceed = graphManager.getEventManager()
                            .fireEvent(new TSComplexityChangeEvent(1L, new TSComplexityChangeEventData(parent, null, null)), true);
                    if (!proceed) {
                        getNodeList().remove(parent);
                        continue;
                    }
                    // Clippings must be captured before expand and adjustIncidentClippings change
                    // them, otherwise undo would restore the already adjusted values.
                    storeOldClippings(parent);
                    TSNestingManager.expand(parent);
                    parent.adjustIncidentClippings();
                    parent.setSelected(true);
                    nodeExpanded = true;
                } else {
                    // Nodes with no child graph, or already expanded, are dropped here too, so the
                    // list ends up holding only nodes this call expanded.
                    getNodeList().remove(parent);
                }
            }
            // Meta-edges are only recomputed when at least one node was expanded and updating has
            // not been switched off through setUpdateMetaEdges.
            if (nodeExpanded && updateMetaEdges) {
                insertedMetaEdges = new Vector();
                removedMetaEdges = new Vector();
                // checkMetaEdges fills the two fresh lists; they are kept as fields because undo
                // and redo replay them.
                graphManager.checkMetaEdges(insertedMetaEdges, removedMetaEdges);
                TSEHidingManager hm = (TSEHidingManager) TSHidingManager.getManager(graphManager);
                for (iterator = removedMetaEdges.iterator(); iterator.hasNext();) {
                    TSEEdge eachRemoved = (TSEEdge) iterator.next();
                    // A removed meta-edge whose owner graph is a hide graph is recorded and
                    // unhidden. Its two end nodes are collected without duplicates, so each node's
                    // hide mark is refreshed once.
                    if (eachRemoved.getOwnerGraph().isHideGraph()) {
                        hiddenRemovedMetaEdges.add(eachRemoved);
                        List edgesToUnhide = new Vector();
                        edgesToUnhide.add(eachRemoved);
                        hm.unhide((TSEGraph) eachRemoved.getSourceNode().getOwnerGraph(), null, edgesToUnhide, false);
                        if (!hiddenRemovedMetaEdgeEndNodes.contains(eachRemoved.getSourceNode())) {
                            hiddenRemovedMetaEdgeEndNodes.add(eachRemoved.getSourceNode());
                        }
                        if (!hiddenRemovedMetaEdgeEndNodes.contains(eachRemoved.getTargetNode())) {
                            hiddenRemovedMetaEdgeEndNodes.add(eachRemoved.getTargetNode());
                        }
                    }
                }
                graphManager.updateMetaEdges(insertedMetaEdges, removedMetaEdges, insertedMetaEdges);
                TSENestingManager nestingManager = (TSENestingManager) this.graphManager.getNestingManager();
                // Each inserted meta-edge gets its own clone of the nesting manager's current
                // meta-edge UI rather than one shared instance.
                for (Iterator i = insertedMetaEdges.iterator(); i.hasNext();) {
                    TSEEdge edge = (TSEEdge) i.next();
                    edge.setUI((TSEEdgeUI) nestingManager.getCurrentMetaEdgeUI().clone());
                }
                if (!hiddenRemovedMetaEdgeEndNodes.isEmpty()) {
                    for (iterator = hiddenRemovedMetaEdgeEndNodes.iterator(); iterator.hasNext();) {
                        TSENode eachNode = (TSENode) iterator.next();
                        eachNode.getNodeUI().updateHideMark();
                    }
                }
                // The hiding manager's result lists are cleared once all unhide calls are done.
                hm.clearResultLists();
            }
            // The command enters undo history only if some node really expanded, for example not
            // when every listener vetoed.
            setAddToUndoHistory(nodeExpanded);
            if (geometricAdjustment) {
                // On first execution the adjustment runs with execute; when the command is being
                // redone from the undone state, the adjustment is redone instead.
                if (getState().equals(CREATED)) {
                    adjustmentCommand.execute();
                } else if (getState().equals(UNDONE)) {
                    adjustmentCommand.redo();
                }
            }
        }
    }

    /**
     * Expand undo operation.
     * 
     * @throws java.lang.Throwable
     */
    @Override
    protected void undoAction() throws Throwable {
        // An empty list means doAction expanded nothing, so there is nothing to reverse.
        if (!getNodeList().isEmpty()) {
            if (geometricAdjustment) {
                // The geometry adjustment ran last in doAction, so it is undone first, before any
                // structural change is reversed.
                adjustmentCommand.undo();
            }
            if (updateMetaEdges) {
                // Meta-edge changes are reversed in the opposite direction to doAction: inserted
                // edges are removed, and removed edges are reinserted into their owner graphs.
                for (Iterator i = insertedMetaEdges.iterator(); i.hasNext();) {
                    TSEEdge edge = (TSEEdge) i.next();
                    this.graphManager.remove(edge);
                }
                for (Iterator i = removedMetaEdges.iterator(); i.hasNext();) {
                    TSEEdge edge = (TSEEdge) i.next();
                    (edge).getOwnerGraph().insert(edge);
                }
                // Edges that doAction unhid are hidden again in their owner graph, and their end
                // nodes' hide marks are refreshed.
                if (!hiddenRemovedMetaEdges.isEmpty()) {
                    Iterator i = hiddenRemovedMetaEdges.iterator();
                    TSEHidingManager hm = (TSEHidingManager) TSHidingManager.getManager(graphManager);
                    while (i.hasNext()) {
                        TSEEdge hiddenEdge = (TSEEdge) i.next();
                        List edgesToHide = new Vector();
                        edgesToHide.add(hiddenEdge);
                        hm.hide((TSEGraph) hiddenEdge.getOwnerGraph(), null, edgesToHide);
                    }
                    for (Iterator iterator = hiddenRemovedMetaEdgeEndNodes.iterator(); iterator.hasNext();) {
                        TSENode eachNode = (TSENode) iterator.next();
                        eachNode.getNodeUI().updateHideMark();
                    }
                }
            }
            TSEGraphManager graphManager = getGraphManager();
            graphManager.selectAll(false);
            TSENode n;
            // Only nodes still expanded are collapsed, and each collapsed node is selected,
            // mirroring the selection doAction left.
            for (Iterator it = getNodeList().iterator(); it.hasNext();) {
                n = (TSENode) it.next();
                if (n.hasChildGraph()) {
                    if (n.isExpanded()) {
                        TSNestingManager.collapse(n);
                        n.setSelected(true);
                    }
                }
            }
            // Clippings and margins are restored after collapsing, so the saved values are what
            // remains even if collapse changes them.
            restoreOldClippings();
            restoreMargins();
        }
    }

    /**
     * Handles the redo operation.
     * 
     * @throws java.lang.Throwable
     */
    @Override
    protected void redoAction() throws Throwable {
        if (!getNodeList().isEmpty()) {
            // updateMetaEdges is cleared around super.redoAction(), so the flag-guarded meta-edge
            // branch of doAction cannot run during it; the recorded lists are replayed below
            // instead.
            boolean toUpdate = updateMetaEdges;
            updateMetaEdges = false;
            super.redoAction();
            updateMetaEdges = toUpdate;
            if (updateMetaEdges) {
                // Inserted meta-edges are put back into their owner graphs.
                for (Iterator i = insertedMetaEdges.iterator(); i.hasNext();) {
                    TSEEdge edge = (TSEEdge) i.next();
                    (edge).getOwnerGraph().insert(edge);
                }
                // Removed meta-edges that sat in hide graphs are unhidden before being removed,
                // repeating the order doAction used.
                if (!hiddenRemovedMetaEdges.isEmpty()) {
                    TSEEdge hiddenEdge;
                    Iterator i = hiddenRemovedMetaEdges.iterator();
                    TSEHidingManager hm = (TSEHidingManager) TSHidingManager.getManager(graphManager);
                    while (i.hasNext()) {
                        hiddenEdge = (TSEEdge) i.next();
                        List edgesToUnhide = new Vector();
                        edgesToUnhide.add(hiddenEdge);
                        hm.unhide((TSEGraph) hiddenEdge.getSourceNode().getOwnerGraph(), null, edgesToUnhide, false);
                    }
                    hm.clearResultLists();
                }
                // The remaining removed meta-edges are taken out through the manager, completing
                // the replay.
                for (Iterator i = removedMetaEdges.iterator(); i.hasNext();) {
                    TSEEdge edge = (TSEEdge) i.next();
                    getGraphManager().remove(edge);
                }
                if (!hiddenRemovedMetaEdgeEndNodes.isEmpty()) {
                    for (Iterator iterator = hiddenRemovedMetaEdgeEndNodes.iterator(); iterator.hasNext();) {
                        TSENode eachNode = (TSENode) iterator.next();
                        eachNode.getNodeUI().updateHideMark();
                    }
                }
            }
        }
    }

    /**
     * Get the graph manager.
     * 
     * @return the graph manager.
     */
    public TSEGraphManager getGraphManager() {
        return graphManager;
    }

    /**
     * Get the list of nodes.
     * 
     * @return the list of nodes.
     */
    protected List getNodeList() {
        return nodeList;
    }

    /**
     * Get the compress meta-edges flag.
     * 
     * @return the compress meta-edges flag.
     */
    protected boolean isCompressMetaEdges() {
        return compressMetaEdges;
    }

    /**
     * Store the original margins for the graphs processed.
     */
    protected void storeOldMargins() {
        // Without a graph manager nothing is stored, and graphs stays null from before.
        TSDGraphManager graphManager = getGraphManager();
        if (graphManager != null) {
            graphs = new Vector();
            margins = new Vector();
            TSDGraph graph = graphManager.getMainDisplayGraph();
            TSGraphTailor tailor = null;
            TSEGraph nestedGraph = null;
            // graphs is filled with every nested graph under the main display graph, not just the
            // ones being expanded.
            TSNestingManager.buildAllNestedGraphList(graph, graphs, false);
            if (graphs != null) {
                for (Iterator i = graphs.iterator(); i.hasNext();) {
                    nestedGraph = (TSEGraph) i.next();
                    // Each array holds left, right, bottom, top, in that order, and margins stays
                    // parallel by index to graphs.
                    double[] m = new double[4];
                    tailor = nestedGraph.getTailor();
                    m[0] = tailor.getLeftMargin();
                    m[1] = tailor.getRightMargin();
                    m[2] = tailor.getBottomMargin();
                    m[3] = tailor.getTopMargin();
                    margins.add(m);
                }
            }
        }
    }

    /**
     * Restore the original margins for the graphs processed.
     */
    protected void restoreMargins() {
        if (graphs != null) {
            TSDGraph nestedGraph = null;
            double[] m = null;
            // graphs and margins are walked in lockstep; this relies on both having been built
            // together by storeOldMargins.
            for (Iterator i = graphs.iterator(), j = margins.iterator(); i.hasNext();) {
                nestedGraph = (TSEGraph) i.next();
                TSGraphTailor tailor = nestedGraph.getTailor();
                m = (double[]) j.next();

                // The original margins are read before the current ones are set and written back
                // afterwards. Whatever the setters do to them, the originals end up as they were
                // before this restore.
                double originalLeft = tailor.getOriginalLeftMargin();
                double originalRight = tailor.getOriginalRightMargin();
                double originalBottom = tailor.getOriginalBottomMargin();
                double originalTop = tailor.getOriginalTopMargin();

                tailor.setLeftMargin(m[0]);
                tailor.setRightMargin(m[1]);
                tailor.setBottomMargin(m[2]);
                tailor.setTopMargin(m[3]);

                tailor.setOriginalLeftMargin(originalLeft);
                tailor.setOriginalRightMargin(originalRight);
                tailor.setOriginalBottomMargin(originalBottom);
                tailor.setOriginalTopMargin(originalTop);

                // Bounds are recomputed so that the restored margins take effect on the graph's
                // size.
                nestedGraph.updateBounds();
            }
        }
    }

    /**
     * Store the original clipping values of each edge incident to the parent node.
     * 
     * @param node the parent node.
     */
    protected void storeOldClippings(TSENode node) {
        // Each record is a three-element list: the edge, a copy of one end's clipping, and a
        // Boolean that is true for the source end and false for the target end.
        TSEEdge edge;
        List edgeInfo;
        List incidentEdges;
        TSEEdge iedge;
        // For in-edges the node is the target, so the target clipping is saved with false.
        for (Iterator i = node.inEdges().iterator(); i.hasNext();) {
            edge = (TSEEdge) i.next();
            edgeInfo = new LinkedList();
            edgeInfo.add(edge);
            edgeInfo.add(new EdgeClippingState(edge.getTargetClipping()));
            edgeInfo.add(new Boolean(false));
            oldClippingList.add(edgeInfo);
        }
        // For out-edges the node is the source, so the source clipping is saved with true.
        for (Iterator i = node.outEdges().iterator(); i.hasNext();) {
            edge = (TSEEdge) i.next();
            edgeInfo = new LinkedList();
            edgeInfo.add(edge);
            edgeInfo.add(new EdgeClippingState(edge.getSourceClipping()));
            edgeInfo.add(new Boolean(true));
            oldClippingList.add(edgeInfo);
        }
        // For disconnected edges the side is chosen by comparing each end with the node.
        for (Iterator i = node.disconnectedEdges().iterator(); i.hasNext();) {
            edge = (TSEEdge) i.next();
            edgeInfo = new LinkedList();
            edgeInfo.add(edge);
            if (edge.getSourceNode() == node) {
                edgeInfo.add(new EdgeClippingState(edge.getSourceClipping()));
                edgeInfo.add(new Boolean(true));
            } else if (edge.getTargetNode() == node) {
                edgeInfo.add(new EdgeClippingState(edge.getTargetClipping()));
                edgeInfo.add(new Boolean(false));
            }
            oldClippingList.add(edgeInfo);
        }
        // Intergraph edges touching the node are recorded only when their source or target is the
        // node itself; any other edge in that list is ignored.
        incidentEdges = node.buildIncidentIntergraphEdgeList(true, true, true, true);
        for (Iterator i = incidentEdges.iterator(); i.hasNext();) {
            iedge = (TSEEdge) i.next();
            if (iedge.getSourceNode() == node) {
                edgeInfo = new LinkedList();
                edgeInfo.add(iedge);
                edgeInfo.add(new EdgeClippingState(iedge.getSourceClipping()));
                edgeInfo.add(new Boolean(true));
                oldClippingList.add(edgeInfo);
            } else if (iedge.getTargetNode() == node) {
                edgeInfo = new LinkedList();
                edgeInfo.add(iedge);
                edgeInfo.add(new EdgeClippingState(iedge.getTargetClipping()));
                edgeInfo.add(new Boolean(false));
                oldClippingList.add(edgeInfo);
            }
        }
    }

    /**
     * Restore the original clipping values for each edge in the old clipping list.
     */
    protected void restoreOldClippings() {
        List edgeInfo;
        TSDEdge edge;
        EdgeClippingState clip;
        // Records are applied in list order, so if one edge end was recorded twice, the later
        // record wins.
        for (Iterator i = oldClippingList.iterator(); i.hasNext();) {
            edgeInfo = (List) i.next();
            edge = (TSEEdge) edgeInfo.get(0);
            clip = (EdgeClippingState) edgeInfo.get(1);
            if (((Boolean) edgeInfo.get(2)).booleanValue()) {
                edge.setSourceClipping(clip);
            } else {
                edge.setTargetClipping(clip);
            }
        }
    }

    /**
     * @see com.ralrotro.interactive.command.TSCommand#isCoalesced()
     */
    @Override
    public boolean isCoalesced() {
        return true;
    }

    /**
     * Set the flag of whether to update the meta-edges after this command.
     * 
     * @param updateMetaEdges the updateMetaEdges to set
     */
    public void setUpdateMetaEdges(boolean updateMetaEdges) {
        // The flag is read on every do, undo and redo, so changing it between those calls changes
        // which meta-edge steps run.
        this.updateMetaEdges = updateMetaEdges;
    }

}
