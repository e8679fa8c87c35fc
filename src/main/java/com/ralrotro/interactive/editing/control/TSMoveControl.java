/*
 * Drags a selection of graph objects (drawable nodes, bends, and edge, node and connector labels)
 * by the cursor's offset from where the drag began. On drop it asks each object's graph for
 * permission before committing the move; on cancel it restores the saved positions. The calls must
 * follow a fixed order: init computes the dragged sets from the selection, onStartAt saves each
 * dragged object's starting center in its utility object, onDragTo moves objects from those saved
 * centers, and then either onDropAt commits the move or onCancel undoes it. Between onStartAt and
 * the drop or cancel, each dragged object's utility object holds its start point; it is set back
 * to null afterwards.
 */
package com.ralrotro.interactive.editing.control;

import com.ralrotro.drawing.TSConnectorLabel;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSSize;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The control that manages dragging and dropping.
 * 
 */
public class TSMoveControl {
	/**
	 * Lifecycle states held in objectState: init moves DONE or IDLE to IDLE, onStartAt moves IDLE
	 * to DRAGGING, onDropAt ends in DONE, onCancel moves DRAGGING to ABORTED, and reset moves
	 * ABORTED back to DONE.
	 */
	public static final int IDLE = 100;
	public static final int DRAGGING = 200;
	public static final int DONE = 300;
	public static final int ABORTED = 400;

	/**
	 * Starts at DONE so that the first init is accepted.
	 */
	int objectState = DONE;
	/**
	 * True only while onDropAt runs its final onDragTo pass; it switches that pass from silent
	 * assignCenter calls to permission events and setLocalCenter.
	 */
	boolean dropping;
	/**
	 * Set false at the start of every onDragTo and set true only when a fired event is allowed, so
	 * it reports on the latest pass alone.
	 */
	boolean somethingMoved;

	/**
	 * Reference point for every drag step; movement is always measured from here, not from the
	 * previous step, so rounding never builds up across steps.
	 */
	TSPoint initialCursorPosition;
	TSPoint currentCursorPosition;

	/**
	 * Graphs whose nodes may be dragged; computeMovedObjects reads its first element to reach the
	 * graph manager, so it must not be empty.
	 */
	List ownerGraphs;
    /**
     * Copies of the caller's selection, kept until drop so that hasSelectedAncestor can test
     * nesting against them.
     */
    Vector selectedDrawableNodes = new Vector();
    Vector selectedPathNodes = new Vector();
    Vector selectedEdgeLabels = new Vector();
    Vector selectedNodeLabels = new Vector();
    Vector selectedConnectorLabels = new Vector();

	/**
	 * Objects that actually move, derived from the selection by computeMovedObjects; edges in
	 * draggedDrawableEdges are not moved themselves, only have their label bounds refreshed.
	 */
	Vector draggedDrawableNodes = new Vector();
	Vector draggedDrawableEdges = new Vector();
	Vector draggedPathNodes = new Vector();
	Vector draggedEdgeLabels = new Vector();
	Vector draggedNodeLabels = new Vector();
	Vector draggedConnectorLabels = new Vector();

	/**
	 * Bends handled in every phase just like draggedPathNodes: start point stored, moved, and
	 * restored or cleared.
	 */
	Vector draggedAssignedEdgePathNodes = new Vector();

	public TSMoveControl() {
	}

	/**
	 * Loads a new selection and precomputes what will move; the lists must be non-null, and only
	 * viewable edges' bends and labels are kept.
	 */
	public void init(List ownerGraphs,
                     List selectedDrawableNodes,
                     List selectedPathNodes,
                     List selectedEdgeLabels,
                     List selectedNodeLabels,
					 List selectedConnectorLabels) {
		// Ignored while dragging or after an abort; an ABORTED control needs reset before it can
		// be initialised again.
		if ((objectState == DONE || objectState == IDLE) && ownerGraphs != null) {
			this.ownerGraphs = ownerGraphs;

			this.selectedDrawableNodes.clear();
			this.selectedPathNodes.clear();
			this.selectedEdgeLabels.clear();
			this.selectedNodeLabels.clear();
			this.selectedConnectorLabels.clear();
			
			this.selectedDrawableNodes.addAll(selectedDrawableNodes);

			// Bends and edge labels whose owning edge is not viewable are dropped here, so they
			// can never be dragged.
			for (Iterator i = selectedPathNodes.iterator(); i.hasNext();) {
				TSPNode bend = (TSPNode)i.next();
				TSEdge edge = (TSEdge)bend.getOwner();
				if (edge.isViewable()) {
					this.selectedPathNodes.add(bend);
				}
			}
			for (Iterator i = selectedEdgeLabels.iterator(); i.hasNext();) {
				TSEdgeLabel label = (TSEdgeLabel)i.next();
				TSEdge edge = (TSEdge)label.getOwner();
				if (edge.isViewable()) {
					this.selectedEdgeLabels.add(label);
				}
			}
			
			// Node and connector labels are copied as given; computeMovedObjects later skips nulls
			// among them.
			this.selectedNodeLabels.addAll(selectedNodeLabels);
			this.selectedConnectorLabels.addAll(selectedConnectorLabels);
			
			// IDLE is set only after the dragged sets are ready, since onStartAt reads them.
			computeMovedObjects();
			objectState = IDLE;
		}
	}
	
