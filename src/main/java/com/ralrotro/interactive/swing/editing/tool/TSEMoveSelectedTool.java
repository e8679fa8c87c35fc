/*
 * Drives an interactive drag of the current selection on a Swing canvas. init copies the selected
 * nodes, path nodes and labels from the graph manager into a TSMoveControl, records every nested
 * graph's margins, and hides those dragged objects that were visible; paint then draws them while
 * drag feeds raw or grid-snapped world points to the controller and repaints both the old and new
 * regions. A Swing timer replays the last drag event while the pointer is outside the world
 * bounds. A left-button release restores visibility and commits one TSEMoveGroupCommand from the
 * start point to the release point, while a popup press cancels; both paths end in finalizeTool,
 * which clears all state. The start point and parent tool must be set before activation.
 */
package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.canvas.rendering.TSRenderingManager;
import com.ralrotro.canvas.rendering.TSRenderingPreferenceTailor;
import com.ralrotro.drawing.TSConnectorLabel;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.TSSolidGeometricObject;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEConnectorLabel;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.graphicaldrawing.TSEObject;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.interactive.TSHitTesting;
import com.ralrotro.interactive.command.editing.TSEMoveGroupCommand;
import com.ralrotro.interactive.editing.control.TSMoveControl;
import com.ralrotro.interactive.swing.TSECursorManager;
import com.ralrotro.interactive.swing.tool.TSChildTool;
import com.ralrotro.interactive.swing.tool.TSEWindowInputTool;
import com.ralrotro.interactive.swing.tool.TSEWindowTool;
import com.ralrotro.interactive.swing.tool.TSToolPreferenceTailor;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.FeatureGate;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Serves as a child tool of a parent window tool and as the listener of its own auto-scroll timer.
 * One activation handles one move, since finalizeTool clears the parent, start point and
 * controller that activate and init need.
 */
public class TSEMoveSelectedTool extends TSEWindowInputTool implements TSChildTool, ActionListener {

    /**
     * Starting point of the move.
     */
    TSConstPoint startPoint;

    /**
     * Previous current point during a move.
     */
    TSConstPoint oldPoint;

    /**
     * Needs to be adjusted to grid.
     */
    boolean needsGridCorrection;

    /**
     * For grid correction; this vector will be filled with the coordinates
     * of the vector from the referenceNode to the start point during an
     * interactive move.
     */
    TSConstPoint offsetFromReference;

    /**
     * When grid correction is active, the start of a move drag is offset so the
     * reference node's center (and not the point clicked) is aligned to the grid.
     */
    TSSolidGeometricObject referenceObject;

    /**
     * Controller of the move operation.
     */
    TSMoveControl moveController;

    /*
     * Vectors of all grouped objects to be moved.
     */
    List graphsWithMovingObjects;
    /**
     * Filled from the selection in init and passed unchanged to both the move controller and the
     * final move command.
     */
    List movingNodes;
    List movingPathNodes;
    List movingEdgeLabels;
    List movingNodeLabels;
    List movingConnectorLabels;

    /**
     * Hold only the dragged objects that were visible when the move began; these are the objects
     * hidden during the drag and shown again afterwards.
     */
    Vector visibleDraggedEdges;
    Vector visibleDraggedNodes;
    Vector visibleDraggedEdgeLabels;
    Vector visibleDraggedNodeLabels;
    Vector visibleDraggedConnectorLabels;

    /**
     * The last drag event, kept so the timer can replay it; set to null when the timer stops so a
     * late tick does nothing.
     */
    MouseEvent event;
    Timer timer;
    /**
     * Must be non-null at activation, checked by an assertion in activate; its cursor is reset on
     * a committed release.
     */
    TSEWindowTool parentTool;

    /**
     * Parallel lists filled by storeOldMargins: margins at index i holds the four margins of
     * graphs at index i.
     */
    List graphs;
    List margins;

    /**
     * Constructs a default interactive move tool.
     * The default cursors can be set by this function.
     */
    public TSEMoveSelectedTool() {
        FeatureGate.enable(FeatureGate.BROWSER);
        setDefaultCursor(TSECursorManager.getCursor("MoveSelected.32x32",
                Cursor.MOVE_CURSOR));
        setActionCursor(TSECursorManager.getCursor("MoveSelected.32x32",
                Cursor.MOVE_CURSOR));
    }

