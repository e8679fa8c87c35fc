package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSConnectorLabel;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSEObject;
import com.ralrotro.interactive.editing.control.TSMoveControl;
import com.ralrotro.util.FeatureGate;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Moves objects contained within a group of graphs to another parent graph or
 * alternatively moves labels to a node, edge or connector.
 */
public class TSETransferGroupCommand extends TSEMoveGroupCommand
{
	
	/**
	 * Constructs this command.
	 * 
	 * @param graphList
	 *            list of TSDGraphs involved; the graph of the target object
	 *            is added to it if missing.
	 * @param nodeList
	 *            the list of TSDNodes to transfer.
	 * @param pathNodeList
	 *            the list of TSGNode on TSEdge to transfer
	 * @param edgeLabelList
	 *            list of edge labels to transfer.
	 * @param nodeLabelList
	 *            list of node labels to transfer.
	 * @param connectorLabelList
	 *            list of connector labels to transfer.
	 * @param targetObject
	 *            the object to move objects to.
	 * @param startPoint
	 *            the start position of the objects.
	 * @param endPoint
	 *            the end position of the objects.
	 */
	public TSETransferGroupCommand(List graphList,
			List nodeList,
			List pathNodeList,
			List edgeLabelList,
			List nodeLabelList,
			List connectorLabelList,
			TSGraphObject targetObject,
			TSConstPoint startPoint,
			TSConstPoint endPoint)
	{
		super(graphList, nodeList, pathNodeList, edgeLabelList, nodeLabelList, connectorLabelList, startPoint, endPoint);
		FeatureGate.check(FeatureGate.TRANSFER_GROUP);
		this.transferredObjectMap = new Hashtable();
		this.targetObject = targetObject;
		TSDGraph targetGraph;
		if(targetObject instanceof TSDGraph)        
		{
			targetGraph = (TSDGraph)targetObject;
		}
		else
		{
			// For a node, edge, label or connector target, the graph that owns it is used.
			targetGraph = (TSDGraph)targetObject.getOwnerGraph();
		}
		// The caller's list is modified in place; the target graph is appended only if it is not
		// already there.
		if(!graphList.contains(targetGraph))
		{
			graphList.add(targetGraph);
		}
	}
	
	/**
	 * @return the object to which the objects were moved.
	 */
	public TSGraphObject getTargetObject()
	{
		return targetObject;
	}
	
	/**
	 * Overrides base class to transfer objects prior to dragging them.
	 */
	protected boolean runController(TSConstPoint startPoint,
			TSConstPoint endPoint,
			int operationType)
	{
		TSMoveControl controller = newMoveControl();
		controller.init(graphs,
				nodeList,
				getPathNodes(),
				edgeLabelList,
				nodeLabelList,
				connectorLabelList);
		// Must follow init, since the transfer reads the controller's dragged objects, and precede
		// the drag, so the move is replayed in the new owners.
		transferObjects(controller, operationType);
		
		controller.onStartAt(startPoint.getX(), startPoint.getY());
		
		controller.onDropAt(endPoint.getX(), endPoint.getY());
		
		// Reports only whether the drag moved something, not whether any object was transferred.
		return controller.isSomethingMoved();
	}
		
	/**
	 * Transfers the objects currently being dragged to their new parent.
	 */
	protected void transferObjects(TSMoveControl controller, int operationType)
	{
		//preserve the selection state of objects
		LinkedList selected = new LinkedList();
		// The selection is read from the manager of the first graph, so graphs must hold at least
		// one graph.
		TSEGraphManager manager = (TSEGraphManager)((TSDGraph) graphs.get(0)).getOwnerGraphManager();
		if(manager != null)
		{
			selected.addAll(manager.selectedNodes());
			selected.addAll(manager.selectedEdges(true));
			selected.addAll(manager.selectedPathNodes(true));
			selected.addAll(manager.selectedConnectors());
			selected.addAll(manager.selectedNodeLabels());
			selected.addAll(manager.selectedEdgeLabels(true));
			selected.addAll(manager.selectedConnectorLabels());
		}
				
		// Only one kind of transfer runs: a graph target moves nodes, and a node, edge or
		// connector target moves only labels of the matching kind. Otherwise nothing is
		// transferred.
		if((targetObject instanceof TSDGraph)
				&& ((controller.draggedNodes().size() > 0)))
		{
			//if we are dropping to a target graph
			//and we are dragging some nodes ....
			transferToTargetGraph(controller, (TSDGraph)targetObject, operationType);
		}
		else if((targetObject instanceof TSDNode)
				&& (controller.draggedNodeLabels().size() > 0))
		{
			transferLabels(controller.draggedNodeLabels(),
					targetObject,
					operationType);
		}
		else if((targetObject instanceof TSDEdge)
				&& (controller.draggedEdgeLabels().size() > 0))
		{
			transferLabels(controller.draggedEdgeLabels(),
					targetObject,
					operationType);
		}
		else if((targetObject instanceof TSConnector)
				&& (controller.draggedConnectorLabels().size() > 0))
		{
			transferLabels(controller.draggedConnectorLabels(),
					targetObject,
					operationType);
		}
								
		//now restore the selection state of each moved object.
		Iterator i = selected.iterator();
		// Objects are only re-selected; nothing that became selected is deselected.
		while(i.hasNext())
		{
			TSEObject object = (TSEObject)i.next();
			if(object.isSelected() == false)
			{
				object.setSelected(true);
			}
		}
	}
	
