package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSEPNode;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.editing.control.TSMoveControl;
import com.ralrotro.util.FeatureGate;
import com.ralrotro.util.GraphList;
import com.ralrotro.util.event.TSBaseEventManager;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Command for moving groups of objects such as nodes, edges, path nodes and labels.
 */
public class TSEMoveGroupCommand extends TSCommand {

    /**
     * The list of node objects.
     */
    GraphList nodeList;

    /**
     * The list of path node reference objects.
     */
    GraphList pathNodeReferenceList;

    /**
     * The list of edge label objects.
     */
    GraphList edgeLabelList;

    /**
     * The list of node label objects.
     */
    GraphList nodeLabelList;

    /**
     * The list of connector label objects.
     */
    GraphList connectorLabelList;

    /**
     * The point before the group is moved.
     */
    TSConstPoint oldPoint;

    /**
     * The point after the group is moved.
     */
    TSConstPoint newPoint;

    /**
     * For nested graphs. List of TSEGraphs, need to update the margins for all these graphs.
     */
    List graphs;

    /**
     * For nested graphs. List of graphs that were actually changed to undo them appropriately.
     */
    List changedGraphs;

    /**
     * For nested graphs. List of double arrays that hold the original margins of the graphs.
     * The order of TSGraphTailor margins is: 0 - left; 1 - right; 2 - bottom; 3 - top.
     */
    List margins;

    /**
     * Constant that is representative of the different control operations.
     */
    protected static final int DO_OPERATION = 0;
    /**
     * Passed to runController to tell do, undo and redo apart.
     */
    protected static final int UNDO_OPERATION = 1;
    protected static final int REDO_OPERATION = 2;

    /**
     * Creates a move command.
     *
     * @param graphs            the collection of graphs being moved.
     * @param nodes             the collection of nodes being moved.
     * @param pathNodes         the collection of path nodes being moved.
     * @param edgeLabels        the collection of edge labels being moved.
     * @param nodeLabels        the collection of node labels being moved.
     * @param connectorLabels   the collection of connector labels being moved.
     * @param oldPoint          the point before drop.
     * @param newPoint          the point after drop.
     */
    public TSEMoveGroupCommand(List graphs, List nodes, List pathNodes, List edgeLabels, List nodeLabels, List connectorLabels, TSConstPoint oldPoint, TSConstPoint newPoint) {
        // gate api
        FeatureGate.check(FeatureGate.MOVE_GROUP_COMMAND);

        // The points are stored as given; do moves from oldPoint to newPoint.
        this.oldPoint = oldPoint;
        this.newPoint = newPoint;
        nodeList = new GraphList(nodes);
        edgeLabelList = new GraphList(edgeLabels);
        nodeLabelList = new GraphList(nodeLabels);
        connectorLabelList = new GraphList(connectorLabels);

        // graphs is kept as given, not copied. Undo, redo and storeOldMargins read its first
        // element, so it must not be empty.
        this.graphs = graphs;

        pathNodeReferenceList = new GraphList();

        // Each path node is stored as its owner edge plus its index on that edge, and getPathNodes
        // looks it up again on every run. That index must still be valid on the edge when the
        // command runs, undoes or redoes.
        for (Iterator iter = pathNodes.iterator(); iter.hasNext();) {
            TSEPNode pathNode = (TSEPNode) iter.next();

            TSEEdge edge = (TSEEdge) pathNode.getOwner();
            int pIndex = edge.getPathNodeIndex(pathNode);

            pathNodeReferenceList.add(new PathNodeReference(edge, pIndex));
        }
    }

    /*
     ____________________________________________ Do, Undo and Redo _________________________________________________
    */

    /**
     * This method actually does the operation as it's handled at the top level.
     */
    protected void doAction() throws Throwable {
        // pre-operation bounds
        storeOldMargins();

        // apply the change
        setAddToUndoHistory(runController(oldPoint, newPoint, DO_OPERATION));
    }

    /**
     * Creates the controller (control) that does the actual work.
     *
     * @return the newly created controller.
     */
    protected TSMoveControl newMoveControl() {
        return new TSMoveControl();
    }

    /**
     * This method handles the undo case.
     */
    protected void undoAction() throws Throwable {
        // Vetoable events are switched off while the move is reversed, so listeners cannot veto
        // the undo; the earlier setting is put back afterwards.
        TSBaseEventManager em = ((TSEGraph) graphs.get(0)).getOwnerGraphManager().getEventManager();
        boolean vetoableEventsFired = em.isFiringVetoableEvents();

        em.setFireVetoableEvents(false);
        // The start and drop points are swapped: a move from (10, 10) to (40, 25) is undone by
        // moving from (40, 25) back to (10, 10), an offset of (-30, -15).
        runController(newPoint, oldPoint, UNDO_OPERATION);
        em.setFireVetoableEvents(vetoableEventsFired);

        // post-operation margins
        restoreMargins();
    }

    /**
     * This method handles the redo case.
     */
    protected void redoAction() throws Throwable {
        // Redo repeats the original move with vetoable events off, and does not touch margins.
        TSBaseEventManager em = ((TSEGraph) graphs.get(0)).getOwnerGraphManager().getEventManager();
        boolean vetoableEventsFired = em.isFiringVetoableEvents();

        em.setFireVetoableEvents(false);
        runController(oldPoint, newPoint, REDO_OPERATION);
        em.setFireVetoableEvents(vetoableEventsFired);
    }