    /**
     * Get the interim bounds of the node selection.
     * @return null if there are no selection.
     *         Bounds of the selection of nodes, path nodes or labels.
     */
    protected TSConstRect getMoveBounds() {
        // Node selection
        if (movingNodes != null && !movingNodes.isEmpty()) {
            // Only the first non-empty category is used, in the order nodes, path nodes, edge
            // labels, node labels, connector labels; with any node selected, selected labels do
            // not widen the bounds. The rect starts as the first node's bounds, and merging that
            // node again in the loop leaves it unchanged. Example: nodes spanning (0,0)-(10,10)
            // and (20,5)-(30,15) give (0,0)-(30,15).
            TSRect bounds = new TSRect(((TSDNode) movingNodes.get(0)).getBounds());
            for (Iterator nI = movingNodes.iterator(); nI.hasNext();) {
                TSDNode node = (TSDNode) nI.next();
                bounds.merge(node.getBounds());
            }
            return bounds;
        } else
            // PathNode selection
            if (movingPathNodes != null && !movingPathNodes.isEmpty()) {
                // Path nodes contribute only their centers, so a single path node yields a
                // zero-size rect at its center.
                TSRect bounds = new TSRect(((TSPNode) movingPathNodes.get(0)).getCenter(),
                        ((TSPNode) movingPathNodes.get(0)).getCenter());
                for (Iterator nI = movingPathNodes.iterator(); nI.hasNext();) {
                    TSPNode pathNode = (TSPNode) nI.next();
                    bounds.merge(pathNode.getCenter());
                }
                return bounds;
            } else
                // Edge label selection
                if (movingEdgeLabels != null && !movingEdgeLabels.isEmpty()) {
                    TSRect bounds = new TSRect(((TSEdgeLabel) movingEdgeLabels.get(0)).getBounds());
                    for (Iterator nI = movingEdgeLabels.iterator(); nI.hasNext();) {
                        TSEdgeLabel edgeLabel = (TSEdgeLabel) nI.next();
                        bounds.merge(edgeLabel.getBounds());
                    }
                    return bounds;
                } else
                    // Node label selection
                    if (movingNodeLabels != null && !movingNodeLabels.isEmpty()) {
                        TSRect bounds = new TSRect(((TSNodeLabel) movingNodeLabels.get(0)).getBounds());
                        for (Iterator nI = movingNodeLabels.iterator(); nI.hasNext();) {
                            TSNodeLabel nodeLabel = (TSNodeLabel) nI.next();
                            bounds.merge(nodeLabel.getBounds());
                        }
                        return bounds;
                    } else
                        // Connector label selection
                        if (movingConnectorLabels != null && !movingConnectorLabels.isEmpty()) {
                            TSRect bounds = new TSRect(((TSConnectorLabel) movingConnectorLabels.get(0)).getBounds());
                            for (Iterator nI = movingConnectorLabels.iterator(); nI.hasNext();) {
                                TSConnectorLabel connectorLabel = (TSConnectorLabel) nI.next();
                                bounds.merge(connectorLabel.getBounds());
                            }
                            return bounds;
                        } else
                            return null;
    }

    /**
     * Gets the shift to snap the controller node to the grid.
     */
    public TSConstSize getSnapShift() {
        // Shifts the bounds center onto the nearest grid point. Example: a center at (37,12) whose
        // nearest grid point is (40,10) gives a shift of (3,-2). With nothing selected, the shift
        // is (0,0).
        TSConstRect bounds = getMoveBounds();
        double dx = 0, dy = 0;
        if (bounds != null) {
            dx = getSwingCanvas().getGrid().getNearestGridX(bounds.getCenterX())
                    - bounds.getCenterX();
            dy = getSwingCanvas().getGrid().getNearestGridY(bounds.getCenterY())
                    - bounds.getCenterY();
        }
        return new TSConstSize(dx, dy);
    }

