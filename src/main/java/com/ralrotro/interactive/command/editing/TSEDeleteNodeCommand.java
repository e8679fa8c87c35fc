package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.event.TSGraphChangeEvent;
import com.ralrotro.graph.event.TSGraphChangeEventData;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This editing command is used to remove nodes ({@link TSENode}) from within
 * the display graph.
 * 
 * This command is typically used when a node should be removed from the
 * display graph. For example, a application may allow users to select a node
 * and then hit the 'delete' key to delete that node from the display graph.
 * The application may then use this command for deleting the node.
 */
public class TSEDeleteNodeCommand extends TSCommand {
    TSEGraph        graph;

    TSENode         node;

    /**
     * Margins of the deleted node's child graph. removeNode saves them and undoAction uses them;
     * they stay 0 when the node has no child graph.
     */
    double          rightMargin;

    double          leftMargin;

    double          topMargin;

    double          bottomMargin;

    List            graphs;

    List            margins;

    /**
     * True by default. Change it only before the command runs: undo and redo iterate the meta edge
     * lists, and only doAction fills them.
     */
    boolean         updateMetaEdges;

    /**
     * Meta edges that doAction removed. Undo puts them back and redo removes them again.
     */
    List            removedMetaEdges;

    /**
     * Meta edges that doAction added. Each one gets its own cloned UI.
     */
    List            insertedMetaEdges;

    TSEGraphManager graphManager;


    /**
     * Constructs a command for removing the specified node from the display
     * graph.
     * 
     * @throws IllegalArgumentException
     *             if the node is <code>null</code> or not owned.
     */
    public TSEDeleteNodeCommand(TSENode node) {
        // Only an owned node is accepted, because init() reads its owner graph and graph manager.
        if (node == null || !node.isOwned()) throw new IllegalArgumentException();
        this.node = node;
        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
        FeatureGate.check(FeatureGate.EDITING);
    }


    /**
     * Initializes the parent graph of the node being deleted.
     */
    protected void init() {
        graph = (TSEGraph) node.getOwner();
        // The manager is taken here, while the node is still owned, for use in the meta edge
        // steps.
        graphManager = (TSEGraphManager) node.getOwnerGraphManager();
    }


    /**
     * Removes the node from the display graph.
     */
    protected void doAction() throws Throwable {
        // The node is removed only when fireEvent returns true; otherwise the command is kept out
        // of the undo history.
        if (graph.fireEvent(
                new TSGraphChangeEvent(
                    16L,
                    new TSGraphChangeEventData(node, graph, null)), true)) {
            removeNode();
        } else {
            setAddToUndoHistory(false);
        }
        // This block runs whether or not the node was removed above.
        if (updateMetaEdges) {
            insertedMetaEdges = new Vector();
            removedMetaEdges = new Vector();

            graphManager.checkMetaEdges(
                    insertedMetaEdges,
                    removedMetaEdges);

            graphManager.updateMetaEdges(
                    insertedMetaEdges,
                    removedMetaEdges,
                    insertedMetaEdges);
            // Each new meta edge gets a separate clone of the current meta edge UI, so the edges
            // never share one UI object.
            TSENestingManager nestingManager = (TSENestingManager) graphManager.getNestingManager();
            Iterator iterator = insertedMetaEdges.iterator();
         
            while (iterator.hasNext()) {
                TSEEdge metaEdge = (TSEEdge) iterator.next();
                metaEdge.setUI((TSEEdgeUI) nestingManager.getCurrentMetaEdgeUI().clone());
            }
        }
    }


    /**
     * Adds the removed node back into the display graph and reverts the meta
     * edge changes.
     */
    protected void undoAction() throws Throwable {
        // Undo reverses doAction in the opposite order: new meta edges are removed, dropped meta
        // edges are reinserted, and then the node goes back in.
        if (updateMetaEdges) {
            Iterator iterator = insertedMetaEdges.iterator();
            while (iterator.hasNext()) {
                TSEdge metaEdge = (TSEEdge) iterator.next();
                graphManager.remove(metaEdge);
            }

            iterator = removedMetaEdges.iterator();
            while (iterator.hasNext()) {

                TSEdge metaEdge = (TSEEdge) iterator.next();
                metaEdge.getOwnerGraph().insert(metaEdge);
            }

        }
        graph.insert(node);

        // For a node with a child graph, the child's current margins return to the values saved in
        // removeNode, while its original margins are kept as they are now.
        if (node.getChildGraph() != null) {
            TSDGraph nestedGraph = (TSEGraph) node
                .getChildGraph();
            TSGraphTailor tailor = nestedGraph.getTailor();
            double origRight, origLeft, origTop, origBottom;
            origRight = tailor.getOriginalRightMargin();
            origLeft = tailor.getOriginalLeftMargin();
            origTop = tailor.getOriginalTopMargin();
            origBottom = tailor.getOriginalBottomMargin();
            tailor.setRightMargin(rightMargin);
            tailor.setLeftMargin(leftMargin);
            tailor.setTopMargin(topMargin);
            tailor.setBottomMargin(bottomMargin);
            tailor.setOriginalRightMargin(origRight);
            tailor.setOriginalLeftMargin(origLeft);
            tailor.setOriginalTopMargin(origTop);
            tailor.setOriginalBottomMargin(origBottom);
            nestedGraph.updateBounds();

        }
        // Runs after the child graph's margins are set, so the full snapshot has the final say for
        // every graph it contains.
        restoreMargins();
        // Undo leaves the node selected, together with its labels, its connectors and the
        // connectors' labels.
        getNode().setSelected(true);

        Iterator iterator = this.getNode().labels()
            .iterator();
        while (iterator.hasNext()) {

            ((TSENodeLabel) iterator.next()).setSelected(true);
        }

        iterator = this.getNode().connectors().iterator();
        while (iterator.hasNext()) {

            TSEConnector connector = ((TSEConnector) iterator.next());
            connector.setSelected(true);
            connector.setLabelsSelected(true);
        }

    }


