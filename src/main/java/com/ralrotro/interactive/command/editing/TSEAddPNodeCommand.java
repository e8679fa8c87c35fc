package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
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
 * A command to add a path node (bend point) to an edge.
 */
public class TSEAddPNodeCommand extends TSCommand
{
    // The edge to which the PNode is added.
    TSEEdge ownerEdge;

    // PNode added
    TSEPNode bend;

    // Location of PNode
    TSConstPoint location;

    // PPath to which PNode is added
    TSPEdge pathEdge;

    // Index of the PNode in the owner edge's path
    int pNodeIndex;

    // Path segment removed (to undo the add)
    TSPEdge extraPath;

    /**
     * Parallel lists: each margins entry is left, right, bottom, top for the graph at the same
     * index. They are filled by storeOldMargins or replaced through setMarginLists.
     */
    List graphs;
    List margins;

    TSEGraph graph;


    public TSEAddPNodeCommand(TSEGraph graph, double x, double y, TSPEdge pathEdge)
    {
        // pathEdge must be non-null; its owner becomes the edge that is edited.
        ownerEdge = (TSEEdge) pathEdge.getOwner();
        location = new TSConstPoint(x, y);
        this.pathEdge = pathEdge;
        FeatureGate.check(FeatureGate.EDIT_COMMANDS);
        this.graph = graph;
    }


    /**
     * Adds the PNode to the owner edge's path edge specified.
     */
    protected void doAction() throws Throwable
    {
        // Save the old nesting margins on the hierachy.
        storeOldMargins();

        // Add the PNode
        final TSEGraph ownerGraph = (TSEGraph) ownerEdge.getOwnerGraph();
        final boolean isGraphFiringEvents = ownerGraph.isFiringEvents();
        ownerGraph.setFireEvents(false);
        bend = (TSEPNode) ownerEdge.addPathNode(pathEdge, location);
        // Undo and redo find the bend by its position in the edge's path, not by object. Both
        // reassign bend and extraPath from what they find at this index.
        pNodeIndex = ownerEdge.getPathNodeIndex(bend);

        // Remember the path segment following the PNode
        extraPath = bend.getOutEdge();

        ownerGraph.setFireEvents(isGraphFiringEvents);
        
        final TSDrawingChangeEvent changeEvent = new TSDrawingChangeEvent(
                4L,
                new TSDrawingChangeEventData(
                    bend, null, pathEdge
                )
        );
        
        // On a veto, the new segment is removed with events off, so no removal event reaches
        // listeners. The command is then left out of undo history. When the change is accepted,
        // the event is fired again through the one-argument fireEvent.
        if (!ownerGraph.fireEvent(changeEvent, true))
        {
            ownerGraph.setFireEvents(false);
            ownerEdge.removePathSegment(bend);
			ownerGraph.setFireEvents(isGraphFiringEvents);
            setAddToUndoHistory(false);
        }
        else
            ownerGraph.fireEvent(changeEvent);

        // Select the PNode in the editor
        getPathNode().setSelected(true);
    }


    /**
     * Removes the PNode from the owner edge's path edge specified.
     */
    protected void undoAction() throws Throwable {
        // Find the PNode by its index in the path and remove its segment
        TSEdge path = ownerEdge.getPathEdgeAtIndex(pNodeIndex);
        if (path != null) {
            bend = (TSEPNode)path.getTargetNode();
            extraPath = ownerEdge.removePathSegment(bend);
        }
        restoreMargins();
    }


    /**
     * Re-adds the PNode to the owner edge's path edge specified.
     */
    protected void redoAction() throws Throwable {
        TSPEdge path = ownerEdge.getPathEdgeAtIndex(pNodeIndex);

        // If the path edge at the index ends where the saved segment ended, the original bend and
        // segment fit back unchanged. For example, path A-B that had bend P with segment P-B: the
        // target B matches, so P is reinserted. Otherwise a new bend is created at location, and
        // bend and extraPath are replaced.
        if (path.getTargetNode() == extraPath.getTargetNode())
            // Reinsert the original PNode and its segment
            ownerEdge.insertPathSegment(bend, extraPath);
        else {
            // Add a new PNode at the stored local location
            bend = (TSEPNode) ownerEdge.addLocalPathNode(path, location);
            extraPath = bend.getOutEdge();
        }
        // These are the margins stored before the first add, so redo does not keep any margin
        // growth that happened after it.
        restoreMargins();

        // Select the bend point
        getPathNode().setSelected(true);
    }


    /**
     * Cleans up the PNode after undo.
     */
    protected void undoCleanup()
    {
        // Free the bend point, unless it is still on the edge
        if (!bend.isOwned())
            bend.dispose();
    }


    public double getX()           {return location.getX();}
    public double getY()           {return location.getY();}
    public TSPEdge getPathEdge()  {return pathEdge;}
    public TSEPNode getPathNode() {return bend;}
    
	private void storeOldMargins() 
	{
		TSDGraphManager graphManager;
		if(ownerEdge.getOwner() != null) 
		{
			graphManager =  ((TSEGraphManager) ownerEdge.getOwner().getOwnerGraphManager());

				if((graphManager != null))
				{
					graphs = new Vector();
					margins = new Vector();
					
					TSNestingManager.buildAllNestedGraphList(graphManager.getMainDisplayGraph(), graphs, false);
					
					if(graphs != null) 
					{
						for(Iterator vIter = graphs.iterator(); vIter.hasNext();) 
						{
							double[] m = new double[4];
							final TSEGraph g = (TSEGraph) vIter.next();
							final TSGraphTailor t = g.getTailor();								
							m[0] = t.getLeftMargin();
							m[1] = t.getRightMargin();
							m[2] = t.getBottomMargin();
							m[3] = t.getTopMargin();
							margins.add(m);
						}
					}
				}
		}
		
	
	}
	
	
	private void restoreMargins()
	{
		if(graphs != null) 
		{
			Iterator giter = graphs.iterator();
			Iterator miter = margins.iterator();
			while(giter.hasNext()) 
			{
				TSEGraph g = (TSEGraph)giter.next();
				final TSGraphTailor tailor = g.getTailor();
				double[] m = (double[])miter.next();
				// keep the original margins across the restore
				double ml = tailor.getOriginalLeftMargin();
				double mr = tailor.getOriginalRightMargin();
				double mb = tailor.getOriginalBottomMargin();
				double mt = tailor.getOriginalTopMargin();
				tailor.setLeftMargin(m[0]);
				tailor.setRightMargin(m[1]);
				tailor.setBottomMargin(m[2]);
				tailor.setTopMargin(m[3]);
				tailor.setOriginalLeftMargin(ml);
				tailor.setOriginalRightMargin(mr);
				tailor.setOriginalBottomMargin(mb);
				tailor.setOriginalTopMargin(mt);
				g.updateBounds();						
			}
			
		}
		
	
	}
	
	/**
	 * Sets the margin lists. 
	 * @param graphs the nested graphs
	 * @param margins the margins of each nested graph
	 */
	public void setMarginLists(List graphs, List margins) {
		// Copies, so later changes to the caller's lists do not reach this command. Both lists
		// must match in length and order.
		this.graphs = new Vector(graphs);
		this.margins = new Vector(margins);
	}
	
	
	/**
	 * Returns the graph passed to this command.
	 * @return TSEGraph 
	 */
	public TSEGraph getGraph() {		
		return graph;
	}

};