    /**
     * Initializes this tool.
     */
    protected void init() {
        // Margins are recorded before any object moves, so the command built in commitMove
        // receives the values from before the drag.
        super.init();
        storeOldMargins();
        if (needsGridCorrection) {
            // Align the starting point with the grid.
            // Select the element around which the move is occurring to adjust to grid.
            // If no such element is selected, adjust starting point to the nearest grid point.
            TSHitTesting hitTesting = getHitTesting();
            // Hit testing drills into nested graphs only when the nested-graph-interaction
            // preference is on, so the reference object can be a nested node only in that case.
            TSToolPreferenceTailor tailor = new TSEditingToolPreferenceTailor(
                    getSwingCanvas().getPreferenceData());
            boolean drillDownEnabled = tailor.isNestedGraphInteractionEnabled();
            TSEObject centerObject = hitTesting.getGraphObjectAt(startPoint, getGraph(),
                    drillDownEnabled);

            // Check for appropriate objects to snap to the grid
            if (centerObject != null && centerObject instanceof TSSolidGeometricObject) {
                // Move center to the grid not the click point.
                referenceObject = (TSSolidGeometricObject) centerObject;
                // The offset runs from the click to the reference center. Example: a click at
                // (10,10) on an object centered at (14,6) gives an offset of (4,-4), and the start
                // point becomes (14,6). drag and onMouseReleased add the same offset to the
                // pointer, so the object's center, not the click, is what lands on the grid.
                TSConstPoint ctr = referenceObject.getCenter();
                double xDiff = ctr.getX() - startPoint.getX();
                double yDiff = ctr.getY() - startPoint.getY();
                offsetFromReference = new TSConstPoint(xDiff, yDiff);

                // Correct the starting position to represent the objects center
                // but not snapped to a grid line yet.
                startPoint = new TSConstPoint(startPoint.getX() + offsetFromReference.getX(),
                        startPoint.getY() + offsetFromReference.getY());
            } else {
                // When no solid object is under the click, the click itself is snapped and the
                // offset keeps the (0,0) set in activate.
                startPoint = getSwingCanvas().getGrid().getNearestGridPoint(startPoint);
            }
        }

        TSEGraphManager gm = getSwingCanvas().getGraphManager();

        // A fresh controller is created for each move through the overridable factory, so it must
        // exist before the selection is handed to it below.
        moveController = newMoveControl();

        graphsWithMovingObjects = gm.graphsWithSelectedObjects();
        movingNodes = gm.selectedNodes();
        movingPathNodes = gm.selectedPathNodes(true);
        movingEdgeLabels = gm.selectedEdgeLabels(true);
        movingNodeLabels = gm.selectedNodeLabels();
        movingConnectorLabels = gm.selectedConnectorLabels();

        // The controller receives the same lists that commitMove later passes to the command, and
        // onStartAt must follow init so the drag starts from the start point, which may have been
        // corrected for the grid.
        moveController.init(graphsWithMovingObjects, movingNodes, movingPathNodes,
                movingEdgeLabels, movingNodeLabels, movingConnectorLabels);

        moveController.onStartAt(startPoint.getX(), startPoint.getY());

        // Rebuilt on each init so objects from an earlier move are never hidden or shown again.
        visibleDraggedEdges = new Vector();
        visibleDraggedNodes = new Vector();
        visibleDraggedEdgeLabels = new Vector();
        visibleDraggedNodeLabels = new Vector();
        visibleDraggedConnectorLabels = new Vector();

        // Only graphs holding selected objects are scanned; edges between graphs are collected
        // separately below because they do not belong to one graph's edge list.
        for (Iterator it = gm.graphsWithSelectedObjects().iterator(); it.hasNext();) {
            TSDGraph dGraph = (TSDGraph) it.next();

            // An object is listed only when the controller drags it and it is visible now. Objects
            // that were already hidden stay out of the lists, so setObjectsVisible(true) later
            // does not reveal them.
            for (Iterator n = dGraph.nodes().iterator(); n.hasNext();) {
                TSDNode node = (TSDNode) n.next();

                if (moveController.draggedNodes().contains(node)
                        && node.isVisible()) {
                    visibleDraggedNodes.add(node);
                }

                if (node.numberOfLabels() > 0) {
                    for (Iterator nodeLabelIterator = node.labels().iterator(); nodeLabelIterator
                            .hasNext();) {
                        TSNodeLabel nodeLabel = (TSNodeLabel) nodeLabelIterator.next();

                        if (moveController.draggedNodeLabels().contains(nodeLabel)
                                && nodeLabel.isVisible()) {
                            visibleDraggedNodeLabels.add(nodeLabel);
                        }

                    }
                }

                // Connector labels are examined on every node in the graph, dragged or not; the
                // controller's dragged list alone decides whether each label is kept.
                for (Iterator conniter = node.connectors().iterator(); conniter
                        .hasNext();) {
                    TSEConnector connector = (TSEConnector) conniter.next();

                    for (Iterator connectorLabelIterator = connector.labels()
                            .iterator(); connectorLabelIterator.hasNext();) {
                        TSConnectorLabel connectorLabel = (TSConnectorLabel) connectorLabelIterator
                                .next();

                        if (moveController.draggedConnectorLabels().contains(
                                connectorLabel)
                                && connectorLabel.isVisible()) {
                            visibleDraggedConnectorLabels.add(connectorLabel);
                        }

                    }

                }

            }

            // Iterate over edges in the graph.
            for (Iterator e = dGraph.edges().iterator(); e.hasNext();) {
                TSDEdge edge = (TSDEdge) e.next();

                if (moveController.draggedEdges().contains(edge) && edge.isVisible()) {
                    visibleDraggedEdges.add(edge);
                }

                if (edge.numberOfLabels() > 0) {
                    for (Iterator edgeLabelIterator = edge.labels().iterator(); edgeLabelIterator
                            .hasNext();) {
                        TSEdgeLabel edgeLabel = (TSEdgeLabel) edgeLabelIterator.next();

                        if (moveController.draggedEdgeLabels().contains(edgeLabel)
                                && edgeLabel.isVisible()) {
                            visibleDraggedEdgeLabels.add(edgeLabel);
                        }

                    }

                }

            }

        }

        // iterate over intergraph edges
        for (Iterator it = gm.intergraphEdges().iterator(); it
                .hasNext();) {
            // Intergraph edges and their labels go through the same dragged-and-visible test as
            // edges inside a graph.
            TSDEdge edge = (TSDEdge) it.next();

            if (moveController.draggedEdges().contains(edge) && edge.isVisible()) {
                visibleDraggedEdges.add(edge);
            }

            if (edge.numberOfLabels() > 0) {
                for (Iterator edgeLabelIterator = edge.labels().iterator(); edgeLabelIterator
                        .hasNext();) {
                    TSEdgeLabel edgeLabel = (TSEdgeLabel) edgeLabelIterator.next();

                    if (moveController.draggedEdgeLabels().contains(edgeLabel)
                            && edgeLabel.isVisible()) {
                        visibleDraggedEdgeLabels.add(edgeLabel);
                    }

                }
            }

        }

        // Hides the original objects and marks them as dragged; paint draws them from the lists
        // while the drag is in progress.
        setObjectsVisible(false);

        // Invalidating the dragged regions makes the canvas repaint without the hidden originals.
        invalidateMoving();
    }

