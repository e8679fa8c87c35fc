package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.event.TSGraphChangeEvent;
import com.ralrotro.graph.event.TSGraphChangeEventData;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The command for inserting a node into the graph.
 */
public class TSEInsertNodeCommand extends TSCommand {

    /**
     * Graph that this command pertains to.
     */
    TSEGraph graph;

    /**
     * Node being inserted with this command.
     */
    TSENode node;

    /**
     * This is kept to update the margins for nested graphs
     */
    List graphs;

    /**
     * This is kept to update the margins for nested graphs
     */
    List margins;

    /**
     * This is kept to update the node center for nested graphs
     */
    TSConstPoint oldCenter = null;

    /**
     * Constructs an insert node command.
     *
     * @param g Graph that this command pertains to.
     * @param n Node being inserted with this command.
     */
    public TSEInsertNodeCommand(TSEGraph g, TSENode n) {
        // gate api
        FeatureGate.check(FeatureGate.INSERT_NODE_COMMAND);

        // Only references are stored here; nothing touches the graph until doAction runs.
        graph = g;
        node = n;
    }


    /**
     * Performs the action of inserting a node into a graph.
     */
    protected void doAction() throws Throwable {
        // Keep the owner node's center while the graph is still empty.
        if (getGraph().getBounds().isEmpty() && getGraph().getParent() != null && getGraph().getParent() instanceof TSENode) {
            // The owner's center is captured only when the graph has no bounds yet and its owner
            // is an expanded node; otherwise oldCenter stays null and undo leaves the owner's
            // center as it is.
            TSENode parent = (TSENode) getGraph().getParent();
            if (parent.isExpanded()) {
                oldCenter = parent.getCenter();
            }
        }

        // A false result from fireEvent skips the insertion and keeps this command out of the undo
        // history, so undo never removes a node that was never inserted.
        if (graph.fireEvent(new TSGraphChangeEvent(2L, new TSGraphChangeEventData(node, null, graph)), true)) {
            graph.insert(node);
            node.setSelected(true);
        } else {
            setAddToUndoHistory(false);
        }
    }


    /**
     * Removes the node from the graph and restores the margins of the graphs.
     */
    protected void undoAction() throws Throwable {
        // Order on undo: remove the node, restore margins, put back the owner center, then reset
        // the graph center if no nodes remain.
        graph.remove(node);

        restoreMargins();

        if (oldCenter != null && getGraph().getParent() instanceof TSENode) {
            // Restore the owner node's center, which the insertion may have changed.
            ((TSENode) getGraph().getParent()).setCenter(oldCenter);
        }

        // When the last node leaves, the graph center is reset to the origin; undoing the only
        // insertion into a graph leaves its center at (0, 0).
        if (getGraph().nodes().isEmpty()) {
            getGraph().setCenter(0.0, 0.0);
        }
    }


    /**
     * Reinserts the node into the owner graph, thereby restoring the redo state.
     */
    protected void redoAction() throws Throwable {
        // Redo reinserts the same node instance without firing the change event again, and reuses
        // the oldCenter captured by the first doAction.
        graph.insert(node);
        getNode().setSelected(true);
    }


    /**
     * Disposes of the node that was inserted if it is not owned.
     */
    protected void undoCleanup() {
        // Only a node left without an owner after undo is disposed; an owned node is left intact.
        if (!node.isOwned()) {
            node.dispose();
        }
    }


    /**
     * Gets the graph that this command pertains to.
     *
     * @return Graph that this command pertains to.
     */
    public TSEGraph getGraph() {
        return graph;
    }


    /**
     * Gets the node that was inserted or removed with this command.
     *
     * @return Node that was inserted or removed with this command.
     */
    public TSENode getNode() {
        return node;
    }


    /**
     * This method is used to restore the margins of all the graphs that were originally constrained.
     */
    private void restoreMargins() {
        // graphs stays null unless setMarginLists was called, and then no margins change. margins
        // must match graphs in length and order, each entry a double[4] of left, right, bottom,
        // top; a shorter margins list makes it2.next() throw NoSuchElementException.
        if (graphs != null) {
            Iterator it = graphs.iterator();
            Iterator it2 = margins.iterator();

            while (it.hasNext()) {
                TSDGraph g = (TSEGraph) it.next();
                TSGraphTailor t = g.getTailor();

                // Restore the saved margins; the original margins stay as they are.
                double[] marginArray = (double[]) it2.next();
                // The original margins are read before the current margins are set and written
                // back afterwards, so they keep their values whatever the setters do to them.
                double origLeft = t.getOriginalLeftMargin();
                double origRight = t.getOriginalRightMargin();
                double origBottom = t.getOriginalBottomMargin();
                double origTop = t.getOriginalTopMargin();
                t.setLeftMargin(marginArray[0]);
                t.setRightMargin(marginArray[1]);
                t.setBottomMargin(marginArray[2]);
                t.setTopMargin(marginArray[3]);
                t.setOriginalLeftMargin(origLeft);
                t.setOriginalRightMargin(origRight);
                t.setOriginalBottomMargin(origBottom);
                t.setOriginalTopMargin(origTop);
                g.updateBounds();
            }
        }
    }


    /**
     * For nested graphs. We need to keep in the command what graphs to update the margins for, and also keep the margins
     * around.
     *
     * @param gs the list of graphs to be changed (only for nested graphs).
     * @param ms the list of the original margins around the graph contents.
     */
    public void setMarginLists(List gs, List ms) {
        // The Vector constructor copies both lists, so later changes to the caller's lists do not
        // reach the command; a null argument throws NullPointerException.
        graphs = new Vector<Object>(gs);
        margins = new Vector<Object>(ms);
    }


    /**
     * Returns the objects and areas that need to be refreshed after this command.
     */
    public List getAffectedObjects() {
        List objectsRefreshed = new Vector<Object>();

        TSGraphMember parent = getGraph().getParent();

        // With no node, the returned list is empty and nothing is refreshed.
        if (node != null) {
            objectsRefreshed.add(node);
            objectsRefreshed.add(node.getBounds(7));
            if (parent != null && parent instanceof TSENode) {
                objectsRefreshed.add(((TSENode) parent).getBounds(7));
                // An owner node's bounds are always refreshed, but the owner itself only while it
                // is expanded.
                if (parent.isExpanded()) {
                    objectsRefreshed.add(parent);
                }
            }
        }

        return objectsRefreshed;
    }
}
