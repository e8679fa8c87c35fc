package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.EdgeClippingState;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.drawing.geometry.TSShape;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.graphicaldrawing.ui.TSECurvedEdgeUI;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.interactive.TSHitTesting;
import com.ralrotro.interactive.swing.tool.TSEWindowInputTool;

import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Timer;

/**
 * This abstract tool class has the basic functionality to build edges between nodes.
 */
public abstract class TSEBuildEdgeTool extends TSEWindowInputTool {
	
	/** 
	 * Indicates that the tool has initiated the process of building an edge. 
	 */
	boolean isBuildingEdge = false;
	
	/**
	 * Indicates that the press which started the edge has not been
	 * released yet.
	 */
	boolean inFirstClick = false;
	
	/**
	 * Indicates that the mouse move event occurred after init build edge
	 * and before a bend was added.
	 */
	boolean mouseMoved = false;

	/** 
	 * The node the tool is connecting from.
	 */
	TSENode sourceNode;
	
	/** 
	 * The node the tool is connecting to. 
	 */
	TSENode targetNode;
	
	/**
	 * The source connector associated with the source node.
	 */
	TSEConnector sourceConnector;
	
	/**
	 * The target connector associated with the target node.
	 */
	TSEConnector targetConnector;
	
	/**
	 * Represents the list of user-defined points to join source and 
	 * target node edges.
	 */
	Vector pointList;
	
	/**
	 * The saved point on the source node. 
	 */
	TSConstPoint sourcePoint;

	/**
	 * The last mouse position recorded while building the edge.
	 */
	TSConstPoint lastPoint;
	
	/**
	 * The source clipping state of the edge being built.
	 */
	EdgeClippingState sourceClipping;
	
	/**
	 * The target clipping state of the edge being built.
	 */
	EdgeClippingState targetClipping;
	
	/**
	 * Timer started when the mouse leaves the canvas while an edge
	 * is being built.
	 */
	Timer timer;
	
	/**
	 * The last mouse event, used by the timer.
	 */
	MouseEvent event;
	
	/** 
	 * The edge UI used when connecting nodes. 
	 */
	TSEEdgeUI edgeUI;
	
	/** 
	 * The arrow size used when building an edge. 
	 */
	double arrowSize;

	/**
	 * Whether or not the UI should use anti-aliasing for edge painting.
	 * The default value is false.
	 */
	boolean useAntiAliasing = false;


	/**
	 * Instantiates the build edge tool.
	 */
	public TSEBuildEdgeTool() {
		// setCursors is overridable and runs from this constructor, so an override executes before
		// the subclass's own field initializers have run and must not depend on them.
		setCursors();
	}