    /**
     * Activates this tool.
     */
    protected void activate() {
        // Both must be set by the caller before activation; init uses the start point for hit
        // testing and for the controller's start.
        TSSystem.tsAssert(getParentTool() != null, "The parent tool cannot be null.");
        TSSystem.tsAssert(getStartPoint() != null, "The start point cannot be null.");

        // Reset any object references
        offsetFromReference = new TSConstPoint(0, 0);
        // The offset was reset to (0,0) just above, so drag and release use the raw pointer
        // position unless init finds a reference object.
        referenceObject = null;

        super.activate();
    }

    /**
     * Returns the move control instance.
     */
    protected TSMoveControl newMoveControl() {
        // Overridable factory hook, called once per init.
        return new TSMoveControl();
    }

    /**
     * Sets whether the object should be moved to a grid position.
     */
    public void setAdjustToGrid(boolean on) {
        // Read by init, drag and onMouseReleased; a committed release clears it, so each later
        // move needs it set again.
        needsGridCorrection = on;
    }

    /**
     * Returns whether the object should be moved to a grid position.
     */
    public boolean isAdjustToGrid() {
        return needsGridCorrection;
    }

    /**
     * Returns the parent tool.
     */
    public TSEWindowTool getParentTool() {
        return parentTool;
    }

    /**
     * Sets the parent tool.
     */
    public void setParentTool(TSEWindowTool parentTool) {
        this.parentTool = parentTool;
    }

