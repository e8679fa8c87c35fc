package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.client.TSServiceProxy;

import java.util.LinkedList;
import java.util.List;

/**
 * Command class to perform routing and be undoable/redoable.
 * <p>
 * The edges to route are either an explicitly given list, the selected
 * edges, or all edges of the graph or graph manager.
 *
 * @see TSELayoutOperationCommand
 */
public class TSERoutingCommand extends TSELayoutOperationCommand
{

	/**
	 * Without a flag, every edge of the graph or graph manager is routed, not only the selected
	 * ones.
	 */
	public TSERoutingCommand(TSViewportCanvas viewport, TSServiceProxy proxy, TSServiceInputData optionData)
	{
		this(viewport, proxy, optionData, false);
	}
	
	
	public TSERoutingCommand(TSViewportCanvas viewport, TSServiceProxy proxy, TSServiceInputData optionData, boolean selectedEdgesOnly)
	{
		super(viewport, proxy, optionData);
		this.selectedEdgesOnly = selectedEdgesOnly;
	}
	
	/**
	 * The given list is used as is each time the command runs or is redone; it is not copied.
	 */
	public TSERoutingCommand(TSViewportCanvas viewport, TSServiceProxy proxy, TSServiceInputData optionData, List edgeList)
	{
		super(viewport, proxy, optionData);
		this.edgeList = edgeList;
	}
	
	/**
	 * Construct successfully with a graph.
	 * 
	 * @param graph
	 *            the graph.
	 * @param viewport
	 *            the viewport canvas to set the new transform to
	 * @param proxy
	 *            the service proxy
	 * @param optionData
	 *            the specified option data
	 */
	public TSERoutingCommand(TSEGraph graph, TSViewportCanvas viewport, TSServiceProxy proxy, TSServiceInputData optionData)
	{
		this(graph, viewport, proxy, optionData, false);
	}
	
	public TSERoutingCommand(TSEGraph graph, TSViewportCanvas viewport, TSServiceProxy proxy, TSServiceInputData optionData, boolean selectedEdgesOnly)
	{
		super(graph, viewport, proxy, optionData);
		this.selectedEdgesOnly = selectedEdgesOnly;
	}
	
	public TSERoutingCommand(TSEGraph graph, TSViewportCanvas viewport, TSServiceProxy proxy, TSServiceInputData optionData, List edgeList)
	{
		super(graph, viewport, proxy, optionData);
		this.edgeList = edgeList;
	}
	
	
	/**
	 * Compute the edges to route.
	 */
	protected List computeEdgeList()
	{
		List edgesToRoute = null;
		// An explicit edge list takes precedence over selectedEdgesOnly.
		if (edgeList != null)
		{
			edgesToRoute = edgeList;
		}
		else
		{
			edgesToRoute = new LinkedList();
			if (selectedEdgesOnly)
			{
				if (singleGraph)
				{
					edgesToRoute.addAll(graph.selectedEdges());
				}
				else
				{
					edgesToRoute.addAll(graphManager.selectedEdges(true));
				}
			}
			else
			{
				// flags telling buildEdges which edges to collect
				int edgeMask = 83;
				if (singleGraph)
				{
					// The list returned by buildEdges replaces the empty list created above.
					edgesToRoute = graph.buildEdges(edgeMask);
				}
				else
				{
					edgesToRoute = graphManager.buildEdges(edgeMask);
				}
			}
		}
		return edgesToRoute;
	}

	protected void doAction() throws Throwable
	{
		// The current view is captured before routing so that undo can return to it.
		if (viewportCanvas != null)
		{
			viewBounds = new TSConstRect(viewportCanvas.getTransform().getWorldBounds());
		}
		// The edge list is placed in the option data just for this run and removed afterwards, so
		// the shared option data does not keep it for later operations.
		inputData.setOption(graphManager, "routing:all:graphManager:edgeList", computeEdgeList());
		super.doAction();
		inputData.remove(graphManager, "routing:all:graphManager:edgeList");
	}
	
	protected void postLayout()
	{
		if (viewportCanvas != null)
		{
			viewportCanvas.fitInCanvas(true);
		}
	}

	protected void undoAction() throws Throwable
	{
		// Keep the bounds saved by the previous step, then record the current view for the next
		// step; undo and redo swap the two each time.
		TSConstRect bounds = viewBounds;
		if (viewportCanvas != null)
		{
			viewBounds = new TSConstRect(viewportCanvas.getTransform().getWorldBounds());
		}
		super.undoAction();
		if (viewportCanvas != null)
		{
			viewportCanvas.fitRectInCanvas(bounds, false);
		}
	}

	protected void redoAction() throws Throwable
	{
		TSConstRect bounds = viewBounds;
		if (viewportCanvas != null)
		{
			viewBounds = new TSConstRect(viewportCanvas.getTransform().getWorldBounds());
		}
		
		// The edge list is recomputed, so with selection-based routing a redo routes whatever is
		// selected at redo time.
		inputData.setOption(graphManager, "routing:all:graphManager:edgeList", computeEdgeList());
		super.redoAction();
		inputData.remove(graphManager, "routing:all:graphManager:edgeList");
		if (viewportCanvas != null)
		{
			viewportCanvas.fitRectInCanvas(bounds, false);
		}
	}

	/**
	 * Returns the layout operation code used by this command.
	 */
	public int getOperation()
	{
		return 1001;
	}
	
	/**
	 * Stores the viewport bounds so that when undoing and redoing we can
	 * focus on the appropriate part of the graph drawing.
	 */
	TSConstRect viewBounds;
	
	/**
	 * Whether to route only the selected edges.
	 */
	boolean selectedEdgesOnly;
	
	/**
	 * Explicitly specified list of edges to route. If null, then route edges 
	 * selectively or all edges of a drawing depending on {@link #selectedEdgesOnly}.
	 */
	List edgeList;
	
	int oldOperation = -1;
}