	/**
	 * Begins a drag only from IDLE; a second call while dragging is ignored, so the saved start
	 * points are not overwritten.
	 */
	public void onStartAt(double mouseX, double mouseY) {
		if (objectState == IDLE) {
			// Start centers must be saved before any move, because onDragTo and
			// restoreInitialPositions read them back.
			storeInitialPositions();
			initialCursorPosition = new TSPoint(mouseX, mouseY);
			currentCursorPosition = new TSPoint(mouseX, mouseY);
			objectState = DRAGGING;
		}
	}

	/**
	 * Moves every dragged object to its start point plus the total cursor offset; without dropping
	 * it assigns positions silently, with dropping it fires a permission event for each object.
	 */
	public void onDragTo(double cursorX, double cursorY) {
		if (objectState == DRAGGING) {
			somethingMoved = false;

			// Example: a drag that started at (10, 20) with the cursor now at (15, 18) gives a
			// movement of (5, -2).
			double movementX = cursorX - initialCursorPosition.getX();
			double movementY = cursorY - initialCursorPosition.getY();

			for (Iterator i = draggedDrawableNodes.iterator(); i.hasNext();) {
				TSDNode node = (TSDNode)i.next();

				// Nodes add the raw cursor offset to their saved center: a start of (100, 100)
				// with movement (5, -2) gives (105, 98).
				TSConstPoint initialCenter = (TSConstPoint)node.getUtilityObject();
				TSDGraph graph = (TSDGraph)node.getOwnerGraph();
				TSSize sizeOffset = new TSSize(movementX, movementY);
				double newX = initialCenter.getX() + sizeOffset.getWidth();
				double newY = initialCenter.getY() + sizeOffset.getHeight();

				// The change is taken against the node's current center before it is reassigned,
				// so it is the step since the last pass; the nested graph's offset needs this
				// step, not the total movement.
				double changeX = newX - node.getLocalCenterX();
				double changeY = newY - node.getLocalCenterY();

				if (dropping) {
					TSDrawingChangeEvent event =
						new TSDrawingChangeEvent(
							4096L,
							new TSDrawingChangeEventData(
								node,
								node.getLocalCenter(),
								new TSConstPoint(
									newX,
									newY)));

					// setLocalCenter runs only when fireEvent returns true, and only such
					// permitted moves set somethingMoved.
					if (graph.fireEvent(event, true)) {
						// we have permission to move the node
						node.setLocalCenter(newX, newY);

						somethingMoved = true;
					}
				} else {
					// update the node without firing
					node.assignCenter(newX, newY);
					// An expanded node's nested graph is shifted by the same step through its
					// transform offset, so its contents follow the node; the node's clipping
					// points are then recomputed.
					if (node.isExpanded()) {
						// move the children graph too
						TSDGraph childrenGraph =
							TSNestingManager.getNestedGraph(node);
						TSExpTransform childrenTransform =
							childrenGraph.getTransform();
						childrenTransform.setOffsetX(
							childrenTransform.getOffsetX()
								+ changeX);
						childrenTransform.setOffsetY(
							childrenTransform.getOffsetY()
								+ changeY);
						childrenGraph.updateTransform(childrenTransform);
						node.recomputeClippingPoints();
					}
				}
				// Runs for every dragged node in both modes, passing along whether this is the
				// drop pass.
				node.ltUpdateBoundsOfLabels(dropping);
			}

			for (Iterator i = draggedPathNodes.iterator(); i.hasNext();) {
				TSPNode pathNode = (TSPNode)i.next();
				TSConstPoint bendPoint = (TSConstPoint)pathNode.getUtilityObject();
				TSDGraph graph = (TSDGraph)pathNode.getOwnerGraph();

				TSSize sizeOffset = new TSSize(movementX, movementY);
				// Bends and labels convert the screen offset through their graph's expanded
				// transform before adding it, unlike nodes above.
				graph.inverseExpandedTransformSize(sizeOffset);

				double newX = bendPoint.getX() + sizeOffset.getWidth();
				double newY = bendPoint.getY() + sizeOffset.getHeight();

				if (dropping) {
					TSDrawingChangeEvent event =
						new TSDrawingChangeEvent(
							16384L,
							new TSDrawingChangeEventData(
								pathNode,
								pathNode.getLocalCenter(),
								new TSConstPoint(
									newX,
									newY)));

					if (graph.fireEvent(event, true)) {
						// we have permission to move the path node
						pathNode.setLocalCenter(newX, newY);
						somethingMoved = true;
					}
				} else {
					pathNode.assignCenter(newX, newY);
				}
			}

			// Same handling as draggedPathNodes, with the same event code.
			for (Iterator i = draggedAssignedEdgePathNodes.iterator();
				i.hasNext();
				) {
				TSPNode pathNode = (TSPNode)i.next();
				TSConstPoint bendPoint = (TSConstPoint)pathNode.getUtilityObject();
				TSDGraph graph = (TSDGraph)pathNode.getOwnerGraph();

				TSSize sizeOffset = new TSSize(movementX, movementY);
				graph.inverseExpandedTransformSize(sizeOffset);

				double newX = bendPoint.getX() + sizeOffset.getWidth();
				double newY = bendPoint.getY() + sizeOffset.getHeight();

				if (dropping) {
					TSDrawingChangeEvent event =
						new TSDrawingChangeEvent(
							16384L,
							new TSDrawingChangeEventData(
								pathNode,
								pathNode.getLocalCenter(),
								new TSConstPoint(
									newX,
									newY)));

					if (graph.fireEvent(event, true)) {
						// we have permission to move the path node
						pathNode.setLocalCenter(newX, newY);
						somethingMoved = true;
					}
				} else {
					pathNode.assignCenter(newX, newY);
				}
			}

			// All three label kinds fire with one shared event code, which differs from the codes
			// used for nodes and bends.
			for (Iterator i = draggedEdgeLabels.iterator(); i.hasNext();) {
				TSEdgeLabel edgeLabel = (TSEdgeLabel)i.next();
				TSConstPoint edgeLabelLocation =
					(TSConstPoint)edgeLabel.getUtilityObject();
				TSDGraph graph = (TSDGraph)edgeLabel.getOwnerGraph();

				TSSize sizeOffset = new TSSize(movementX, movementY);
				graph.inverseExpandedTransformSize(sizeOffset);

				double newX =
					edgeLabelLocation.getX() + sizeOffset.getWidth();
				double newY =
					edgeLabelLocation.getY() + sizeOffset.getHeight();

				if (dropping) {
					TSDrawingChangeEvent event =
						new TSDrawingChangeEvent(
							8192L,
							new TSDrawingChangeEventData(
								edgeLabel,
								edgeLabel.getLocalCenter(),
								new TSConstPoint(
									newX,
									newY)));

					if (graph.fireEvent(event, true)) {
						edgeLabel.setLocalCenter(newX, newY);
						somethingMoved = true;
					}
				} else {
					// update the label without firing
					edgeLabel.assignCenter(newX, newY);
				}
			}

			for (Iterator i = draggedNodeLabels.iterator(); i.hasNext();) {
				TSNodeLabel nodeLabel = (TSNodeLabel)i.next();
				TSConstPoint nodeLabelLocation =
					(TSConstPoint)nodeLabel.getUtilityObject();
				TSDGraph graph = (TSDGraph)nodeLabel.getOwnerGraph();

				TSSize sizeOffset = new TSSize(movementX, movementY);
				graph.inverseExpandedTransformSize(sizeOffset);

				double newX =
					nodeLabelLocation.getX() + sizeOffset.getWidth();
				double newY =
					nodeLabelLocation.getY() + sizeOffset.getHeight();

				if (dropping) {
					TSDrawingChangeEvent event =
						new TSDrawingChangeEvent(
							8192L,
							new TSDrawingChangeEventData(
								nodeLabel,
								nodeLabel.getLocalCenter(),
								new TSConstPoint(
									newX,
									newY)));

					if (graph.fireEvent(event, true)) {
						nodeLabel.setLocalCenter(newX, newY);
						somethingMoved = true;
					}
				} else {
					// update the label without firing
					nodeLabel.assignCenter(newX, newY);
				}
			}

			for (Iterator i = draggedConnectorLabels.iterator(); i.hasNext();) {
				TSConnectorLabel connectorLabel = (TSConnectorLabel)i.next();
				TSConstPoint connectorLabelLocation =
					(TSConstPoint)connectorLabel.getUtilityObject();
				TSDGraph graph = (TSDGraph)connectorLabel.getOwnerGraph();

				TSSize sizeOffset = new TSSize(movementX, movementY);
				graph.inverseExpandedTransformSize(sizeOffset);

				double newX =
					connectorLabelLocation.getX() + sizeOffset.getWidth();
				double newY =
					connectorLabelLocation.getY() + sizeOffset.getHeight();

				if (dropping) {
					TSDrawingChangeEvent event =
						new TSDrawingChangeEvent(
							8192L,
							new TSDrawingChangeEventData(
								connectorLabel,
								connectorLabel.getLocalCenter(),
								new TSConstPoint(
									newX,
									newY)));

					if (graph.fireEvent(event, true)) {
						connectorLabel.setLocalCenter(newX, newY);
						somethingMoved = true;
					}
				} else {
					// update the label without firing
					connectorLabel.assignCenter(newX, newY);
				}
			}

			// update incident edges
			for (Iterator i = draggedDrawableEdges.iterator(); i.hasNext();) {
				TSDEdge edge = (TSDEdge)i.next();
				// Edges only refresh their label bounds here; their bends move through the path
				// node lists above.
				edge.ltUpdateBoundsOfLabels(dropping);
			}

			// Records where the cursor is; the movement itself is always computed from
			// initialCursorPosition.
			currentCursorPosition.setLocation(cursorX, cursorY);
		}
	}

