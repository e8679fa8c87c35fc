package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This editing command is used to remove labels ({@link TSEEdgeLabel}) from
 * within the display graph ('dg').
 * 
 * While an interactive application may allow users to use the text editor for
 * removing a label's contents, this command is typically used when a label
 * should be removed from the display graph altogether. For example, a
 * application may allow users to select a label and then hit the 'delete' key
 * to delete that label from the display graph. The application may then use
 * this command for deleting the label.
 */
public class TSEDeleteEdgeLabelCommand extends TSCommand {
    /**
     * Owner of the label, set in init() and used by every later step; stays null until init()
     * runs.
     */
    TSEEdge      edge;

    TSEEdgeLabel label;

    /**
     * Parallel to margins: entry i of margins belongs to graph i. Both stay null unless
     * storeOldMargins finds a graph manager.
     */
    List         graphs;

    /**
     * Each entry is a double[4] in the order left, right, bottom, top.
     */
    List         margins;


    /**
     * Constructs a command for removing the specified edge label ('label') from
     * within the display graph's structure.
     * 
     * @param label
     *            The label that is owned by its enclosing edge. This parameter
     *            cannot be <code>null</code> and the label should already be
     *            within the display graph's structure.
     * @throws IllegalArgumentException
     *             if the TSEDeleteEdgeLabelCommand constructor's
     *             <i>label</i> parameter is <code>null</code> or doesn't
     *             already belong to a graph structure.
     */
    public TSEDeleteEdgeLabelCommand(TSEEdgeLabel label) {
        FeatureGate.check(FeatureGate.EDITING);
        // The label must already have an owner here, because init() takes the edge from that
        // owner.
        if (label == null || !label.isOwned())
            throw new IllegalArgumentException();

        this.label = label;
    }


    /**
     * Initializes the edge owning the edge label.
     */
    protected void init() {
        edge = (TSEEdge) label.getOwner();
    }


    /**
     * Removes the edge label ('label') from within the display graph.
     */
    protected void doAction() throws Throwable {
        // The label is removed only when fireEvent returns true.
        if (edge.getOwnerGraph().fireEvent(
            new TSDrawingChangeEvent(
                16L,
                new TSDrawingChangeEventData(label, edge, null)), true)) {
            // The snapshot is taken before the label leaves the edge, so undo brings back the
            // margins as they were while the label was present.
            storeOldMargins();
            edge.remove(label);
        }
        else {
            // Nothing was removed, so the command is left out of the undo history.
            setAddToUndoHistory(false);
        }
    }


    /**
     * Adds the removed edge label back into the display graph.
     */
    protected void undoAction() throws Throwable {
        edge.insert(label);
        // Margins are restored after the insert, so the saved values are the ones that remain in
        // effect.
        restoreMargins();
        // Undo leaves the restored label selected.
        getEdgeLabel().setSelected(true);
    }


    /**
     * Removes the edge label ('label') from within the display graph.
     */
    protected void redoAction() throws Throwable {
        edge.remove(label);
    }


    /**
     * Disposes the label if it is no longer owned.
     */
    protected void doCleanup() {
        // A label that undo has put back is owned again and is kept; only a label still removed is
        // disposed.
        if (!label.isOwned()) label.dispose();

    }


    /**
     * Gets the edge label that is to be removed from within the display graph.
     * 
     * @return The edge label that is to be removed from the display graph.
     */
    protected TSEEdgeLabel getEdgeLabel() {
        return label;
    }


    /**
     * Stores the margins of all nested graphs so that undo can restore them.
     */
    private void storeOldMargins() {
        // With no owner graph, graphs stays null and undo leaves all margins alone.
        if (edge.getOwner() != null) {
            TSDGraphManager manager = (TSEGraphManager) edge
                .getOwner().getOwnerGraphManager();
            if (manager != null) {
                // Fresh lists each call, so a later snapshot replaces the earlier one instead of
                // adding to it.
                graphs = new Vector();
                margins = new Vector();
                // get nested graphs
                TSNestingManager.buildAllNestedGraphList(manager
                    .getMainDisplayGraph(), graphs, false);
                if (graphs != null) {
                    Iterator iterator = graphs.iterator();
                    while (iterator.hasNext()) {
                        // The index order here must match the order restoreMargins reads.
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
    }


    /**
     * Puts the saved margins back on each graph in the snapshot. The original margins are read
     * before the setters and written back after them, so only the current margins change. This
     * relies on margins holding one entry per graph, in the same order.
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
                // Recompute bounds so the graph reflects the margins just restored.
                nestedGraph.updateBounds();
            }
        }
    }
}