	/**
	 * Moves the dragged nodes to the target graph and moves each dragged
	 * edge to the graph (or intergraph) matching the nodes it lies between,
	 * keeping the bend points in place.
	 * 
	 * @param controller
	 *            TSMoveControl of the designated dragging process.
	 * @param targetGraph
	 *            TSDGraph target object of the operation.
	 * @param operationType
	 *            0 records the original owners, 1 moves the objects to the
	 *            recorded owners.
	 */
	void transferToTargetGraph(TSMoveControl controller,
			TSDGraph targetGraph,
			int operationType)
	{
		//remember the edge bend points so they can be restored afterwards
		LinkedList bendPoints = new LinkedList();
		// Bend points are recorded in iteration order and read back in the same order below, so
		// dragged edges and their bends must iterate identically both times.
		Iterator i = controller.draggedEdges().iterator();
		Iterator j;
		while(i.hasNext() == true)
		{
			TSDEdge object = (TSDEdge)i.next();
			j = object.bendIterator();
			while(j.hasNext() == true)
			{
				TSPNode bend = (TSPNode)j.next();
				bendPoints.add(new TSPoint(bend.getCenter()));
			}
		}
		i = controller.draggedNodes().iterator();
		while(i.hasNext())
		{
			TSDNode node = (TSDNode)i.next();
			// Marks flag the dragged nodes so edge ends can be tested below; the node loop further
			// down clears them.
			node.setMarked(true);
		}
		
		i = controller.draggedEdges().iterator();
		//now we need to fix the parent of each edge to reflect the
		//state of which nodes it lies between.
		while(i.hasNext())
		{
			TSDEdge edge = (TSDEdge)i.next();
			TSDGraph oldGraph = (TSDGraph)edge.getOwnerGraph();
			TSNode sourceNode = edge.getSourceNode();
			TSNode targetNode = edge.getTargetNode();
			TSDGraph newEndGraph = (TSDGraph)targetNode.getOwnerGraph();
			TSDGraph newStartGraph = (TSDGraph)sourceNode.getOwnerGraph();
			
			// For a dragged end the new graph is the target graph on pass 0 and the recorded owner
			// on pass 1; with no recorded owner the current owner is kept.
			if(targetNode.isMarked())
			{
				TSDGraph graph = targetGraph;
				if(operationType == UNDO_OPERATION)
				{
					graph = (TSDGraph)transferredObjectMap.get(targetNode);
				}
				if(graph != null)
				{
					newEndGraph = graph;
				}
			}
			
			if(sourceNode.isMarked())
			{
				TSDGraph graph = targetGraph;
				if(operationType == UNDO_OPERATION)
				{
					graph = (TSDGraph)transferredObjectMap.get(sourceNode);
				}
				if(graph != null)
				{
					newStartGraph = graph;
				}
			}
			
			// Edges are re-parented before the nodes move, using the planned graphs. Both ends in
			// one graph: move the edge there if needed. Ends in different graphs: a plain edge
			// goes to the intergraph, and an intergraph edge stays.
			if(newEndGraph == newStartGraph
					&& !(newEndGraph == oldGraph))
			{
				edge.getOwnerGraphManager().remove(edge);
				newEndGraph.insert(edge);
			}
			else if(!edge.isIntergraphEdge()
					&& !(newEndGraph == newStartGraph))
			{
				edge.getOwnerGraphManager().remove(edge);
				newEndGraph.getOwnerGraphManager().intergraph().insert(
						edge);
			}
		}
		i = controller.draggedNodes().iterator();
		while(i.hasNext() == true)
		{
			TSDNode object = (TSDNode)i.next();
			TSDGraph oldOwner = (TSDGraph)object.getOwnerGraph();
			object.setMarked(false);
			TSDGraph graph = targetGraph;
			// Pass 0 moves the node to the target graph and records its old owner; pass 1 moves it
			// to the recorded owner. Example: a node in G1 dropped on G2 is moved to G2 and mapped
			// to G1, and pass 1 returns it to G1.
			if(operationType == UNDO_OPERATION)
			{
				graph = (TSDGraph)transferredObjectMap.get(object);
			}
			if(!(oldOwner == graph))
			{
				if(graph != null)
				{
					// The center is saved before removal and reapplied after insertion, so the
					// node keeps its absolute position.
					TSPoint center = new TSPoint(object.getCenter());
					//transfer each node to its new owner.
					oldOwner.remove(object);
					graph.insert(object);
					object.setCenter(center);
					if(operationType == DO_OPERATION)
					{
						transferredObjectMap.put(object, oldOwner);
					}
				}
			}
		}
		
		//reset bend points
		int k = 0;
		i = controller.draggedEdges().iterator();
		while(i.hasNext())
		{
			TSDEdge object = (TSDEdge)i.next();
			j = object.bendIterator();
			while(j.hasNext() == true)
			{
				TSPNode bend = (TSPNode)j.next();
				// k follows the same order in which the bend points were recorded.
				TSPoint location = (TSPoint)bendPoints.get(k++);
				if(location != new TSPoint(bend.getCenter()))
				{
					bend.setCenter(location);
				}
			}
		}
	}
	