	/**
	 * Runs a final drag pass with events, then tidies up; when called in any other state it only
	 * sets the state to DONE.
	 */
	public void onDropAt(double cursorX, double cursorY) {
		if (objectState == DRAGGING) {
			// The flag is raised only for this call, so ordinary drag steps stay silent.
			dropping = true;
			onDragTo(cursorX, cursorY);
			dropping = false;
			// Graph bounds are updated before the dragged lists are cleared, because
			// updateGraphsBounds reads those lists.
			updateGraphsBounds();
			deleteInitialPositions();
			// Clearing both selections and dragged sets means the next drag needs a fresh init.
			selectedDrawableNodes.clear();
			selectedPathNodes.clear();
			selectedEdgeLabels.clear();
			selectedNodeLabels.clear();
			selectedConnectorLabels.clear();
			
			draggedDrawableNodes.clear();
			draggedDrawableEdges.clear();
			draggedPathNodes.clear();
			draggedEdgeLabels.clear();
			draggedNodeLabels.clear();
			draggedConnectorLabels.clear();
		}
		objectState = DONE;
	}

	/**
	 * Recomputes bounds for the owner graphs and for every transform graph of a dragged edge, edge
	 * label or bend, visiting each graph once.
	 */
	public void updateGraphsBounds() {
		// Works on a copy, so the caller's ownerGraphs list is not extended.
		Vector graphs = new Vector(ownerGraphs);
		for (Iterator i = draggedEdges().iterator(); i.hasNext();) {
			TSDEdge edge = (TSDEdge)i.next();
			TSDGraph edgeGraph = edge.getTransformGraph();
			if (!graphs.contains(edgeGraph)) {
				graphs.add(edgeGraph);
			}
		}
		for (Iterator i = draggedEdgeLabels().iterator(); i.hasNext();) {
			TSEdgeLabel label = (TSEdgeLabel)i.next();
			TSDGraph labelGraph = label.getTransformGraph();
			if (!graphs.contains(labelGraph)) {
				graphs.add(labelGraph);
			}
		}
		for (Iterator i = draggedPathNodes().iterator(); i.hasNext();) {
			TSPNode bend = (TSPNode)i.next();
			TSDGraph bendGraph = bend.getTransformGraph();
			if (!graphs.contains(bendGraph)) {
				graphs.add(bendGraph);
			}
		}
		// Each graph's margins go back to their original values before its bounds are recomputed.
		for (Iterator i = graphs.iterator(); i.hasNext();) {
			TSDGraph g = (TSDGraph)i.next();
			TSGraphTailor tailor = g.getTailor();
			tailor.setTopMargin(tailor.getOriginalTopMargin());
			tailor.setBottomMargin(tailor.getOriginalBottomMargin());
			tailor.setLeftMargin(tailor.getOriginalLeftMargin());
			tailor.setRightMargin(tailor.getOriginalRightMargin());
			g.updateBounds();
		}
	}

