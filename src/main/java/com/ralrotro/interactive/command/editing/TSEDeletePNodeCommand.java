package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSEPNode;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This command is used to remove a path node (a {@link TSEPNode} instance)
 * from within the selected edge ({@link TSEEdge}).
 * 
 * A bend is a graphical representation for a pnode.
 */
public class TSEDeletePNodeCommand extends TSCommand {
    TSEEdge        edge;

    TSEPNode       bend;

    /**
     * Position of the removed pnode in the edge's path. Undo and redo look up a segment by this
     * index, not by object.
     */
    int            pNodeIndex;

    /**
     * Saved so that undo can create a replacement bend at the same place.
     */
    TSConstPoint   location;

    /**
     * Segment returned by removePathSegment. Undo reinserts it together with the bend.
     */
    TSPEdge        extraPath;

    List           graphs;

    List           margins;


    /**
     * Constructor for TSEDeletePNodeCommand.
     */
    public TSEDeletePNodeCommand(TSEPNode bend) {
        if (bend == null || !bend.isOwned()) throw new IllegalArgumentException();
        this.bend = bend;
        FeatureGate.check(FeatureGate.EDITING);
    }


    /**
     * Initializes the edge owning the pnode being removed.
     */
    protected void init() {
        edge = (TSEEdge) bend.getOwner();
    }


    /**
     * Removes the pnode from within the edge.
     */
    protected void doAction() throws Throwable {
        if (edge.getOwnerGraph().fireEvent(
            new TSDrawingChangeEvent(
                32L,
                new TSDrawingChangeEventData(bend, edge, null)), true)) {
            // The index and the location must be read before removePathSegment, while the bend is
            // still on the path.
            storeOldMargins();
            pNodeIndex = edge.getPathNodeIndex(bend);
            location = bend.getLocalCenter();

            extraPath = edge.removePathSegment(bend);

        }
        else {
            setAddToUndoHistory(false);
        }
    }


    /**
     * Adds the removed pnode back into the edge.
     * <p>
     * The index of the deleted pnode is used to find the segment to restore.
     * If that segment still ends where the saved segment ends, the original
     * pnode is re-inserted; otherwise a new pnode is added at the saved
     * location.
     */
    protected void undoAction() throws Throwable {
        TSPEdge seg = edge.getPathEdgeAtIndex(pNodeIndex);
        // Matching target nodes mean the path still ends where it did, so the original bend and
        // its segment can go back in unchanged.
        if (seg.getTargetNode() == extraPath
            .getTargetNode()) {
            edge.insertPathSegment(bend, extraPath);
        }
        else {
            // Otherwise a new pnode is placed on the segment at the saved location. bend and
            // extraPath then refer to the new pnode and its out edge, so redo, cleanup and
            // getPathNode act on it.
            bend = (TSEPNode) edge.addLocalPathNode(seg, location);
            extraPath = bend.getOutEdge();
        }
        restoreMargins();
    }


    /**
     * Removes the pnode from within the edge again.
     * <p>
     * The pnode at the saved index is removed, and it and the removed segment
     * are saved for a later undo.
     */
    protected void redoAction() throws Throwable {
        // Redo finds the bend again by index, because undo may have put back a different pnode
        // object.
        TSPEdge seg = edge.getPathEdgeAtIndex(pNodeIndex);
        // With no segment at that index nothing is removed, but margins are still restored.
        if (seg != null) {
            bend = (TSEPNode) seg.getTargetNode();
            extraPath = edge.removePathSegment(bend);
        }
        // Redo reuses the snapshot from doAction; storeOldMargins is not called again.
        restoreMargins();
    }


    /**
     * Disposes the removed bend, unless undo has put it back on the edge.
     */
    protected void doCleanup() {
        if (!bend.isOwned()) bend.dispose();
    }


    /**
     * Retrieves the pnode that was removed from the edge.
     * 
     * @return The removed pnode.
     */
    protected TSEPNode getPathNode() {
        return bend;
    }


    /**
     * Do not allow the graph to reduce its size as a result of deleting a
     * pnode.
     */
    private void storeOldMargins() {
        // An edge with no owner graph leaves graphs null, and undo and redo then change no
        // margins.
        if (edge.getOwner() != null) {
            TSDGraphManager manager = (TSEGraphManager) edge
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
                        // This order, left, right, bottom, top, must match the indices that
                        // restoreMargins reads.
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
     * Reapplies the saved margins to each graph while keeping its original margins as they are
     * now. The two lists must stay parallel and of equal length.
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