    /**
     * This method is called when the mouse button is dragged.
     */
    public void onMouseDragged(MouseEvent e) {
        // Keeps the event for the timer, which has no mouse event of its own to replay.
        TSConstPoint p = getWorldPoint(e);
        event = e;
        // Outside the visible world bounds, keep dragging on a timer
        if (!getSwingCanvas().getTransform().getWorldBounds()
                .contains(p)) {
            // At most one timer runs. It fires every 50 ms with coalescing and keeps running until
            // release or cancelAction, even after the pointer comes back inside the world bounds.
            if (timer == null) {
                timer = new Timer(50, this);
                timer.setCoalesce(true);
                timer.start();
            }
        }
        // Every drag event is handled immediately, whether or not the timer has started.
        drag();
    }

    public void drag() {
        // Applies the reference offset before snapping. Example: a pointer at (30,30) with an
        // offset of (4,-4) gives (34,26), which is then snapped when grid correction is on.
        TSConstPoint p = new TSConstPoint(getNonalignedWorldX(event)
                + offsetFromReference.getX(), getNonalignedWorldY(event)
                + offsetFromReference.getY());
        if (needsGridCorrection)
            p = getSwingCanvas().getGrid().getNearestGridPoint(p);
        // Nothing to do if the point has not changed
        if (p.equals(oldPoint)) {
            return;
        }
        oldPoint = p;
        // The dirty region is collected before and after onDragTo, so both the vacated area and
        // the new position are repainted.
        updateDirtyRegion();
        moveController.onDragTo(p.getX(), p.getY());
        updateDirtyRegion();
        // Only when updateVisibleArea reports false is the collected dirty region painted here.
        if (!updateVisibleArea(p, true)) {
            paintDirtyRegion(true);
        }
    }

    void updateDirtyRegion() {
        // Covers everything the controller drags, including path nodes, which paint does not draw.
        addDirtyRegion(moveController.draggedEdges());
        addDirtyRegion(moveController.draggedNodes());
        addDirtyRegion(moveController.draggedEdgeLabels());
        addDirtyRegion(moveController.draggedNodeLabels());
        addDirtyRegion(moveController.draggedConnectorLabels());
        addDirtyRegion(moveController.draggedPathNodes());

        // Labels of dragged edges, connectors of dragged nodes and the connectors' labels move
        // with their owners, so their areas are added as well.
        for (Iterator eIt = moveController.draggedEdges().iterator(); eIt
                .hasNext();) {
            TSEEdge edge = (TSEEdge) eIt.next();
            addDirtyRegion(edge.labels());
        }
        for (Iterator nIt = moveController.draggedNodes().iterator(); nIt.hasNext();) {
            TSDNode node = (TSENode) nIt.next();
            addDirtyRegion(node.labels());
            List connectors = node.connectors();
            if (!connectors.isEmpty()) {
                for (Iterator connectorIt = connectors.iterator(); connectorIt
                        .hasNext(); ) {
                    TSEConnector connector = (TSEConnector) connectorIt.next();
                    addDirtyRegion(connector);
                    addDirtyRegion(connector.labels());
                }
            }
        }
    }

    /**
     * Called when scrolling at the edge of the window.
     */
    public void actionPerformed(ActionEvent e) {
        // event is null after release or cancel, so a tick that arrives after the timer stops does
        // nothing.
        if (event != null) {
            drag();
        }
    }