	/**
	 * Undoes a drag in progress by restoring saved centers silently, with no permission events;
	 * any other state is ignored.
	 */
	public void onCancel() {
		if (objectState == DRAGGING) {
			restoreInitialPositions();
			for (Iterator i = draggedDrawableNodes.iterator(); i.hasNext();) {
				TSDNode node = (TSDNode)i.next();
				// Expanded nodes get their nested graph's transform refitted, because drag steps
				// shifted the nested offsets and the restore pass does not undo that.
				if (node.isExpanded()) {
					TSGraph parentGraph = node.getOwnerGraph();
					// Events are switched off on the parent graph only for the refit, and the
					// earlier setting is put back afterwards.
					boolean fireEvents = parentGraph.isFiringEvents();
					parentGraph.setFireEvents(false);
					TSExpTransform transform =
						TSNestingManager.fitToNestedGraph(node);
					TSNestingManager.getNestedGraph(node).updateTransform(
						transform);
					parentGraph.setFireEvents(fireEvents);
				}
			}
			deleteInitialPositions();
			currentCursorPosition.setLocation(initialCursorPosition);
			// The dragged lists are kept, but onStartAt rejects ABORTED, so reset and init are
			// needed before another drag.
			objectState = ABORTED;
		}
	}

	/**
	 * Only ABORTED goes back to DONE; in every other state the call is ignored.
	 */
	public void reset() {
		if (objectState == ABORTED) {
			objectState = DONE;
		}
	}

