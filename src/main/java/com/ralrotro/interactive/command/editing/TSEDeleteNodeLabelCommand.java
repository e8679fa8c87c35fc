package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This editing command is used to remove labels ({@link TSENodeLabel}) from
 * within the display graph ('dg').
 * 
 * While an interactive application may allow users to use the text editor for
 * removing a label's contents, this command is typically used when a label
 * should be removed from the display graph altogether. For example, a
 * application may allow users to select a label and then hit the 'delete' key
 * to delete that label from the display graph. The application may then use
 * this command for deleting the label.
 */
public class TSEDeleteNodeLabelCommand extends TSCommand {
    /**
     * Owner of the label, set in init(); doAction, undoAction and redoAction all act on it.
     */
    TSENode      node;

    TSENodeLabel label;

    /**
     * Parallel to margins, entry for entry; null unless storeOldMargins found a graph manager.
     */
    List         graphs;

    /**
     * Each entry is a double[4]: left, right, bottom, top.
     */
    List         margins;


    /**
     * Constructs a command for removing the specified node label ('label') from
     * within the display graph's structure.
     * 
     * @param label
     *            The label that is owned by its enclosing node. This parameter
     *            cannot be <code>null</code> and the label should already be
     *            within the display graph's structure.
     * @throws IllegalArgumentException
     *             if the TSEDeleteNodeLabelCommand constructor's <i>label</i>
     *             parameter is <code>null</code> or doesn't already belong
     *             to a graph structure.
     */
    public TSEDeleteNodeLabelCommand(TSENodeLabel label) {
        FeatureGate.check(FeatureGate.EDITING);
        // The label must already be owned, since init() derives the node from its owner.
        if (label == null || !label.isOwned())
            throw new IllegalArgumentException();

        this.label = label;
    }


    /**
     * Initializes the node owning the node label.
     */
    protected void init() {
        node = (TSENode) label.getOwner();
    }


    /**
     * Removes the node label ('label') from within the display graph.
     */
    protected void doAction() throws Throwable {
        // The label is removed only when fireEvent returns true.
        if (node.getOwnerGraph().fireEvent(
            new TSDrawingChangeEvent(
                16L,
                new TSDrawingChangeEventData(label, node, null)), true)) {
            // Margins are captured before the removal, so undo restores the layout as it was with
            // the label present.
            storeOldMargins();
            node.remove(label);
        }
        else {
            // No change was made, so there is nothing to undo.
            setAddToUndoHistory(false);
        }
    }


    /**
     * Adds the removed node label back into the display graph.
     */
    protected void undoAction() throws Throwable {
        node.insert(label);
        // Restored after the insert, so the saved margins are the ones left in effect.
        restoreMargins();
        // The restored label ends up selected.
        getNodeLabel().setSelected(true);
    }


    /**
     * Removes the node label ('label') from within the display graph.
     */
    protected void redoAction() throws Throwable {
        node.remove(label);
    }


    /**
     * Disposes the label if it is no longer owned.
     */
    protected void doCleanup() {
        // After an undo the label is owned again and must not be disposed.
        if (!label.isOwned()) label.dispose();
    }


    /**
     * Gets the node label that is to be removed from within the display graph.
     * 
     * @return The node label that is to be removed from the display graph.
     */
    protected TSENodeLabel getNodeLabel() {
        return label;
    }


    /**
     * Stores the margins of all nested graphs so that undo can restore them.
     */
    private void storeOldMargins() {
        // A node with no owner graph gives no snapshot, and undo then changes no margins.
        if (node.getOwner() != null) {
            TSDGraphManager manager = (TSEGraphManager) node
                .getOwner().getOwnerGraphManager();
            if (manager != null) {
                // New lists each call replace any earlier snapshot.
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
                        // This order must match the indices that restoreMargins reads.
                        dblMargins[0] = tailor.getLeftMargin();
                        dblMargins[1] = tailor.getRightMargin();
                        dblMargins[2] = tailor.getBottomMargin();
                        dblMargins[3] = tailor.getTopMargin();
                        margins.add(dblMargins);
                    }
                }
            }
        }
    }


    /**
     * Sets each graph in the snapshot back to its saved margins. Original margins are read before
     * and written back after, so they are unaffected. margins must have one entry per graph, in
     * the same order.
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
                // Bounds are recomputed so the graph reflects the restored margins.
                nestedGraph.updateBounds();
            }
        }
    }
}
