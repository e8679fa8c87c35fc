package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.canvas.rendering.TSRenderingManager;
import com.ralrotro.canvas.rendering.TSRenderingPreferenceTailor;
import com.ralrotro.canvas.swing.TSBaseSwingCanvas;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSSolidGeometricObject;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.graphicaldrawing.TSEObject;
import com.ralrotro.graphicaldrawing.TSESolidObject;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.interactive.TSHitTesting;
import com.ralrotro.interactive.command.editing.TSEResizeGraphObjectCommand;
import com.ralrotro.interactive.editing.control.TSResizeControl;
import com.ralrotro.interactive.swing.tool.TSChildTool;
import com.ralrotro.interactive.swing.tool.TSEWindowInputTool;
import com.ralrotro.interactive.swing.tool.TSEWindowTool;
import com.ralrotro.interactive.swing.tool.TSToolPreferenceTailor;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.FeatureGate;

import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Resizes nodes and labels.
 */
public class TSEResizeGraphObjectTool extends TSEWindowInputTool
      implements TSChildTool {

    TSESolidObject resizeGraphObject;

    int grapple;

    double dx;

    double dy;

    TSResizeControl control;

    TSConstPoint startPoint;

    boolean needsGridCorrection;

    Vector visibleAffectedEdges;

    Vector visibleAffectedNodeLabels;
    Timer timer;

    MouseEvent event;

    List graphs;


    List margins;

    TSEWindowTool parentTool;

    /**
     * Default constructor.
     */
    public TSEResizeGraphObjectTool() {
        FeatureGate.require(FeatureGate.RESIZE_GRAPH_OBJECT_TOOL);
    }

    protected void activate() {
        // setParentTool and setStartPoint must be called before activation, because init hit-tests
        // at the start point.
        TSSystem.tsAssert(getParentTool() != null, "The parent tool cannot "
                + "be null.");
        TSSystem.tsAssert(getStartPoint() != null, "The start point cannot "
                + "be null.");

        super.activate();
    }

    protected void init() {
        super.init();

        TSHitTesting hitTesting = getHitTesting();

        // get resize sensitive node
        TSToolPreferenceTailor pf =
                new TSEditingToolPreferenceTailor(
                        getSwingCanvas().getPreferenceData());
        boolean nestedInteractions = pf.isNestedGraphInteractionEnabled();

		// The owner and the grapple id both come from the same start point and nesting preference,
		// so they describe the same handle.
		resizeGraphObject =
            hitTesting.getOwnerOfGrappleAt(startPoint, getGraph(), nestedInteractions);
		grapple =
            hitTesting.getGrappleAt(startPoint, getGraph(), nestedInteractions);

        //Store the margin of graphs
        storeOldMargins();
        // init control
        control = new TSResizeControl();
        int resizeMode = getResizeMode(grapple);
        control.init(resizeGraphObject, resizeMode);
        TSEditingToolPreferenceTailor tailor =
            new TSEditingToolPreferenceTailor(
                getSwingCanvas().getPreferenceData());
        // Set prevent inversion during resizing preferences
        control.setPreventResizeInversion(
            !tailor.isResizeInversionAllowed());
        // Started only after the inversion preference is set, so that preference applies from the
        // first drag step.
        control.onStart();

        // compute the offset from the mouse point to the grapple point
        computeOffset(startPoint);

        // get affected edges and node labels if any
        if (resizeGraphObject instanceof TSENode) {
            visibleAffectedEdges = new Vector();
            visibleAffectedNodeLabels = new Vector();

            // only visible edges are dragged
            for (Object affectedEdge : control.getAffectedEdges()) {
                TSGraphObject edge = (TSGraphObject) affectedEdge;

                if (edge.isVisible()) {
                    visibleAffectedEdges.add(edge);
                }
            }

            // only visible node labels are dragged
            for (Object affectedNodeLabel : control.getAffectedNodeLabels()) {
                TSGraphObject label = (TSGraphObject) affectedNodeLabel;

                if (label.isVisible()) {
                    visibleAffectedNodeLabels.add(label);
                }
            }
        }

        // hide the dragged objects

        setAffectedObjectsVisible(false);
        invalidateAffectedObjects();

    }

    public TSConstPoint getWorldPoint(MouseEvent e) {

        TSBaseSwingCanvas canvas = getSwingCanvas();
        // The offset from computeOffset keeps the grapple's edge, not the pointer, as the resize
        // target. For example, with top at 100 and a press at y 103, dy is -3, so a pointer at y
        // 150 maps to 147.
        double x =
            dx + canvas.getTransform().xToWorld(e.getX());
        double y =
            dy + canvas.getTransform().yToWorld(e.getY());
        
        // Snapping happens only when alignment applies to this event and the canvas has a grid.
        // The grid offset is added after rounding to the nearest grid line.
        if(isAlignmentEnabled(e)) {
	        if(canvas.hasGrid()) {
	            x = getGridOffsetX() + getSwingCanvas().getGrid().getNearestGridX(x);
	            y = getGridOffsetY() + getSwingCanvas().getGrid().getNearestGridY(y);
	        }
        }

        return new TSConstPoint(x, y);

    }


    public void onMouseDragged(MouseEvent e) {
        TSConstPoint worldPoint = getWorldPoint(e);
        TSPoint transformedPoint = new TSPoint(worldPoint);
        TSDGraph transformGraph =
                (TSDGraph) resizeGraphObject.getOwnerGraph();
        // If the resized object is an edge label, it should use it's edge's
        // transform graph.
        if (transformGraph.isIntergraph() && resizeGraphObject instanceof TSEdgeLabel) {
            TSEdgeLabel edgeLabel =
                    (TSEdgeLabel) resizeGraphObject;
            transformGraph = edgeLabel.getTransformGraph();
        }
        // The control works in the owner graph's local coordinates, so the world point is mapped
        // back through the expanded transform first. An edge label in an intergraph uses its
        // edge's transform graph instead.
        transformGraph.inverseExpandedTransformPoint(transformedPoint);

        // redraw
        updateDirtyRegion();
        // The previous firing state is saved and restored instead of being forced on, so an outer
        // suppression stays in effect.
        boolean oldState = getEventManager().isFiringEvents();

        // prevent firing events
        getEventManager().setFireEvents(false);

        control.onDragTo(transformedPoint.getX(), transformedPoint.getY());

        getEventManager().setFireEvents(oldState);
        updateDirtyRegion();

        // update visible area
        if (!updateVisibleArea(worldPoint, true)) {
            paintDirtyRegion(true);
        }

        // timer event need to check the point
        synchronized (e) {
			// The timer dispatcher reads this stored event while the pointer is outside the
			// canvas.
			setMouseEvent(e);
        }

    }

    public void onMouseReleased(MouseEvent e) {
        TSConstPoint worldPoint = getWorldPoint(e);
        TSPoint transformedPoint = new TSPoint(worldPoint);
        TSDGraph transformGraph =
                (TSDGraph) resizeGraphObject.getOwnerGraph();
        // If the resized object is an edge label, it should use it's edge's
        // transform graph.
        if (transformGraph.isIntergraph() && resizeGraphObject instanceof TSEdgeLabel) {
            TSEdgeLabel edgeLabel =
                    (TSEdgeLabel) resizeGraphObject;
            transformGraph = edgeLabel.getTransformGraph();
        }
        transformGraph.inverseExpandedTransformPoint(transformedPoint);
        commitResize(transformedPoint.getX(), transformedPoint.getY());
        // The resize is committed before finalizeTool clears the control and the object.
        finalizeTool();
    }

    public void onMouseEntered(MouseEvent e) {
        // Dragging back into the canvas stops the timer, and drag events take over.
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
    }

    public void onMouseExited(MouseEvent e) {
        if (resizeGraphObject != null) {
            // create timer
            if (timer == null) {
                // Ticks every 50 ms. With coalescing, queued ticks merge into one when handling
                // falls behind.
                timer =  new Timer(50, new TimerMouseEventDispatcher(this));
                timer.setCoalesce(true);
            }

            // start timer to invoke onDragTo() periodically while
            // mouse is out of the canvas
            if (!timer.isRunning()) {
                timer.start();
            }
			// remember last point of the mouse
			synchronized (e) {
				this.setMouseEvent(e);
			}
        }
    }

    /**
     * Every affected edge is included, whether visible or not, together with the node's own labels
     * and its connector labels.
     */
    void updateDirtyRegion() {
        if (resizeGraphObject instanceof TSENode) {
            addDirtyRegion(resizeGraphObject);
            addDirtyRegion(((TSENode) resizeGraphObject).labels());

            for (Object object : ((TSENode) resizeGraphObject).connectors()) {
                TSEConnector connector = (TSEConnector) object;

                addDirtyRegion(connector);
                addDirtyRegion(connector.labels());
            }

            // add affected edges and node labels if any
            for (Object affectedEdge : control.getAffectedEdges()) {
                TSEEdge edge = (TSEEdge) affectedEdge;

                addDirtyRegion(edge);
                addDirtyRegion(edge.labels());
            }
        } else if (resizeGraphObject instanceof TSLabel) {
            addDirtyRegion(resizeGraphObject);
        }
    }

    /**
     * Paints the geometry that indicate the changes.
     */
    public void paint(TSEGraphics g) {
        if (control.getState() == TSResizeControl.RESIZING) {
            TSRenderingPreferenceTailor renderingTailor =
                   new TSRenderingPreferenceTailor(getSwingCanvas().getPreferenceData());
            TSEditingToolPreferenceTailor toolTailor =
                            new TSEditingToolPreferenceTailor(getSwingCanvas().getPreferenceData());
            List edges;
            List nodeLabels;
            // With this preference on, invisible edges, node labels and edge labels are drawn as
            // well. Otherwise only the visible sets collected in init are used.
            if (toolTailor.isDrawInvisibleObjectsOnDragging()){
                // If drawInvisibleElements is set, then draw all the
				// visible and invisible edges and node labels
                edges = control.getAffectedEdges();
				nodeLabels = control.getAffectedNodeLabels();
            } else {
                // If the drawInvisibleElements is NOT set, just draw the visible
    			// affected edges and node labels.
				edges = visibleAffectedEdges;
				nodeLabels = visibleAffectedNodeLabels;
            }

            TSDGraph transformGraph =
                   (TSDGraph) resizeGraphObject.getOwnerGraph();
            // If the resized object is an edge label, it should use it's edge's
            // transform graph.
            if (transformGraph.isIntergraph() && resizeGraphObject instanceof TSEdgeLabel) {
                TSEdgeLabel edgeLabel =
                        (TSEdgeLabel) resizeGraphObject;
                transformGraph = edgeLabel.getTransformGraph();
            }

            TSRenderingManager renderingManager =
             getSwingCanvas().newRenderingManager(g);
            if (resizeGraphObject instanceof TSENode) {

                renderingManager.draw((TSENode)resizeGraphObject, renderingTailor);

                for (Object edge1 : edges) {
                    TSEEdge edge = (TSEEdge) edge1;
                    renderingManager.draw(edge, renderingTailor);
                    for (Object aLabel : edge.labels()) {
                        TSEEdgeLabel label = (TSEEdgeLabel) aLabel;
						if (toolTailor.isDrawInvisibleObjectsOnDragging()
								|| label.isVisible()) {
							renderingManager.draw(label);
						}
                    }
                }

                for (Object nodeLabel : nodeLabels) {
                    TSENodeLabel label = (TSENodeLabel) nodeLabel;
                    renderingManager.draw(label);
                }
            } else if (resizeGraphObject instanceof TSLabel) {
                renderingManager.draw((TSLabel) resizeGraphObject);
            }

        }
    }

    /**
     * Gets the move tool which has started this tool.
     *
     * @return The parent tool for this tool
     */
    public TSEWindowTool getParentTool() {
        return parentTool;
    }

    /**
     * Sets the move tool which has started this tool.
     *
     * @param parentTool the parent tool.
     */
    public void setParentTool(TSEWindowTool parentTool) {
        this.parentTool = parentTool;
    }


    /**
     * Aborts the current resize action.
     */
    public void cancelAction() {
        // stop event dispatchers
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }

        // cancel interaction
        control.onCancel();

        // show the hidden objects again
        setAffectedObjectsVisible(true);
        invalidateAffectedObjects();
        getSwingCanvas().fastRepaint();
        finalizeTool();
    }

    // ===================================================================================
    // inner methods

    void computeOffset(TSConstPoint point) {
        double left = 0;
        double right = 0;
        double top = 0;
        double bottom = 0;
        dx = 0;
        dy = 0;

        if ((resizeGraphObject instanceof TSENode) ||
            (resizeGraphObject instanceof TSLabel)) {
            right = resizeGraphObject.getRight();
            left = resizeGraphObject.getLeft();
            top = resizeGraphObject.getTop();
            bottom = resizeGraphObject.getBottom();
        }

        // grapple bits: 1 top, 2 bottom, 8 left, 4 right
        if ((grapple & TSResizeControl.GRAPPLE_N) != 0) {
            dy = top - point.getY();
        } else if ((grapple & TSResizeControl.GRAPPLE_S) != 0) {
            dy = bottom - point.getY();
        }

        if ((grapple & TSResizeControl.GRAPPLE_W) != 0) {
            dx = left - point.getX();
        } else if ((grapple & TSResizeControl.GRAPPLE_E) != 0) {
            dx = right - point.getX();
        }
    }

    /**
     * Connectors are only flagged as dragged and never hidden. Edges and node labels are toggled
     * only when they were visible at start.
     */
    void setAffectedObjectsVisible(boolean visible) {
        if (resizeGraphObject instanceof TSENode) {
            ((TSAbstractGraphObject)resizeGraphObject).setVisible(visible);
            resizeGraphObject.setDragged(!visible);

            for (Object visibleAffectedEdge : visibleAffectedEdges) {
                TSAbstractGraphObject edge = (TSAbstractGraphObject) visibleAffectedEdge;
                edge.setVisible(visible);
                ((TSEObject)edge).setDragged(!visible);
            }

            for (Object connector : ((TSENode) resizeGraphObject).connectors()) {
            	((TSEObject)connector).setDragged(!visible);
            }

            for (Object o : visibleAffectedNodeLabels) {
                TSAbstractGraphObject label = (TSAbstractGraphObject) o;
                label.setVisible(visible);

                ((TSEObject)label).setDragged(!visible);
            }
        } else if (resizeGraphObject instanceof TSLabel) {
            // for node labels and edge labels
            ((TSAbstractGraphObject)resizeGraphObject).setVisible(visible);
            resizeGraphObject.setDragged(!visible);
        }
    }

    /**
     * All regions are collected first and then flushed with a single updateInvalidRegion call.
     */
    void invalidateAffectedObjects() {
        if (resizeGraphObject instanceof TSENode) {
            getSwingCanvas().addInvalidRegion(resizeGraphObject);
            getSwingCanvas().addInvalidRegion(((TSENode) resizeGraphObject).labels());

            for (Object object : ((TSENode) resizeGraphObject).connectors()) {
                TSEConnector connector = (TSEConnector) object;

                getSwingCanvas().addInvalidRegion(connector.labels());
                getSwingCanvas().addInvalidRegion(connector);
            }

            // add affected edges and node labels if any
            for (Object o : control.getAffectedEdges()) {
                TSEEdge edge = (TSEEdge) o;
                getSwingCanvas().addInvalidRegion(edge.labels());
                getSwingCanvas().addInvalidRegion(edge);
            }
        } else if (resizeGraphObject instanceof TSLabel) {
            // for node labels and edge labels
            getSwingCanvas().addInvalidRegion(resizeGraphObject);
        }

        getSwingCanvas().updateInvalidRegion();
    }

    /**
     * Sets whether we are adjusting to grid.
     * 
     * @param state If <tt>true</tt>, the tool is in adjust
     *        to grid state.
     */
    public void setAdjustToGrid(boolean state) {
        needsGridCorrection = state;
    }

    /**
     * Returns whether this tool is adjusting the dragging
     * points to grid. If so, every resize point will
     * be adjusted to the nearest grid meridian.
     * 
     * @return Returns whether this tool is adjusting
     *          the dragging points to grid.
     */
    public boolean isAdjustToGrid() {
        return needsGridCorrection;
    }

    /**
     * Sets the start point of the resize action.
     * 
     * @param startPoint The start point of the resize action.
     */
    public void setStartPoint(TSConstPoint startPoint) {
        this.startPoint = startPoint;
    }

    /**
     * Returns the start point of the resize action.
     * 
     * @return The start point of the resize action.
     */
    public TSConstPoint getStartPoint() {
        return startPoint;
    }

    /**
     * Returns the selected object in the current resizing operation.
     *
     * @return The resize graph object.
     */
    public TSSolidGeometricObject getResizeGraphObject() {
        return resizeGraphObject;
    }

    /**
     * Returns the grapple point that was selected.
     *  
     * @return The grapple point value.
     */
    public int getGrapple() {
        return grapple;
    }

    /**
     * Returns the control that keeps track of the resize.
     * 
     * @return The resize control.
     */
    public TSResizeControl getResizeControl() {
        return control;
    }

    /**
     * Commits a resize.
     * 
     * @param x The x-destination of the resize action.
     * @param y The y-destination of the resize action.
     */
    public void commitResize(double x, double y) {
        boolean oldState = getEventManager().isFiringEvents();
        // prevent firing events to normal listeners
        getEventManager().setFireEvents(false);

        // onDropAt computes the final bounds. Old and new bounds are read before the object is
        // reset below.
        control.onDropAt(x, y);

        TSConstRect oldBounds = control.getOldBounds();
        TSConstRect newBounds = control.getNewBounds();

        setAffectedObjectsVisible(true);

        // stop event dispatchers
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }

        // reset the object to its old bounds before the command is transmitted
        resizeGraphObject.setLocalBounds(
            control.getOldBounds());

        getSwingCanvas().
                getGraphManager().getEventManager().setFireEvents(oldState);

        // The context is switched only for the transmit and restored afterwards.
        int oldContext = getEventManager().getContext();
        getEventManager().setContext(getEventContext());

        TSEResizeGraphObjectCommand cmd = new TSEResizeGraphObjectCommand(
            resizeGraphObject, oldBounds, newBounds);
        cmd.setMarginLists(graphs, margins);
        getSwingCanvas().getCommandManager().transmit(cmd);
        
        getEventManager().setContext(oldContext);
    }

    /**
     * Gets the last mouse event, used by the timer.
     * 
     * @return The mouse event.
     */
    public MouseEvent getMouseEvent() {
        return event;
    }

    /**
     * Sets the mouse event used by the timer.
     * 
     * @param event The mouse event.
     */
    public void setMouseEvent(MouseEvent event) {
        this.event = event;
    }
    
    /**
     * Store the old margins of graphs.
     */
     
     private void storeOldMargins() {
        // On either early return, graphs and margins stay null and are passed to the command that
        // way.
        if ( resizeGraphObject == null
            || resizeGraphObject.getOwnerGraph() == null) {
            return;
        }
    
        TSEGraphManager gm = (TSEGraphManager)resizeGraphObject.getOwnerGraph().getOwnerGraphManager();
        if (gm == null) {
            return;
        }
    
        graphs = new Vector();
        margins = new Vector();
    
        // The graph list covers every graph nested under the main display graph. margins is filled
        // in the same order, so entry i belongs to graph i.
        TSNestingManager.buildAllNestedGraphList(
           gm.getMainDisplayGraph(), graphs, false);
    
        if (graphs != null) {
            for( Object graph2 : graphs)
            {
                double[] margin = new double[4];
                TSEGraph graph = (TSEGraph) graph2;
                TSGraphTailor tailor = graph.getTailor();
                // Array order is left, right, bottom, top.
                margin[0] = tailor.getLeftMargin();
                margin[1] = tailor.getRightMargin();
                margin[2] = tailor.getBottomMargin();
                margin[3] = tailor.getTopMargin();
                margins.add(margin);
            }
        }
    }
    
    // gets event context
    public int getEventContext() {
        // Used by commitResize as the event context around transmitting the command.
        return 5;
    }
    
    /**
     * Finalize the tool state.
     */
    public void finalizeTool() {
    	// Clears every reference, so a finished tool holds no graph objects, control or timer.
    	// Both commit and cancel end here.
    	super.finalizeTool();
    	
    	control = null;
    	event = null;
    	graphs = null;
    	margins = null;
    	parentTool = null;
    	resizeGraphObject = null;
    	startPoint = null;
    	timer = null;
    	visibleAffectedEdges = null;
    	visibleAffectedNodeLabels = null;
    }
}