	/**
	 * These accessors return the live internal lists; changing them changes what later calls move.
	 */
	public List draggedNodes() {
		return draggedDrawableNodes;
	}

	public List draggedEdges() {
		return draggedDrawableEdges;
	}

	public List draggedEdgeLabels() {
		return draggedEdgeLabels;
	}

	public List draggedNodeLabels() {
		return draggedNodeLabels;
	}

	public List draggedConnectorLabels() {
		return draggedConnectorLabels;
	}

	public List draggedPathNodes() {
		return draggedPathNodes;
	}

	public int getState() {
		return objectState;
	}

	/**
	 * Builds the dragged sets from the selection in passes that communicate through the graph
	 * manager's visited and traversed flags, then clears all of those flags.
	 */
	private void computeMovedObjects() {
		// Throws if ownerGraphs is empty.
		TSDGraphManager manager =
			(TSDGraphManager)((TSDGraph)ownerGraphs.get(0))
				.getOwnerGraphManager();

		draggedDrawableNodes.clear();
		draggedDrawableEdges.clear();
		draggedPathNodes.clear();

		// Pass 1: selected nodes in the owner graphs become dragged unless an enclosing node is
		// also selected; entries that are not TSDNode instances are ignored, and a discarded node
		// throws.
		for (Object object: selectedDrawableNodes) {
		    if (object instanceof TSDNode) {
		        TSDNode tsdNode = (TSDNode) object;

		        if (tsdNode.isDiscarded()) {
		    		throw new RuntimeException("Moving discarded nodes");
		    	}
		        
		        // Nodes outside ownerGraphs are neither dragged nor marked visited.
		        if (ownerGraphs.contains(tsdNode.getOwner())) {
		            TSDGraph transformGraph = tsdNode.getTransformGraph();
		            
		            if (!hasSelectedAncestor(transformGraph)) {
		                draggedDrawableNodes.add(tsdNode);
		                // Inter-graph edges touching the node join the edge set unless they sit
		                // under a selected ancestor.
		                List edges = tsdNode.buildIncidentIntergraphEdgeList(true, false, true, true);
		                for (Iterator i = edges.iterator(); i.hasNext();) {
		                    TSDEdge incidentEdge = (TSDEdge) i.next();
		                    if (!draggedDrawableEdges.contains(incidentEdge)) {
		                        TSDGraph edgeTransformGraph = incidentEdge.getTransformGraph();
		                        if (!hasSelectedAncestor(edgeTransformGraph)) {
		                            draggedDrawableEdges.add(incidentEdge);
		                            TSNode sourceNode = incidentEdge.getSourceNode();
		                            TSNode targetNode = incidentEdge.getTargetNode();
		                            // For a node with nested graphs, the bends of an edge that
		                            // runs from the node into its own child graph or any deeper
		                            // graph are dragged too, because both ends move together.
		                            if (tsdNode.hasChildGraph()) {
		                                TSGraph childGraph = tsdNode.getChildGraph();
		                                
		                                List childGraphs = new Vector();
		                                childGraph.buildAllChildGraphList(childGraphs);
		                                childGraphs.add(childGraph);
		                                for (Iterator i2 = childGraphs.iterator(); i2.hasNext();) {
		                                    TSGraph workingGraph = (TSGraph)i2.next();
		                                    if (
		                                            (targetNode == tsdNode && workingGraph.contains(sourceNode)) || 
		                                           (sourceNode == tsdNode && workingGraph.contains(targetNode))) {
		                                        for (Iterator i3 = incidentEdge.bendIterator(); i3.hasNext();) {
		                                            TSPNode pathNode = (TSPNode)i3.next();
		                                            draggedPathNodes.add(pathNode);
		                                            pathNode.setVisited(true);
		                                        }
		                                    }
		                                }
		                            }
		                        }
		                    }
		                }
		            }
		            // Marked visited even when skipped for a selected ancestor, so later passes
		            // treat it as moving and leave out its edges' bends and its labels.
		            tsdNode.setVisited(true);
		        }
		    }
		}

		// Pass 2: every viewable edge of the owner graphs with at least one visited endpoint is
		// dragged once, guarded by the traversed flag; a discarded edge throws.
		for (Iterator i = ownerGraphs.iterator(); i.hasNext();) {
			TSDGraph graph = (TSDGraph)i.next();
			for (Iterator j = graph.edges().iterator(); j.hasNext();) {
				TSDEdge edge = (TSDEdge)j.next();
				if (edge.isDiscarded()) {
					throw new RuntimeException("Moving discarded edge");
				}
				TSNode sourceNode = edge.getSourceNode();
				TSNode targetNode = edge.getTargetNode();
				// Edges already traversed, or lying under a selected ancestor, are skipped.
				if ((!sourceNode.isVisited() && !targetNode.isVisited())
					|| edge.isTraversed()
					|| hasSelectedAncestor(edge.getTransformGraph())) {
					continue;
				}
				if (!edge.isViewable()) {
					continue;
				}
				draggedDrawableEdges.add(edge);
				edge.setTraversed(true);
				// Hook for subclasses, called once for each edge added in this pass.
				adjust(edge);
				// When both ends move, a self-loop included, the edge's bends move with them.
				if (sourceNode.isVisited() && targetNode.isVisited()) {
					for (Iterator k = edge.bendIterator(); k.hasNext();) {
						TSPNode pathNode = (TSPNode)k.next();
						draggedPathNodes.add(pathNode);
						pathNode.setVisited(true);
					}
				}
			}
		}

		// Pass 3: selected bends not already moving with both endpoints are dragged on their own,
		// and their owning edge is added once if it is viewable.
		for (Iterator i = selectedPathNodes.iterator(); i.hasNext();) {
			TSPNode bend = (TSPNode)i.next();
			if (bend.isDiscarded()) {
				throw new RuntimeException("Moving discared bends");
			}
			// A visited bend already came in through pass 1 or 2, so it is not added twice.
			if (bend.isVisited() || hasSelectedAncestor(bend.getTransformGraph())) {
				continue;
			}
			TSDEdge owningEdge = (TSDEdge)bend.getOwner();
			draggedPathNodes.add(bend);
			// The bend is already in the list; only adding its edge a second time is avoided here.
			if (owningEdge.isTraversed()) {
				continue;
			}
			if (!owningEdge.isViewable()) {
				continue;
			}
			draggedDrawableEdges.add(owningEdge);
			owningEdge.setTraversed(true);
		}

		draggedEdgeLabels.clear();
		// Pass 4: edge labels are dragged separately only when their edge is not already among the
		// dragged edges, not nested under a selected node, and viewable.
		for (Iterator i = selectedEdgeLabels.iterator(); i.hasNext();) {
			TSEdgeLabel edgeLabel = (TSEdgeLabel)i.next();
			if (edgeLabel != null) {
				TSDEdge owningEdge = (TSDEdge)edgeLabel.getOwner();
				if (owningEdge.isTraversed()
                        || hasSelectedAncestor(owningEdge.getTransformGraph())) {
					continue;
				}
				if (!owningEdge.isViewable()) {
					continue;
				}
				draggedEdgeLabels.add(edgeLabel);
			}
		}

		draggedNodeLabels.clear();
		for (Iterator i = selectedNodeLabels.iterator(); i.hasNext();) {
			TSNodeLabel nodeLabel = (TSNodeLabel)i.next();
			if (nodeLabel != null) {
				TSDNode ownerNode = (TSDNode)nodeLabel.getOwner();
				// Labels of a visited node are left out, so they are not dragged separately.
				if (ownerNode.isVisited() || hasSelectedAncestor(ownerNode.getTransformGraph())) {
					continue;
				}
				draggedNodeLabels.add(nodeLabel);
			}
		}
        
        draggedConnectorLabels.clear();
        for (Iterator i = selectedConnectorLabels.iterator(); i.hasNext();) {
            TSConnectorLabel connectorLabel = (TSConnectorLabel)i.next();
            if (connectorLabel != null) {
                // the label belongs to a connector, which belongs to the node
                TSDNode labelNode = (TSDNode)connectorLabel.getOwner().getOwner();
                if (labelNode.isVisited() || hasSelectedAncestor(labelNode.getTransformGraph())) {
                    continue;
                }
                draggedConnectorLabels.add(connectorLabel);
            }
        }

		// The flags belong to the whole graph manager, so they are cleared here, after every pass
		// has read them, to give the next computation a clean start.
		manager.setAllMarked(false);
		manager.setAllNodesVisited(false);
		manager.setAllPathNodesVisited(false);
		manager.setAllEdgesTraversed(false);
	}