    /**
     * Removes the node from the graph again and reapplies the meta edge
     * changes.
     */
    protected void redoAction() throws Throwable {
        // Unlike the label commands, redo takes a new margin snapshot, because removeNode calls
        // storeOldMargins each time.
        removeNode();
        if (updateMetaEdges) {
            // Redo replays the recorded meta edge changes; it does not run checkMetaEdges again.
            for (Iterator i = this.insertedMetaEdges.iterator(); i.hasNext();) {
                TSEdge metaEdge = (TSEEdge) i.next();
                metaEdge.getOwnerGraph().insert(metaEdge);

            }
            for (Iterator i = this.removedMetaEdges.iterator(); i.hasNext();) {
                TSEdge metaEdge = (TSEEdge) i.next();
                graphManager.remove(metaEdge);

            }
        }
    }


    /**
     * Removes the node from the graph, saving the margins for undo.
     */
    private void removeNode() {
        // The snapshot must come before the remove, so it records the margins while the node is
        // present.
        storeOldMargins();
        if (node.getChildGraph() != null) {
            TSGraphTailor tailor = ((TSEGraph) node
                .getChildGraph()).getTailor();

            // Saved so that undo can restore the child graph's margins after the node is
            // reinserted.
            leftMargin = tailor.getLeftMargin();
            rightMargin = tailor.getRightMargin();
            topMargin = tailor.getTopMargin();
            bottomMargin = tailor.getBottomMargin();

        }

        graph.remove(node);

    }


    /**
     * Sets the option to update meta edges (default is true).
     * 
     * @param updateMetaEdges
     *            true to update the meta edges.
     */
    public void setUpdateMetaEdges(boolean updateMetaEdges) {
        this.updateMetaEdges = updateMetaEdges;
    }


    /**
     * Retrieves the node which is being removed from the display graph.
     * 
     * @return The node currently being deleted.
     */
    public TSENode getNode() {
        return node;
    }


    /**
     * Stores the margins of all nested graphs so that undo can restore them.
     */
    private void storeOldMargins() {
        // The manager comes from the graph set in init(); if it is null, graphs keeps its previous
        // value.
        TSDGraphManager manager =
            (TSEGraphManager) graph.getOwnerGraphManager();
        if (manager != null) {
            graphs = new Vector();
            margins = new Vector();
            // get nested graphs
            TSNestingManager.buildAllNestedGraphList(manager
                .getMainDisplayGraph(), graphs, false);
            if (graphs != null) {
                Iterator iterator = graphs.iterator();
                while (iterator.hasNext()) {
                    double[] dblMargins = new double[4];
                    TSGraphTailor tailor = ((TSEGraph) iterator.next())
                        .getTailor();
                    dblMargins[0] = tailor.getLeftMargin();
                    dblMargins[1] = tailor.getRightMargin();
                    dblMargins[2] = tailor.getBottomMargin();
                    dblMargins[3] = tailor.getTopMargin();
                    margins.add(dblMargins);
                }
            }
        }
    }


    /**
     * Disposes the node if it is no longer owned.
     */
    protected void doCleanup() {
        // A node that undo has put back is owned again and is kept; only a node still removed is
        // disposed.
        if (!node.isOwned()) node.dispose();
    }


    /**
     * Reapplies the saved margins per graph, reading and writing back the original margins so they
     * stay unchanged. Relies on graphs and margins being parallel lists of equal length.
     */
    private void restoreMargins() {
        if (graphs != null) {
            Iterator iterator = graphs.iterator();
            Iterator marginsIterator = margins.iterator();
            while (iterator.hasNext()) {
                TSDGraph nestedGraph = (TSEGraph) iterator.next();
                TSGraphTailor tailor = nestedGraph.getTailor();
                double origLeft, origRight, origBottom, origTop;
                double[] dblMargins = (double[]) marginsIterator.next();
                origLeft = tailor.getOriginalLeftMargin();
                origRight = tailor.getOriginalRightMargin();
                origBottom = tailor.getOriginalBottomMargin();
                origTop = tailor.getOriginalTopMargin();
                tailor.setLeftMargin(dblMargins[0]);
                tailor.setRightMargin(dblMargins[1]);
                tailor.setBottomMargin(dblMargins[2]);
                tailor.setTopMargin(dblMargins[3]);
                tailor.setOriginalLeftMargin(origLeft);
                tailor.setOriginalRightMargin(origRight);
                tailor.setOriginalBottomMargin(origBottom);
                tailor.setOriginalTopMargin(origTop);
                nestedGraph.updateBounds();
            }
        }
    }
}