    /*
    ____________________________________________ Getters and Setters ________________________________________________
    */

    /**
     * Return the point before drop.
     */
    public TSConstPoint getOldPoint() {
        return oldPoint;
    }

    /**
     * Return the point after drop.
     */
    public TSConstPoint getNewPoint() {
        return newPoint;
    }

    /**
     * Return the moved graphs.
     */
    public List getGraphs() {
        return graphs;
    }

    /**
     * Return the moved nodes.
     */
    public List getNodes() {
        return nodeList;
    }

    /**
     * Return the moved edge labels.
     */
    public List getEdgeLabels() {
        return edgeLabelList;
    }

    /**
     * Return the moved node labels.
     */
    public List getNodeLabels() {
        return nodeLabelList;
    }

    /**
     * Return the moved connector labels.
     */
    public List getConnectorLabels() {
        return connectorLabelList;
    }

    /**
     * Return the moved path nodes.
     */
    public List getPathNodes() {
        GraphList pathNodes = new GraphList();

        for (Iterator iter = pathNodeReferenceList.iterator(); iter.hasNext();) {
            PathNodeReference pnRef = (PathNodeReference) iter.next();
            // The path node is looked up at its stored index each time, so the list reflects the
            // edge as it is now.
            pathNodes.add((TSEPNode) pnRef.getEdge().getPathNodeAt(pnRef.getPathNodeIndex()));
        }

        return pathNodes;
    }

    /**
     * This method goes through all the nested graphs of the main display graph and stores their current margins.
     */
    private void storeOldMargins() {
        // The first graph's owner manager supplies the main display graph, whose whole nesting is
        // recorded.
        TSDGraphManager dgm = ((TSEGraphManager) ((TSEGraph) graphs.get(0)).getOwnerGraphManager());
        if (dgm != null) {
            changedGraphs = new Vector<Object>();
            margins = new Vector<Object>();

            // This records every nested graph under the main display graph, not only the moved
            // ones, so undo can restore margins that the move changed anywhere in the nesting.
            TSNestingManager.buildAllNestedGraphList(dgm.getMainDisplayGraph(), changedGraphs, false);

            if (changedGraphs != null) {
                for (Iterator it = changedGraphs.iterator(); it.hasNext();) {
                    // Index order is left, right, bottom, top, the same order restoreMargins
                    // reads.
                    double[] marginArray = new double[4];
                    TSDGraph g = (TSEGraph) it.next();
                    TSGraphTailor t = g.getTailor();

                    // Store original margins.
                    marginArray[0] = t.getLeftMargin();
                    marginArray[1] = t.getRightMargin();
                    marginArray[2] = t.getBottomMargin();
                    marginArray[3] = t.getTopMargin();

                    margins.add(marginArray);
                }
            }
        }
    }

    /**
     * This method is used to restore the margins of all the graphs that were originally constrained.
     */
    private void restoreMargins() {
        if (changedGraphs != null) {
            Iterator it = changedGraphs.iterator();
            Iterator it2 = margins.iterator();

            while (it.hasNext()) {
                TSDGraph g = (TSEGraph) it.next();
                TSGraphTailor t = g.getTailor();

                // Store margins as original margins.
                double[] marginArray = (double[]) it2.next();
                // The original margins are read before the current margins are set and written
                // back afterwards, so they keep their values.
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
        // doAction rebuilds both lists through storeOldMargins, so lists set here before doAction
        // are replaced.
        changedGraphs = new Vector<Object>(gs);
        margins = new Vector<Object>(ms);
    }

    /**
     * This method does the common part between move and undo move. The part specific to those cases is already set as
     * the controls are, and we know which points to use for start and drop.
     */
    protected boolean runController(TSConstPoint startPoint, TSConstPoint dropPoint, int operationType) {
        // A fresh control is made for every run, so no control state carries over between do, undo
        // and redo.
        TSMoveControl moveControl = newMoveControl();

        // Path nodes are resolved again from their edge and index on each run.
        moveControl.init(graphs, nodeList, getPathNodes(), edgeLabelList, nodeLabelList, connectorLabelList);

        moveControl.onStartAt(startPoint.getX(), startPoint.getY());
        moveControl.onDropAt(dropPoint.getX(), dropPoint.getY());

        // Only doAction uses this result: a move that moved nothing stays out of the undo history.
        return moveControl.isSomethingMoved();
    }

    /**
     * Make the move command coalesced.
     */
    public boolean isCoalesced() {
        return true;
    }

    /**
     * Refers to a path node by its owner edge and its index on that edge.
     */
    private class PathNodeReference implements Serializable {
        TSEEdge edge = null;
        int pathNodeIndex = 0;

        PathNodeReference(TSEEdge e, int i) {
            edge = e;
            pathNodeIndex = i;
        }

        TSEEdge getEdge() {
            return edge;
        }

        int getPathNodeIndex() {
            return pathNodeIndex;
        }
    }
}