    /**
     * Empty implementation is performed here.
     * @param edge topology edge
     */
    protected void adjust(TSDEdge edge) {
	}

    /**
     * Returns true when some node containing the graph, at any depth below the main display graph,
     * is in the selection. Example: for a graph nested in node A, which sits in a graph nested in
     * selected node B, the second step of the walk finds B. It stops with false at the main
     * display graph or at a graph with no parent.
     */
    private boolean hasSelectedAncestor(TSDGraph graph) {
		boolean hasAncestor = false;
		// walk up the parent graphs until the main display graph
		while (!graph.isMainDisplayGraph()
			&& graph.getParent() != null) {
			TSGraphObject parent = graph.getParent();
			// Tests the selection, not the dragged set, so a selected node outside ownerGraphs
			// still counts.
			if (selectedDrawableNodes.contains(parent)) {
				hasAncestor = true;
				break;
			}
			// Climbs one level to the graph that owns the enclosing node.
			graph = (TSDGraph) parent.getOwnerGraph();
		}
		return hasAncestor;
	}

	/**
	 * Saves each dragged object's start center in its utility object; onDragTo and
	 * restoreInitialPositions cast it back to TSConstPoint.
	 */
	private void storeInitialPositions() {
		for (Iterator i = draggedDrawableNodes.iterator(); i.hasNext();) {
			TSDNode node = (TSDNode)i.next();
			node.setUtilityObject(node.getLocalCenter());
		}
		for (Iterator i = draggedEdgeLabels.iterator(); i.hasNext();) {
			TSEdgeLabel edgeLabel = (TSEdgeLabel)i.next();
			// Labels and bends store a new TSConstPoint built from their center, while nodes store
			// getLocalCenter directly.
			edgeLabel.setUtilityObject(
				new TSConstPoint(edgeLabel.getLocalCenter()));
		}
		for (Iterator i = draggedNodeLabels.iterator(); i.hasNext();) {
			TSNodeLabel nodeLabel = (TSNodeLabel)i.next();
			nodeLabel.setUtilityObject(
				new TSConstPoint(nodeLabel.getLocalCenter()));
		}

		for (Iterator i = draggedConnectorLabels.iterator(); i.hasNext();) {
			TSConnectorLabel connectorLabel = (TSConnectorLabel)i.next();
			connectorLabel.setUtilityObject(
				new TSConstPoint(connectorLabel.getLocalCenter()));
		}
		
		for (Iterator i = draggedPathNodes.iterator(); i.hasNext();) {
			TSPNode pathNode = (TSPNode)i.next();
			pathNode.setUtilityObject(new TSConstPoint(pathNode.getLocalCenter()));
		}
		for (Iterator i = draggedAssignedEdgePathNodes.iterator();
			i.hasNext();
			) {
			TSPNode pathNode = (TSPNode)i.next();
			pathNode.setUtilityObject(new TSConstPoint(pathNode.getLocalCenter()));
		}
	}