	/**
	 * Transfers labels that have been dropped onto a given object.
	 * 
	 * @param labels
	 *            list of labels to be transfered.
	 * @param parent
	 *            TSGraphObject that is the target of the transfer operation.
	 * @param operationType
	 *            0 records the original owners, 1 moves the labels to the
	 *            recorded owners.
	 */
	void transferLabels(List labels,
			TSGraphObject parent,
			int operationType)
	{
		Iterator i = labels.iterator();
		while(i.hasNext() == true)
		{
			TSLabel label = (TSLabel)i.next();
			TSGraphObject oldOwner = label.getOwner();
			
			TSGraphObject newParent = parent;
			
			if(operationType == UNDO_OPERATION)
			{
				newParent = (TSGraphObject)transferredObjectMap.get(label);
			}
			
			// On pass 1, labels with no recorded owner are skipped.
			if(newParent == null)
			{
				continue;
			}
			
			if(transferLabel(label, newParent) == true)
			{
				// Only labels whose owner actually changed are recorded, so labels already on the
				// target are left alone on pass 1.
				if(operationType == DO_OPERATION)
				{
					transferredObjectMap.put(label, oldOwner);
				}
			}
		}
	}
	
	/**
	 * Transfers a particular label to a parent TSGraphObject.
	 * 
	 * @param label
	 *            to transfer.
	 * @param target
	 *            the new parent of the label.
	 */
	boolean transferLabel(TSLabel label, TSGraphObject target)
	{
		boolean labelWasTransferred = false;
		
		//save the orginial absolute position.
		TSPoint newPosition = new TSPoint(label.getCenter());
		
		// The target must match the label kind; for example, a node label with a non-node target
		// throws ClassCastException.
		if(label instanceof TSNodeLabel)
		{
			TSNodeLabel nodeLabel = (TSNodeLabel)label;
			
			TSDNode p = (TSDNode)target;
			TSDNode oldParent = (TSDNode)label.getOwner();
			
			if(!(oldParent == p))
			{
				oldParent.remove(nodeLabel);
				p.insert(nodeLabel);
				labelWasTransferred = true;
			}
		}
		else if(label instanceof TSEdgeLabel)
		{
			TSEdgeLabel edgeLabel = (TSEdgeLabel)label;
			
			TSDEdge p = (TSDEdge)target;
			TSDEdge oldParent = (TSDEdge)label.getOwner();
			
			if(!(oldParent == p))
			{
				oldParent.remove(edgeLabel);
				p.insert(edgeLabel);
				labelWasTransferred = true;
			}
		}
		else if(label instanceof TSConnectorLabel)
		{
			TSConnectorLabel connLabel = (TSConnectorLabel)label;
			
			TSConnector p = (TSConnector)target;
			TSConnector oldParent = (TSConnector)label.getOwner();
			
			if(!(oldParent == p))
			{
				oldParent.remove(connLabel);
				p.insert(connLabel);
				labelWasTransferred = true;
			}
		}
		
		// The saved center is reapplied whether or not the owner changed, so the label keeps its
		// absolute position.
		label.setCenter(newPosition);
		
		return labelWasTransferred;
	}
	
	/**
	 * Stores objects that have been transferred so they can be transferred to
	 * their original graph on undo.
	 */
	Hashtable transferredObjectMap;
	
	/**
	 * The object to which all other objects will be transferred to or stored
	 * as a child of.
	 */
	TSGraphObject targetObject = null;
}