	/** 
	 * Handle a specialized mouse event restricted to the left mouse key.
	 * @param event A mouse event.
	 */
	public void onMousePressed(MouseEvent event) {
		// Only handle left button presses that are not popup triggers.
		if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0
				&& !event.isPopupTrigger()) {

			// Presses use the non-aligned world point while release, drag and move use
			// getWorldPoint, so a bend added on press and one added on release can come from
			// different point conversions.
			TSConstPoint p = getNonalignedWorldPoint(event);
	
			if (!isBuildingEdge()) {
				// An edge build operation can start only on a possible source.
				if (possibleSourceAt(p)) {
					// The building flag is set before initBuildEdge so the subclass runs its setup
					// with the tool already in building mode.
					isBuildingEdge = true;
					mouseMoved = false;
					// Set before initBuildEdge too, since a subclass may paint the outline there.
					setLastPoint(p);
					initBuildEdge();
					// The dirty region is taken after initBuildEdge, so it covers whatever source
					// node the subclass set there.
					addDirtyRegion(getSourceNode());
					// Marks the matching release as part of the same gesture; onMouseReleased uses
					// it to decide between adding a bend and cancelling.
					inFirstClick = true;
				}
			} else {								
				// If we are building an edge and we didn't click on
				// a possible target, we add a bend point to the edge
				// provided that the mouse was moved.
				if (possibleTargetAt(p)) {				
					// If we can connect, we do.	
					if (canConnectEdge(p)) {
						
						// Set the dirty region.
						addDirtyRegion(getTargetNode());
		
						// This step deselects other objects.
						if (!event.isShiftDown() && !event.isControlDown()) {
							getSwingCanvas().deselectAll(false);
						}
											
						connectEdge();

						// The edge is built; leave edge building mode.
						isBuildingEdge = false;
										
					} else if (canAddBendInSourceNode()) {
						// We can add a bend point inside the source node if
						// we are building an edge at the moment.
						addBendPoint(p);
					}
					
				} else {
					// Checks whether or not the mouse position should become
					// a bend point.
					if (mouseMoved && (pointList.size() != 1 || !pointList.contains(p))) {
						// A bend needs prior mouse movement, and a press on the single existing
						// bend is ignored. For example, with the list [(10,10)] a press at (10,10)
						// adds nothing, but with two bends a repeated point is still added.
						addBendPoint(p);
					}	
				}
			}
			// lastPoint is updated on every left press, even one that neither started nor extended
			// an edge.
			setLastPoint(p);
		}
		else {
			super.onMousePressed(event);
		}		
	}	
		
	/**
	 * Handle a mouse event whenever the mouse button is released.
	 * This method performs only edge creation when we are in "edge building"
	 * mode. 
	 * <BR><B>NOTE: </B> For buttons other than the left one or popup
	 * triggers, we propagate the event to the parent tool via the <code>
	 * super.onMouseReleased(event);</code> call.
	 * @param event A mouse event.
	 */
	public void onMouseReleased(MouseEvent event) {
		// Only handle left button releases that are not popup triggers.
		if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0
				&& !event.isPopupTrigger()) {
			// A release while no edge is being built, such as after a connection on press, is
			// ignored and leaves inFirstClick untouched.
			if (!isBuildingEdge()) {
				// tool received mouse released event without mouse press
				return;
			}

			// Get the point on which the button is released and see if
			// this would be another possible target. Basically, it's
			// the same as pressing the button.
			TSConstPoint p = getWorldPoint(event);

			// If we do not have a possible target, we should probably
			// add a bend point to the edge we're creating.
			if (possibleTargetAt(p)) {
				
				// We can connect to the obtained target, so we should do it.
				if (canConnectEdge(p)) {		
					// Add the target node to the dirty region.
					addDirtyRegion(getTargetNode());
					
					// If SHIFT or CTRL are not pressed, clear the selection.
					if (!event.isShiftDown() && !event.isControlDown()) { 
						getSwingCanvas().deselectAll(false);
					}

					// The target's validity was checked by possibleTargetAt and canConnectEdge
					// just above; connectEdge is only reached after both pass.
					connectEdge();
					
					// The edge is built; leave edge building mode.
					isBuildingEdge = false;
					
				} else if (inFirstClick && canAddBendInSourceNode()) {
					// Add a bend inside the source node.
					addBendPoint(p);
				}

			} else if (inFirstClick) {
				// Releasing outside a target after the first press adds a
				// bend if the mouse moved, otherwise it cancels the edge.
				if (mouseMoved) {
					// Dragging out of the source and releasing turns the release point into a
					// bend, so press-drag-release and click-move-click both keep building.
					addBendPoint(p);
				} else	{// mouse did not move, cancel the operation.
					// A press and release in place outside any target drops the edge.
					cancelAction();
				}
			}
			// Cleared after every left release, so the first-click branches apply only to the
			// release that follows the starting press.
			inFirstClick = false;					
			
		} else {
			super.onMouseReleased(event);
		}
	}

	/** 
	 * Handle a specialized mouse event.
	 * <BR>This type of events occur when the mouse is dragged
	 * at a constant pressure. If the user has started creating
	 * an edge and was dragging the mouse around, we must refresh
	 * this view so that they can see their operation.
	 * <BR><BR><I>Note:</I> If the edge building operation is not
	 * underway, we do not care about this event. 
	 * @param event a mouse event
	 */
	public void onMouseDragged(MouseEvent event) {
		if (!isBuildingEdge()) {
			return;
		}
		// Set before any other work; it gates bend creation in both press and release.
		mouseMoved = true;

		TSConstPoint p = getWorldPoint(event);
		// Only drag stores the event, because the timer replays the stored event while the pointer
		// is outside the canvas.
		setMouseEvent(event);
		setLastPoint(p);
		// The region around the new end point is padded by arrowSize so the rubber-band end and
		// its arrowhead are repainted.
		addDirtyRegion(lastPoint, arrowSize);
		// paintDirtyRegion runs only when updateVisibleArea returns false.
		if (!updateVisibleArea(p, true)) {
			paintDirtyRegion(false);			
		}		
	}
	
	/** 
	 * Handle a mouse event that updates the current mouse position.
	 * This happens whenever the mouse is moved. In the case where we
	 * are building an edge the mouse position is used, otherwise the
	 * event is passed on to the parent tool.
	 * @param event A mouse event.
	 */
	public void onMouseMoved(MouseEvent event) {
		if (!isBuildingEdge()) {
			super.onMouseMoved(event);
			return;
		} else {
			// Plain moves also count as movement, so click, move and click can add bends without
			// dragging.
			mouseMoved = true;			

			TSConstPoint p = getWorldPoint(event);
			setLastPoint(p);
			addDirtyRegion(lastPoint, arrowSize);
			if (!updateVisibleArea(p, true)) {
				paintDirtyRegion(false);			
			}
		}
	}
	
	/**
	 * Handle a mouse event that is called when the mouse enters a window.
	 * @param event A mouse event.
	 */
	public void onMouseEntered(MouseEvent event) {
		// Re-entering the canvas stops the replay of the last mouse event.
		if (timer != null && timer.isRunning()) {
			timer.stop();
		}
	}
	
	/** 
	 * Handle a mouse event that is called when the mouse exits a window.
	 * @param event A mouse event.
	 */
	public void onMouseExited(MouseEvent event) {
		if (!isBuildingEdge()) {
			return;
		}

		// The timer is stopped when the mouse enters a window.

		if (timer == null) {
			// The timer is created once and reused. It fires every 50 ms, and coalescing merges
			// queued ticks into one when the dispatcher falls behind.
			timer = new Timer(50, new TimerMouseEventDispatcher(this));	
			timer.setCoalesce(true);
		}
		if (!timer.isRunning()) {
			timer.start();
		}

		// setMouseEvent needs to be synchronized because the Timer's thread will also use
		// this object. Since the other thread is always reading this object, we only need
		// to synchronize for writing and not for reading.
		synchronized (event) {
			setMouseEvent(event);			
		}		
	}
	
	/** 
	 * Paints the potentially connected edge (rendered in outline mode).
	 * @param g The graphics used to render the outlined edge.
	 */
	public void paint(TSEGraphics g) {
		// to only reach here if we are actually building an edge
		if (!isBuildingEdge()) {
			return;
		}
	
		// Color, antialiasing hint and stroke are saved here and restored at the end, so the
		// outline does not alter later painting.
		Color color = g.getColor();
		TSEEdgeUI ui = getEdgeUI();
		
		// Set the color of the interactive edge to be the same as the user edge.
		g.setColor(ui.getLineColor().getColor());
				
		Object previousValue = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		if (useAntiAliasing) {
			// If anti-aliasing is turned on, set the RenderingHint to antialias true.
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							   RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			// If anti-aliasing is turned off, set the RenderingHint to antialias false.
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							   RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		
		int i;
		TSConstPoint p;
		TSConstPoint p1;
		TSConstPoint p2;
		TSConstPoint sourcePoint = null;
		TSConstPoint targetPoint = null;
		TSConstPoint clipPoint;
		TSConstPoint sourceLastPoint = null;
		TSConstPoint lastDrawnPoint = null;

		// The shape to be used when performing 
		// the inverse transformation on the point list.
		TSShape shape = null;
		
		// Get the shape of the source clipping, first the connector,
		// then the node if the connector is not set.
		if (sourceConnector != null) {			
			shape = sourceConnector.getShape();
		} else if (sourceNode != null) {
			shape = sourceNode.getShape();
		}				
		
		// Bends are walked from the start. Leading bends inside the source shape are skipped, and
		// the first bend outside becomes the local sourcePoint. Without a connector, the last
		// inside bend is kept as sourceLastPoint so the line starts from it.
		if (shape != null && sourceNode != null) {			
			// Run the point list through the inverse transformation of the source node.
			TSDGraph sourceGraph = (TSDGraph) sourceNode.getOwnerGraph();				
			TSPoint directedPoint;
			for (i = 0; i < pointList.size(); i++) {
				p = (TSConstPoint) pointList.elementAt(i);
				directedPoint = new TSPoint(p);
				// The shapes are tested in unexpanded coordinates, so each bend is
				// inverse-transformed before contains is called.
				sourceGraph.inverseExpandedTransformPoint(directedPoint);
				if (!shape.contains(directedPoint)) {
					sourcePoint = p;					
					break;
				} else {
					if (sourceConnector == null) {
						sourceLastPoint = p;
					}
				}
			}
		}
			
		// Determine the point passed to findClippingPoint, taking into
		// account a point already found outside the source node.
		clipPoint = ( sourcePoint != null ? 
					  sourcePoint : 
					  lastPoint );
		if ( sourceLastPoint != null )
		{
			p1 = findClippingPoint(sourceNode, sourceConnector, 
								   sourceClipping, sourceLastPoint, 
								   clipPoint);
						
		}			
		// Use the point of the clipping state when it is fixed.
		else
		{
			if ( sourceClipping != null && sourceClipping.isFixed() )
			{
				// shape is the source shape chosen above. Its bounds are transformed into expanded
				// space before the fixed clipping state picks a point, and that point is then
				// clipped again toward clipPoint.
				TSRect clippingRect = new TSRect( shape.getBounds() );
				// Transform the clipping rectangle
				( (TSEGraph)sourceNode.getOwnerGraph()).expandedTransformRect( clippingRect );	
				p1 = sourceClipping.getClippingPoint( clippingRect );
				p1 = findClippingPoint( sourceNode, sourceConnector, sourceClipping, 
								p1, clipPoint );				
			}
			else
			{						
				// this.sourcePoint is the saved field, not the local sourcePoint found in the loop
				// above.
				p1 = findClippingPoint(sourceNode, sourceConnector, 
								   sourceClipping, this.sourcePoint, 
								   clipPoint);			
			}
		}
	
		Stroke oldStroke = g.getStroke();
		TSEGraphics eg = ui.convertGraphics(g);	
		
		// Get the shape of the target clipping, first the connector,
		// then the node if the connector is not set.
		if (targetConnector != null) {
			shape = targetConnector.getShape();
		} else if (targetNode != null) {				
			// shape is reset to null when no target exists, so the source shape is never used as a
			// target shape.
			shape = targetNode.getShape();
		} else {
			shape = null;
		}

		// Find the target point further from the target pos.
		if (shape != null && targetNode != null) {			
			// Run the inverse transformed point list through
			// the target clipping shape.
			TSPoint directedPoint1;
			TSDGraph targetGraph = (TSDGraph) targetNode.getOwnerGraph();				
			// Bends are walked backward. targetPoint ends as the earliest bend in the trailing run
			// inside the target. With bends b0, b1 and b2, where only b1 and b2 lie inside, it
			// ends as b1.
			for (i = pointList.size() - 1; i >= 0; i--) {
				p = (TSConstPoint) pointList.elementAt(i);
				directedPoint1 = new TSPoint(p);
				targetGraph.inverseExpandedTransformPoint(directedPoint1);
				if (!shape.contains(directedPoint1)) {											
					break;
				} else {					
					if (targetConnector == null) {						
						targetPoint = p;					
					}
				}
			}		
		}
		
		// Flag the fact of whether or not we 
		// should be using one of the points 
		// in the point list as our entry point.
		boolean isFullPointListParsed = false;
		
		// When the line starts from a bend inside the source, points are skipped until the first
		// bend outside it is reached. If no bend is outside, nothing is drawn in the loop.
		if (sourceLastPoint != null) {
			isFullPointListParsed = false;
		} else {
			isFullPointListParsed = true;
		}

		// We store the curve points to a list to be interpreted by 
		// proxy in the TSECurvedEdgeUI object.
		List list = null;
		if (ui instanceof TSECurvedEdgeUI) {
			list = new Vector();
		}
			
		// Whether the source arrow is still to be drawn.
		boolean makeArrow = true;
		if (!pointList.isEmpty()) {	
			Iterator iterator = pointList.iterator();
			// The comparisons with targetPoint and sourcePoint are by reference, so they match
			// only the very objects taken from pointList.
			while (iterator.hasNext() && p1 != targetPoint) {
				p2 = (TSConstPoint) iterator.next();
				// Add the source edge end-point to the dirty region
				// while the source arrow has not been drawn yet.
				if (makeArrow) {
					addDirtyRegion(p1, arrowSize);
				}
				
				// Check for an entry into a point list.
				if (!isFullPointListParsed && p2 == sourcePoint) {
					isFullPointListParsed = true;
				} else if (isFullPointListParsed && p2 == targetPoint) {
					break;
				}					
				
				// Draw a line connecting the edge points, however, this line should
				// be done only if we are allowed to look through it.
				if (isFullPointListParsed) {
					// Bit 1 of the arrow type is the source arrow.
					makeArrow = (makeArrow && ((ui.getArrowType() & 1) != 0));
					// Otherwise, we proceed to actually draw the edge.
					if (ui instanceof TSECurvedEdgeUI) {	
						// For curved edges the points are only collected here, and the curve is
						// drawn once at the end.
						list.add(p1);		
					} else if (makeArrow) {
						// Draw the first segment with the source arrow.
						ui.drawLineWithArrow(eg, p1.getX(), p1.getY(), p2.getX(), p2.getY(), true, false, true, true);
					} else {
						eg.drawLine(p1, p2);						
					}
					
					lastDrawnPoint = p2;
					p1 = p2;
					makeArrow = false;	
				}
				
			}	
		}				
		
		// The source arrow is drawn on the last segment if it was not drawn yet;
		// bit 2 of the arrow type is the target arrow.
		makeArrow = (makeArrow && ((ui.getArrowType() & 1) !=0));
		boolean setArrow = ((ui.getArrowType() & 2) !=0);
		
		if (targetPoint == null) {
			// Here we construct the final point on the target node.
			if (targetClipping != null && targetClipping.isFixed()) {
				// Draw from the clipping state point to the current point.
				TSRect clippingRect = new TSRect( shape.getBounds() );
				// Transform clipping rectangle.
				( (TSEGraph)targetNode.getOwnerGraph()).expandedTransformRect( clippingRect );	
				p2 = targetClipping.getClippingPoint( clippingRect );
				p2 = findClippingPoint( targetNode, targetConnector, targetClipping, p2, p1 );
			} else {
				// With no target node, findClippingPoint returns lastPoint unchanged, so the
				// outline ends at the mouse.
				p2 = findClippingPoint(targetNode, targetConnector, 
										targetClipping, 
										lastPoint, p1);
			}							
		} else {
			// Then, we can point to the last drawn end-point.
			if (lastDrawnPoint != null) {
				p1 = lastDrawnPoint;
			}			
			// The target is clipped on the segment from the last drawn point to the first bend
			// inside the target.
			p2 = findClippingPoint(targetNode, targetConnector, 
									targetClipping, p1, targetPoint);		
		}				
		
		// Draw a line to the final end-point and we're done.
		if (p1 != null && p2 != null) {

			addDirtyRegion(p2, arrowSize);
			// list is non-null only for a curved edge UI; p1 and p2 are appended last, so the list
			// always holds at least two points.
			if (list != null) {
				// Add the source and target to the list for drawing the curve.
				list.add(p1);
				list.add(p2);
				paintCurve(eg, list);			
			} else {
				TSConstRect dirtyRegion = null;
				if (!makeArrow && !setArrow) {
					eg.drawLine(p1, p2);
					dirtyRegion = new TSConstRect(p1, p2);
				} else {
					ui.drawLineWithArrow(eg, p1.getX(), p1.getY(), p2.getX(), p2.getY(),
						makeArrow, setArrow, true, true);
					if (makeArrow) {
						// When an arrow is drawn, only a box around one arrowhead is added. With
						// p1 at (100,50), width 6 and height 4, the box is (94,46)-(106,54). When
						// both arrows exist, only the source box is added.
						dirtyRegion = new TSConstRect(p1.getX() - ui.getArrowWidth(), p1.getY() - ui.getArrowHeight(),
													  p1.getX() + ui.getArrowWidth(), p1.getY() + ui.getArrowHeight());
					} else if (setArrow) {
						dirtyRegion = new TSConstRect(p2.getX() - ui.getArrowWidth(), p2.getY() - ui.getArrowHeight(),
													  p2.getX() + ui.getArrowWidth(), p2.getY() + ui.getArrowHeight());
					}
				}

				addDirtyRegion(dirtyRegion);
			}
		}	
		
		// Restore the saved antialias value.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, previousValue);
		
		// Restore the color and the stroke set at the beginning.
		g.setColor(color);					
		g.setStroke(oldStroke);
	}

	// Paints the curved edge through the given points.
	private void paintCurve(TSEGraphics eg, List ptList) {
		
		TSConstPoint p;
	
		TSECurvedEdgeUI ui = null;
		// Only a curved edge UI can draw control lines and curves; for other UIs nothing is
		// painted.
		if (getEdgeUI() instanceof TSECurvedEdgeUI) {
			ui = (TSECurvedEdgeUI) getEdgeUI();
		} else {
			return;
		}
		
		// Paint edge control lines.
		if (ptList.size() == 2) {
			eg.drawLine(
				(TSConstPoint) ptList.get(0),
				(TSConstPoint) ptList.get(ptList.size() - 1));
		} else {
			
			// Set control lines stroke.
			Stroke oldStroke = eg.getStroke();			
		
			// Set the stroke that will be used for control line drawing.
			eg.setStroke(ui.getControlLineStroke());
			// The points are copied into an array for drawCurve.
			TSConstPoint[] pa = new TSConstPoint[ptList.size()];
			int i = 0;
			for (Iterator iterator = ptList.iterator(); iterator.hasNext();) {
				pa[i++] = (TSConstPoint) iterator.next();
			}
				
			for (i = 0; i < pa.length - 1; i++) {
				ui.drawControlLine(eg, pa[i], pa[i + 1]);
			}
			
			// Return saved stroke.
			eg.setStroke(oldStroke);

			// Redraw the edge.
			ui.drawCurve(eg, pa);
		}

		// Draw source arrowhead.
		if ((ui.getArrowType() & 1) != 0) {
			// The source arrow is aimed along the first two points, and the target arrow is aimed
			// along the last two, passed in reverse order.
			p = (TSConstPoint) ptList.get(0);
			TSConstPoint p2 = (TSConstPoint) ptList.get(1);	
			ui.drawArrow(
					eg,
					p.getX(),
					p.getY(),		
					p2.getX(),
					p2.getY(),
					true,
					false,
					true,
					true);
		}
			
		// Draw target arrowhead.
		if ((ui.getArrowType() & 2) != 0) {				
			int sz = ptList.size();
			p = (TSConstPoint) ptList.get(sz - 1);
			TSConstPoint p2 = (TSConstPoint) ptList.get(sz - 2);
			ui.drawArrow(
					eg,
					p.getX(),
					p.getY(),
					p2.getX(),
					p2.getY(),
					true,
					false,					
					true,
					true);
		}

	}
		
	
	/**
	 * Find an acceptable clipping point for the line specified by the 
	 * parameters passed to this method, for the nodes specified.
	 * <br><b>NOTE: </b> This method uses the node UI shape
	 * to clip the edges.
	 * @param n The node.
	 * @param c The connector.
	 * @param cs The edge clipping state.
	 * @param p1 The starting point.
	 * @param p2 The ending point.
	 */
	private TSConstPoint findClippingPoint(
			TSENode n,
			TSEConnector c,
			EdgeClippingState cs,
			TSConstPoint p1,
			TSConstPoint p2) {
		
		TSConstPoint p = null;
		TSConstPoint point;
			
		// With no node there is nothing to clip against, and p1 is returned unchanged.
		if (n == null) {
			p = p1;
		} else {
			TSPoint directedPoint1 = new TSPoint(p1);
			TSPoint directedPoint2 = new TSPoint(p2);

			// Get the owner graph of the node and connector.
			TSDGraph graph = (TSEGraph) n.getOwnerGraph();
			
			TSShape shape = null;
			if (c != null) {
				shape = c.getShape();
			} else if ( n != null ) {				
				shape = n.getShape();	
			} 
			// Transform the endpoints of the line to fit the unexpanded 'shape'.
			graph.inverseExpandedTransformPoint(directedPoint1);			
			
			graph.inverseExpandedTransformPoint(directedPoint2);			
						
			point = shape.intersection(
				directedPoint1.getX(),
				directedPoint1.getY(),
				directedPoint2.getX(),
				directedPoint2.getY());	
			
			// In case we found an intersection, we save it in p.
			if (point != null) {
				TSPoint directedPoint = new TSPoint(point);
				graph.expandedTransformPoint(directedPoint);
				p = directedPoint;
			}
			
			// We use the clipping state if it would come in handy here. That
			// would happen when nothing was found so far. We can also use the
			// getCenter method to see if the connector is involved.
			if (p == null) {
				if (cs != null && shape != null) {
					
					TSRect clippingRect = new TSRect(shape.getBounds());
					// Transform the clipping area properly, or try to get
					// the bounds of the shape instead.
					boolean result = graph.expandedTransformRect(clippingRect);
					// If the transform of the rectangle reports failure, the untransformed shape
					// bounds are used instead.
					if (!result) {
						clippingRect = new TSRect(shape.getBounds());
					}					
					// Finally, get the end point.
					p = cs.getClippingPoint(clippingRect);
				} else if (c != null) {
					// Without a clipping state, a connector falls back to its center.
					p = c.getCenter();
				} else {
					// point is null here, so the caller receives null.
					p = point;
				}
			}
			
		}
		
		
		return p;
	}	
	
	/**
	 * Gets whether the source of the edge to be built lies on the specified point.
	 * @param p The point to test.
	 * @return Whether the source of the edge to be built lies on the specified point.
	 */
	public abstract boolean possibleSourceAt(TSConstPoint p);

	/**
	 * Find the possible target for the connected edge.
	 * @param point The point at which to look for a target.
	 * @return <code>true</code> if a target node was found;
	 *         <code>false</code> otherwise.
	 */
	public boolean possibleTargetAt(TSConstPoint point) {

		// Both targets are cleared first, so a false result always leaves them null.
		targetConnector = null;
		targetNode = null;
		
		if (isBuildingEdge()) {			
			TSHitTesting hitTesting = getHitTesting();
			// The nested-graph interaction preference decides whether hit testing searches nested
			// graphs.
			boolean deep = new TSEditingToolPreferenceTailor(
										 		getSwingCanvas().getPreferenceData()).isNestedGraphInteractionEnabled();
			// The target is the connector at the point, or else the node.
			targetConnector = hitTesting.getConnectorAt(
											point,
											getGraph(),
											deep);
			// A connector wins over a node, and the target node is then the connector's owner.
			if (targetConnector == null) {
				targetNode = hitTesting.getNodeAt(
											point,
											getGraph(),
											deep);
			} else {
				// The target node is the owner of the connector.
				targetNode = (TSENode)targetConnector.getOwner();
			}
			
		}

		return targetNode != null;
	}

	/**
	 * Returns a boolean indicating if an edge can be connected from 
	 * the source node or connector specified by this tool to the 
	 * target node or connector specified by this tool. 
	 * <br><br><b>The following conditions are checked for:</b><br>
	 * <UL>
	 *	<LI> Returns false if no edge is being built or if the target node is null.
	 *	<LI> Returns true if the source node is not the target node.
	 *	<LI> If source and target node are the same and there is a source
	 *	   connector: returns true if there is a target connector and the
	 *	   point list is not empty, if the target connector differs from the
	 *	   source connector, or if not all bends are inside the source.
	 *	<LI> Otherwise returns true if the point list is not empty.
	 * </UL>
	 * If false is returned, the target node and connector are cleared.
	 */
	public boolean canConnectEdge(TSConstPoint p) {

		boolean result = false;
		// Make sure that a proper target for the edge can be found.
		if (isBuildingEdge() && targetNode != null) {
			// A self-loop needs more than an edge between two different nodes. With no source
			// connector, a self-loop on the same node requires at least one bend.
			if (targetNode != sourceNode) {
				result = true;
			} else if (sourceConnector != null) {
				if (targetConnector != null && !pointList.isEmpty()) {
					result = true;
				} else if (targetConnector != null && sourceConnector != targetConnector) {
					result = true;
				} else if (!allBendsInSourceNode()) {
					result = true;
				}								
			} else if (!pointList.isEmpty()) {
				result = true;
			}			
		}
		
		// A rejected target is cleared so paint does not clip to it.
		if (!result) {
			targetConnector = null;
			targetNode = null;
		}						
				
		return result;
	}

	/**
	 *  This method can be used to do any pre-edge building
	 *  management. It is called when building an edge starts.
	 */
	protected abstract void initBuildEdge();
		
	/**
	 * This method is used to perform the actual work of 
	 * building the edge into the graph. It is called when 
	 * a valid edge will be created.
	 * @return The newly created edge, <code>null</code> if an 
	 * edge was not created.
	 */
	public abstract TSEEdge connectEdge();
	
	/**
	 * Adds a user specified bend point for the edge being created at 
	 * the given location.
	 * @param p The location of the bend point.
	 */
	public void addBendPoint(final TSConstPoint p) {
		
		if (p == null) {
			// Null bends are rejected because paint and the shape tests dereference every bend.
			throw(new IllegalArgumentException("null point")); //$NON-NLS-1$
		}
		
		// pointList must have been set through setPointList; it is null after cancelAction,
		// resetTool and finalizeTool.
		pointList.add(p);		
	}
	
	/**
	 * Returns a boolean indicating if a bend point can be added to 
	 * the edge currently being created. If a bend point is allowed 
	 * to be added, then the bend will be contained in the source 
	 * node or all bends will be contained by the source connector of 
	 * the edge. 
	 * NOTE: the method returns false if no edge is being created.
	 * @return <code>true</code> if a bend point can be added to the 
	 *		   current edge; <code>false</code> otherwise
	 */
	private boolean canAddBendInSourceNode() {
		boolean result = false;

		// can only perform this operation on the current
		// edge being created.
		if (isBuildingEdge() && sourceConnector != null) {
			// Within the first click, this is only done if we have a
			// target node.
			if ( ( !inFirstClick || targetNode != null ) && targetConnector == null) {
								
				// Run the point list through source clipping region.
				if (allBendsInSourceNode()) {					
					result = true;
				}
			}			
		}		

		return result;
	}
	
	/**
	 * Returns a boolean indicating if all the bends of the current 
	 * edge are contained by the source connector or source node of 
	 * the edge.
	 * @return <code>true</code> if all of the bends are contained 
	 * by the source; <code>false</code> otherwise
	 */
	private boolean allBendsInSourceNode(){
		TSPoint point;
		// An empty bend list counts as all bends inside the source.
		boolean result = true;

		// Run the point list through source clipping region.
		TSShape shape;
		// Then, we check for whether or not ALL bend points
		// are contained within the clipping area.
		if (sourceConnector != null) {
			shape = sourceConnector.getShape();
		} else if (sourceNode != null){
			shape = sourceNode.getShape();
		} else {
			shape = null;
		}
		
		// Run through the point list verifying whether or not any
		// of the points exceed the clipping bounds.
		for (Iterator iterator = pointList.iterator(); iterator.hasNext();) {
			point = new TSPoint((TSConstPoint) iterator.next());
			((TSDGraph) sourceNode.getOwnerGraph()).inverseExpandedTransformPoint(point);
			if (!shape.contains(point)) {	
				result = false;
				break;						
			}
		}			
		
		return result;
	}

	/**
	 * Sets the cursor icons used by the build edge tool.
	 */
	public void setCursors() {
		// Sub-classes will implement if cursors are used.
	}
	
	/**
	 * Cancels the current building edge action by throwing out all
	 * of the information used for building the edge.
	 */
	public void cancelAction() {
		// The dirty region is dropped even when no edge is being built.
		setDirtyRegion(null);

		if (isBuildingEdge()) {
			isBuildingEdge = false;
			mouseMoved = false;
			// Only the building flags, bends and source node are dropped; the source connector and
			// both clipping states keep their values.
			pointList = null;
 			sourceNode = null;
			getSwingCanvas().fastRepaint();
		}

		if(timer != null && timer.isRunning()) {
			timer.stop();
		}
		setMouseEvent(null);
	}
	
	
	/**
	 * Resets the states of the tool to their defaults.
	 */	
	public void resetTool() {
		
		isBuildingEdge = false;
		mouseMoved = false;
		pointList = null;
 		sourceNode = null;
		sourceClipping = null;
		targetClipping = null;
		
		if (getSwingCanvas() != null) {
			getSwingCanvas().fastRepaint();
		}
					
		if(timer != null && timer.isRunning()) {
			timer.stop();
		}
		setMouseEvent(null);
		
		// The tool's own state is cleared before the superclass reset runs.
		super.resetTool();
	}
	
	/**
	 * Finalizes the go away of the tool.
	 */
	public void finalizeTool() {
		// The superclass finalizes first, and references are released afterward.
		super.finalizeTool();
		
		if(timer != null && timer.isRunning()) {
			timer.stop();
		}
		
		// Release references.
		pointList = null;
 		sourceNode = null;
 		sourceConnector = null;
 		sourceClipping = null;
		sourcePoint = null;
		targetNode = null;
		targetConnector = null;
		targetClipping = null;
		edgeUI = null;
		event = null;
		lastPoint = null;
	}
	
	/**
	 * Returns the list of bend positions for the edge being built.
	 * The returned list is a <code>List</code> of
	 * <code>TSConstPoints</code>.
	 * @return The list of bend positions.
	 */
	public List getBendPositions() {
		// The live list is returned, so changes made by callers alter the edge being built.
		return pointList;
	}

	/**
	 * Returns the source node for the edge being built.
	 * This is the node from which the edge builder starts
	 * creating the edge.
	 * @return The source node for the edge being built.
	 */
	public TSENode getSourceNode() {
		return sourceNode;
	}

	/**
	 * Sets the source node for the edge being built. This is 
	 * the node from which the edge builder starts
	 * creating the edge.
	 * @param node The source node for the edge being built.
	 */
	protected void setSourceNode(TSENode node) {
		sourceNode = node;
	}

	/**
	 * Returns the source connector for the edge being built.
	 * This is the connector from which the edge builder starts
	 * creating the edge.
	 * @return The source connector for the edge being built.
	 */
	public TSEConnector getSourceConnector() {
		return sourceConnector;
	}

	/**
	 * Sets the source connector for the edge being built. This is 
	 * the connector from which the edge builder starts
	 * creating the edge.
	 * @param connector The source connector for the edge being built.
	 */
	protected void setSourceConnector(TSEConnector connector) {
		sourceConnector = connector;
	}

	
	/**
	 * Returns the target node for the edge being built.
	 * This is the node at which the edge builder ends
	 * with the creation of the edge.
	 * @return The target node for the edge being built.
	 */
	public TSENode getTargetNode() {
		return targetNode;
	}

	/**
	 * Sets the target node for the edge being built. This is 
	 * the node at which the edge builder ends
	 * creating the edge.
	 * @param node The target node for the edge being built.
	 */
	protected void setTargetNode(TSENode node) {
		targetNode = node;
	}

	/**
	 * Returns the target connector for the edge being built.
	 * This is the connector at which the edge builder ends
	 * with the creation of the edge.
	 * @return The target connector for the edge being built.
	 */
	public TSEConnector getTargetConnector() {
		return targetConnector;
	}

	/**
	 * Sets the target connector for the edge being built. This is 
	 * the connector at which the edge builder ends
	 * creating the edge.
	 * @param connector The target connector for the edge being built.
	 */
	protected void setTargetConnector(TSEConnector connector) {
		targetConnector = connector;
	}

	/**
	 * Returns the last point saved for the edge build tool.
	 * @return The last point saved for the edge build tool.
	 */
	public TSConstPoint getLastPoint() {
		return lastPoint;
	}

	/**
	 * Sets the last point saved for the edge build tool.
	 */
	protected void setLastPoint(TSConstPoint p) {
		lastPoint = p;
	}

	/**
	 * Returns the point list for this edge build tool. It is a list
	 * of <code>TSConstPoints</code> representing the user-specified
	 * bends for the built edge.
	 * 
	 * @return The list of bends for the edge to be built.
	 */
	public List getPointList() {
		return pointList;
	}

	/**
	 * Sets the point list for this edge build tool. It is a list
	 * of <code>TSConstPoints</code> representing the user-specified
	 * bends for the built edge.
	 * @param list The list of bends for the edge to be built.
	 */
	protected void setPointList(Vector list) {
		pointList = list;
	}

	/**
	 * Returns the mouse event for the build edge tool.
	 * The mouse event is used to update changes to edge
	 * when using the timer.
	 * @return The mouse event for the build edge tool.
	 */
	public MouseEvent getMouseEvent() {
		return event;
	}

	/**
	 * Sets the mouse event for this build edge tool.
	 * The mouse event is used to update changes to edge
	 * when using the timer.
	 */
	protected void setMouseEvent(MouseEvent e) {
		// The timer reads this event; the write from onMouseExited is synchronized on the event
		// itself.
		event = e;
	}

	/**
	 * Indicates whether or not the tool has started building 
	 * an edge.  If this is set to true then we are currently
	 * in the process of building an edge, if false then we
	 * are not building an edge.
	 * @return The is building edge mode.
	 */
	public boolean isBuildingEdge() {
		return isBuildingEdge;
	}

	/**
	 * Specifies the mode of building an
	 * edge.  If this is set to true then we are currently
	 * in the process of building an edge, if false then we
	 * are not building an edge.
	 */
	public void setBuildingEdge(boolean mode) {
		// Only the flag changes; bends, source and targets keep their values.
		this.isBuildingEdge = mode;
	}

	/**
	 * Gets the edge UI set in the build edge tool.
	 * @return The edge UI for the built edges.
	 */
	public TSEEdgeUI getEdgeUI() {
		return edgeUI;
	}
	
	/**
	 * Sets the edge UI for the built edges.
	 * @param newEdgeUI The edge UI for the built edges.
	 */
	public void setEdgeUI(TSEEdgeUI newEdgeUI) {
		edgeUI = newEdgeUI;
	}

}