	/**
	 * Puts every dragged object back at its saved center with assignCenter, which fires no events,
	 * and nulls the saved point; storeInitialPositions must have run first.
	 */
	private void restoreInitialPositions() {
		for (Iterator i = draggedDrawableNodes.iterator(); i.hasNext();) {
			TSDNode node = (TSDNode)i.next();
			TSConstPoint initialPosition = (TSConstPoint)node.getUtilityObject();
			node.assignCenter(
				initialPosition.getX(),
				initialPosition.getY());
			node.setUtilityObject(null);
			// Node and edge label bounds are refreshed with the no-argument form, since this is
			// not a drop.
			node.ltUpdateBoundsOfLabels();
		}
		for (Iterator i = draggedPathNodes.iterator(); i.hasNext();) {
			TSPNode pathNode = (TSPNode)i.next();
			TSConstPoint initialPosition = (TSConstPoint)pathNode.getUtilityObject();
			pathNode.assignCenter(
				initialPosition.getX(),
				initialPosition.getY());
			pathNode.setUtilityObject(null);
		}
		for (Iterator i = draggedAssignedEdgePathNodes.iterator();
			i.hasNext();
			) {
			TSPNode pathNode = (TSPNode)i.next();
			TSConstPoint initialPosition = (TSConstPoint)pathNode.getUtilityObject();
			pathNode.assignCenter(
				initialPosition.getX(),
				initialPosition.getY());
			pathNode.setUtilityObject(null);
		}
		for (Iterator i = draggedEdgeLabels.iterator(); i.hasNext();) {
			TSEdgeLabel edgeLabel = (TSEdgeLabel)i.next();
			TSConstPoint initialPosition =
				(TSConstPoint)edgeLabel.getUtilityObject();
			edgeLabel.assignCenter(
				initialPosition.getX(),
				initialPosition.getY());
			edgeLabel.setUtilityObject(null);
		}
		for (Iterator i = draggedNodeLabels.iterator(); i.hasNext();) {
			TSNodeLabel nodeLabel = (TSNodeLabel)i.next();
			TSConstPoint initialPosition =
				(TSConstPoint)nodeLabel.getUtilityObject();
			nodeLabel.assignCenter(
				initialPosition.getX(),
				initialPosition.getY());
			nodeLabel.setUtilityObject(null);
		}
		for (Iterator i = draggedConnectorLabels.iterator(); i.hasNext();) {
			TSConnectorLabel connectorLabel = (TSConnectorLabel)i.next();
			TSConstPoint initialPosition =
				(TSConstPoint)connectorLabel.getUtilityObject();
			connectorLabel.assignCenter(
				initialPosition.getX(),
				initialPosition.getY());
			connectorLabel.setUtilityObject(null);
		}
		// Edges did not move, but their labels' bounds are refreshed after the ends and bends went
		// back.
		for (Iterator i = draggedDrawableEdges.iterator(); i.hasNext();) {
			TSDEdge edge = (TSDEdge)i.next();
			
			edge.ltUpdateBoundsOfLabels();
		}
	}