    /**
     * This method is called when the mouse button is released.
     */
    public void onMouseReleased(MouseEvent e) {
        // Stopping the timer first keeps it from replaying a drag while the move is being
        // committed.
        if (timer != null) {
            timer.stop();
            this.event = null;
            timer = null;
        }

        // Finish moving objects
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0
                && !e.isPopupTrigger()) {
            // Only a left-button release that is not a popup trigger commits. The controller's
            // drag is ended and the originals are shown again, and the final position goes through
            // a command from startPoint to the release point instead.
            moveController.onCancel();
            getParentTool().setCursor(TSECursorManager.getCursor("MoveSelected.32x32", Cursor.MOVE_CURSOR));
            setObjectsVisible(true);
            // Uses the same offset-then-snap formula as drag, so the committed point matches the
            // last position shown.
            TSConstPoint p = new TSConstPoint(getNonalignedWorldX(e)
                    + offsetFromReference.getX(), getNonalignedWorldY(e)
                    + offsetFromReference.getY());
            if (needsGridCorrection)
                p = getSwingCanvas().getGrid().getNearestGridPoint(p);

            commitMove(p);

            // reset grid correction after a single use
            needsGridCorrection = false;
            // Grid correction is cleared before finalizeTool runs; finalizeTool then clears the
            // rest of the state.
            finalizeTool();
        }
        // Runs for every release, including ones that do not commit.
        super.onMouseReleased(e);
    }

    /**
     * The mouse button is pressed.
     */
    public void onMousePressed(MouseEvent e) {
        // End the move on a popup
        if (e.isPopupTrigger()) {
            // A popup trigger cancels the move, and the press is still passed to the superclass.
            cancelAction();
        }
        super.onMousePressed(e);
    }

    /**
     * Paints an image of the selection during the move.
     */
    public void paint(TSEGraphics g) {
        // Nothing is drawn unless the controller is in its DRAGGING state.
        if (moveController.getState() == TSMoveControl.DRAGGING) {
            TSRenderingPreferenceTailor rpt = new TSRenderingPreferenceTailor(
                    getSwingCanvas().getPreferenceData());
            TSEditingToolPreferenceTailor tpt = new TSEditingToolPreferenceTailor(
                    getSwingCanvas().getPreferenceData());

            List visibleNodesToPaint;
            List visibleEdgesToPaint;
            List visibleEdgeLabelsToPaint;
            List visibleConnectorLabelsToPaint;
            List visibleNodeLabelsToPaint;

            // With the draw-invisible preference on, every dragged object is painted; otherwise
            // only those in the lists built by init.
            if (tpt.isDrawInvisibleObjectsOnDragging()) {
                visibleEdgesToPaint = moveController.draggedEdges();
                visibleNodesToPaint = moveController.draggedNodes();
                visibleEdgeLabelsToPaint = moveController.draggedEdgeLabels();
                visibleNodeLabelsToPaint = moveController.draggedNodeLabels();
                visibleConnectorLabelsToPaint = moveController.draggedConnectorLabels();
            } else {
                visibleEdgesToPaint = this.visibleDraggedEdges;
                visibleNodesToPaint = this.visibleDraggedNodes;
                visibleEdgeLabelsToPaint = this.visibleDraggedEdgeLabels;
                visibleNodeLabelsToPaint = this.visibleDraggedNodeLabels;
                visibleConnectorLabelsToPaint = this.visibleDraggedConnectorLabels;
            }

            // A new rendering manager is created for each paint call.
            TSRenderingManager rm = getSwingCanvas().newRenderingManager(g);

            // Render the objects
            // Draw nodes first
            Iterator it = visibleNodesToPaint.iterator();
            Iterator lit;
            while (it.hasNext()) {
                // Nodes are drawn first, so edges and labels drawn afterwards appear on top of
                // them.
                TSENode node = (TSENode) it.next();
                rm.draw(node, rpt);

                // Draw the labels
                lit = node.labels().iterator();
                while (lit.hasNext()) {
                    TSLabel label = (TSENodeLabel) lit.next();

                    // A label is drawn when the draw-invisible preference is on or when the label
                    // currently reports itself visible.
                    if (tpt.isDrawInvisibleObjectsOnDragging()
                            || label.isVisible()) {
                        rm.draw(label);
                    }
                }
            }

            // Draw the edges
            it = visibleEdgesToPaint.iterator();
            while (it.hasNext()) {
                TSEEdge edge = (TSEEdge) it.next();
                rm.draw(edge, rpt);

                // Draw the labels
                lit = edge.labels().iterator();
                while (lit.hasNext()) {
                    TSLabel label = (TSEEdgeLabel) lit.next();

                    if (tpt.isDrawInvisibleObjectsOnDragging()
                            || label.isVisible()) {
                        rm.draw(label);
                    }
                }
            }

            // Draw edge labels not associated to draggedEdges
            it = visibleEdgeLabelsToPaint.iterator();
            // Edge, connector and node labels dragged on their own are drawn after all nodes and
            // edges.
            while (it.hasNext()) {
                TSEEdgeLabel edgeLabel = (TSEEdgeLabel) it.next();
                rm.draw(edgeLabel);
            }

            // Draw connector labels not associated to draggedEdges
            it = visibleConnectorLabelsToPaint.iterator();
            while (it.hasNext()) {
                TSEConnectorLabel connectorLabel = (TSEConnectorLabel) it.next();
                rm.draw(connectorLabel);
            }

            // Draw labels not associated to draggedNodes
            it = visibleNodeLabelsToPaint.iterator();
            while (it.hasNext()) {
                TSENodeLabel nodeLabel = (TSENodeLabel) it.next();
                rm.draw(nodeLabel);
            }
        }
    }

    /**
     * End the move loop on some conditions.
     */
    public void cancelAction() {
        // Same timer shutdown as on release, so no replay can run after the cancel.
        if (timer != null) {
            timer.stop();
            this.event = null;
            timer = null;
        }
        // Visibility is restored and the controller cancelled before invalidating, and
        // invalidateMoving must run before finalizeTool, which sets moveController to null.
        setObjectsVisible(true);
        moveController.onCancel();
        invalidateMoving();
        getSwingCanvas().fastRepaint();
        finalizeTool();
    }

    /**
     * Invalidates all of the objects that are being moved.
     */
    void invalidateMoving() {
        // Marks the same set of objects that updateDirtyRegion covers, then updates the invalid
        // region once at the end.
        getSwingCanvas().addInvalidRegion(moveController.draggedEdges());
        getSwingCanvas().addInvalidRegion(moveController.draggedNodes());
        getSwingCanvas().addInvalidRegion(moveController.draggedEdgeLabels());
        getSwingCanvas().addInvalidRegion(moveController.draggedNodeLabels());
        getSwingCanvas().addInvalidRegion(moveController.draggedConnectorLabels());
        getSwingCanvas().addInvalidRegion(moveController.draggedPathNodes());

        for (Iterator eIt = moveController.draggedEdges().iterator(); eIt.hasNext();) {
            TSEEdge edge = (TSEEdge) eIt.next();
            getSwingCanvas().addInvalidRegion(edge.labels());
        }
        for (Iterator nIt = moveController.draggedNodes().iterator(); nIt.hasNext();) {
            TSDNode node = (TSENode) nIt.next();
            getSwingCanvas().addInvalidRegion(node.labels());
            for (Iterator connectorIt = node.connectors().iterator(); connectorIt
                    .hasNext();) {
                TSEConnector connector = (TSEConnector) connectorIt.next();
                getSwingCanvas().addInvalidRegion(connector);
                getSwingCanvas().addInvalidRegion(connector.labels());
            }
        }

        getSwingCanvas().updateInvalidRegion();
    }

    /**
     * Sets the objects to be moved as visible or invisible.
     */
    void setObjectsVisible(boolean set) {
        // For every listed object, the dragged flag is always the opposite of visibility: hidden
        // objects are marked dragged, and shown ones are not.
        for (Iterator eit = visibleDraggedEdges.iterator(); eit
                .hasNext();) {
            TSEEdge edge = (TSEEdge) eit.next();
            edge.setVisible(set);
            edge.setDragged(!set);
        }
        for (Iterator nit = visibleDraggedNodes.iterator(); nit
                .hasNext();) {
            TSENode node = (TSENode) nit.next();
            node.setVisible(set);
            node.setDragged(!set);
        }
        for (Iterator eit = visibleDraggedEdgeLabels.iterator(); eit
                .hasNext();) {
            TSEEdgeLabel edgeLabel = (TSEEdgeLabel) eit.next();
            edgeLabel.setVisible(set);
            edgeLabel.setDragged(!set);
        }
        for (Iterator nit = visibleDraggedNodeLabels.iterator(); nit
                .hasNext();) {
            TSENodeLabel nodeLabel = (TSENodeLabel) nit.next();
            nodeLabel.setVisible(set);
            nodeLabel.setDragged(!set);
        }
        for (Iterator eit = visibleDraggedConnectorLabels.iterator(); eit
                .hasNext();) {
            TSEConnectorLabel connectorLabel = (TSEConnectorLabel) eit.next();
            connectorLabel.setVisible(set);
            connectorLabel.setDragged(!set);
        }

    }

    /**
     * Creates a move command inserts it into the command processing system.
     */
    public void commitMove(TSConstPoint p) {
        // Set the context using for the commands
        int oldContext = getEventManager().getContext();
        // The old context is saved above and restored once the command has been transmitted, so
        // the change lasts only for the transmission.
        getEventManager().setContext(getEventContext());

        TSEMoveGroupCommand moveCommand = newMoveCommand(graphsWithMovingObjects,
                movingNodes, movingPathNodes, movingEdgeLabels, movingNodeLabels,
                movingConnectorLabels, startPoint, p);

        // Attaches the margins recorded in init, index-aligned with their graphs.
        moveCommand.setMarginLists(graphs, margins);

        // Transmit the command to the CommandManager
        getSwingCanvas().getCommandManager().transmit(moveCommand);
        getEventManager().setContext(oldContext);
    }

    /**
     * Returns a new move group command.
     */
    protected TSEMoveGroupCommand newMoveCommand(List graphsWithMovingObjects,
            List movingNodes, List movingPathNodes, List movingEdgeLabels,
            List movingNodeLabels, List movingConnectorLabels, TSConstPoint sp,
            TSConstPoint p) {
        // Overridable factory; it receives both the start point and the end point of the move.
        return new TSEMoveGroupCommand(graphsWithMovingObjects, movingNodes,
                movingPathNodes, movingEdgeLabels, movingNodeLabels,
                movingConnectorLabels, sp, p);
    }

    /**
     * Sets the start point of the move.
     */
    public void setStartPoint(TSConstPoint p) {
        startPoint = p;
    }

    /**
     * Returns the start point of the move.
     */
    public TSConstPoint getStartPoint() {
        return startPoint;
    }

    /**
     * Get all of the moved objects.
     *
     * @return a list of the moved TSEObjects.
     */
    public List getMovedObjects() {

        // Returns a new Vector on each call, ordered nodes, edges, edge labels, node labels,
        // connector labels; path nodes are not included. The controller must still exist, so this
        // works only before finalizeTool.
        Vector movedObjects = new Vector();

        movedObjects.addAll(moveController.draggedNodes());
        movedObjects.addAll(moveController.draggedEdges());
        movedObjects.addAll(moveController.draggedEdgeLabels());
        movedObjects.addAll(moveController.draggedNodeLabels());
        movedObjects.addAll(moveController.draggedConnectorLabels());

        return movedObjects;
    }

    /**
     * Returns the move control.
     */
    public TSMoveControl getMoveControl() {
        return moveController;
    }

    private void storeOldMargins() {
        // If the graph manager is null, graphs and margins keep whatever values they already had.
        TSDGraphManager gm = getSwingCanvas().getGraphManager();
        if (gm != null) {
            graphs = new Vector();
            margins = new Vector();
            TSNestingManager.buildAllNestedGraphList(gm.getMainDisplayGraph(), graphs, false);
            double[] marginArray;
            if (graphs != null) {
                for (Iterator it = graphs.iterator(); it.hasNext();) {
                    // A new array for each graph, in the order left, right, bottom, top, matching
                    // the index of that graph in graphs.
                    marginArray = new double[4];
                    TSEGraph graphIt = (TSEGraph) it.next();
                    TSGraphTailor graphTailor = graphIt.getTailor();
                    marginArray[0] = graphTailor.getLeftMargin();
                    marginArray[1] = graphTailor.getRightMargin();
                    marginArray[2] = graphTailor.getBottomMargin();
                    marginArray[3] = graphTailor.getTopMargin();
                    margins.add(marginArray);
                }
            }
        }
    }

    public int getEventContext() {
        // Used by commitMove as the event manager context while the move command is transmitted.
        return 4;
    }

    /**
     * Finalizes the tool.
     */
    public void finalizeTool() {
        // The superclass runs first; then every reference to graph objects, the controller and the
        // timer is dropped, so a new move needs setStartPoint and setParentTool again before
        // activation.
        super.finalizeTool();

        event = null;
        graphs = null;
        margins = null;
        graphsWithMovingObjects = null;
        timer = null;
        moveController = null;
        movingConnectorLabels = null;
        movingEdgeLabels = null;
        movingNodeLabels = null;
        movingNodes = null;
        movingPathNodes = null;
        offsetFromReference = null;
        oldPoint = null;
        parentTool = null;
        referenceObject = null;
        startPoint = null;
        timer = null;
        visibleDraggedConnectorLabels = null;
        visibleDraggedNodeLabels = null;
        visibleDraggedEdgeLabels = null;
        visibleDraggedEdges = null;
        visibleDraggedNodes = null;
    }

}