	/**
	 * Clears the positions stored for the dragged objects before dragging.
	 */
	protected void deleteInitialPositions() {
		// Runs after a drop or cancel so that no start points stay behind in the utility objects.
		for (Iterator i = draggedDrawableNodes.iterator(); i.hasNext();) {
			TSDNode node = (TSDNode)i.next();
			node.setUtilityObject(null);
		}
		for (Iterator i = draggedEdgeLabels.iterator(); i.hasNext();) {
			TSEdgeLabel edgeLabel = (TSEdgeLabel)i.next();
			edgeLabel.setUtilityObject(null);
		}
		for (Iterator i = draggedNodeLabels.iterator(); i.hasNext();) {
			TSNodeLabel nodeLabel = (TSNodeLabel)i.next();
			nodeLabel.setUtilityObject(null);
		}
		for (Iterator i = draggedConnectorLabels.iterator(); i.hasNext();) {
			TSConnectorLabel connectorLabel = (TSConnectorLabel)i.next();
			connectorLabel.setUtilityObject(null);
		}
		for (Iterator i = draggedPathNodes.iterator(); i.hasNext();) {
			TSPNode pathNode = (TSPNode)i.next();
			pathNode.setUtilityObject(null);
		}
		for (Iterator i = draggedAssignedEdgePathNodes.iterator();
			i.hasNext();
			) {
			TSPNode pathNode = (TSPNode)i.next();
			pathNode.setUtilityObject(null);
		}
	}



	/**
	 * Meaningful after onDropAt: true if at least one event in the drop pass allowed a move;
	 * ordinary drag steps always leave it false.
	 */
	public boolean isSomethingMoved() {
		return somethingMoved;
	}
}
