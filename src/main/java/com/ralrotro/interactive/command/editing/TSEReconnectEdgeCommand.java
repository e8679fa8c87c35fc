package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.EdgeClippingState;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graph.event.TSGraphChangeEvent;
import com.ralrotro.graph.event.TSGraphChangeEventData;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSEPNode;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Undoable command to reconnect an edge to a node.
 * This command is undoable.
 */

public class TSEReconnectEdgeCommand extends TSCommand
{
    
    /** The edge's old endpoint. */
    
    TSENode oldNode = null;


    /** The edge's old connector. */
    
    TSEConnector oldConnector = null;
    

    /** The clipping on the old endpoint. */
    
    EdgeClippingState oldClipping = new EdgeClippingState();


    /** The edge's new endpoint. */
    
    TSENode newNode;


    /** The edge's new connector. */
    
    TSEConnector newConnector;
    

    /** <code>true</code> if the edge is reconnected at its source; 
     * otherwise <code>false</code>. */
    
    boolean reconnectSource;
    

    /** The graph in which to reconnect. */
    TSEGraph graph;

    /** The graph manager. */
    TSEGraphManager graphManager;
    

    /** The edge to reconnect. */
    
    TSEEdge edge = null;
    
    
    /** The list of new points of the polyline edge drawing. */
    
    List pointList;
    
    
    /** The list of old points of the polyline edge drawing. */
    
    List oldPointList;
    
    /**
     * List of all nested graphs of the main display graph whose
     * margins are stored before the reconnection.
     */
    List graphs;
    
    /**
     * List of 4 element arrays, containing the left, right, bottom, and
     * top margins, respectively, of corresponding graphs
     * given in graphs.
     */
    List margins;

    
    /**
     * Construct a reconnect command.
     * 
     * @param edge The edge to reconnect.
     * @param newNode The edge's new endpoint.
     * @param newConnector The edge's new connector.
     * @param reconnectSource Is <code>true</code> when the edge is 
     *                        reconnected at its source, and
     *                        <code>false</code> when it is reconnected
     *                        at its target.
     * @param pointList The list of bend points for this edge, after 
     *                  the edge is reconnected.
     * @param oldPointList The list of bend points for this edge, before 
     *                  the edge is reconnected.
     */
    public TSEReconnectEdgeCommand( TSEEdge edge, TSENode newNode, TSEConnector newConnector,  
            boolean reconnectSource, List pointList, List oldPointList )
    {
        FeatureGate.require(FeatureGate.RECONNECT_EDGE);
        
        this.edge = edge;
        this.newNode = newNode;
        this.newConnector = newConnector;
        this.reconnectSource = reconnectSource;
        this.pointList = pointList;
        this.oldPointList = oldPointList;
    }

    
    /**
     * Initialize the command.
     */
    protected void init()
    {
        // set up the graph on which we'll operate
        graphManager = (TSEGraphManager)edge.getOwnerGraphManager();
        graph = (TSEGraph)edge.getOwnerGraph();
    }
    
    
    /**
     * Do the action of reconnecting the edge to the new node.
     * 
     * @exception Throwable
     */
    protected void doAction()
        throws Throwable
    {
        // The old node, connector and clipping are captured before anything changes, because undo
        // needs them. The clipping is kept in its own EdgeClippingState, so it survives the
        // discard just below.
        if( mustReconnectSource() )
        {
            oldNode = (TSENode)edge.getSourceNode();
            oldConnector = (TSEConnector)edge.getSourceConnector();
            oldClipping = new EdgeClippingState( edge.getSourceClipping() );
            
            // The calculated clipping belongs to the old endpoint, so it is dropped before the
            // edge is attached elsewhere.
            edge.discardCalculatedSourceClipping();
        }
        else
        {
            oldNode = (TSENode)edge.getTargetNode();
            oldConnector = (TSEConnector)edge.getTargetConnector();
            oldClipping = new EdgeClippingState( edge.getTargetClipping() );
            
            edge.discardCalculatedTargetClipping();
        }
        
        // now reconnect the edge
        if( graph.fireEvent( new TSGraphChangeEvent( 
            4096L,
                new TSGraphChangeEventData( edge, oldNode, newNode ) ), true ) )
        {
        	// Store the lists of graphs containing the edge and their
        	// margins.  Necessary for margin recalculation.
            storeOldMargins();

            // This must run before the endpoint changes. It reads the common owner graph of the
            // edge while the edge still ends at the old node.
            transformBendPoints(true);

            // only fire the connector detached or attached events if the endpoint has changed
            boolean firingEvents = graphManager.getEventManager().isFiringEvents();
            // The previous firing state is saved and put back rather than forced on, so
            // suppression set by a caller stays in effect.
            graphManager.getEventManager().setFireEvents(false);
            
            if( mustReconnectSource() )
            {
                // After node and connector are set, the edge is inserted again under its current
                // source and target.
                edge.setSourceNode( newNode );
                edge.setSourceConnector( newConnector );
            }
            else
            {
                edge.setTargetNode( newNode );
                edge.setTargetConnector( newConnector );
            }
            graphManager.insert( edge, edge.getSourceNode(), edge.getTargetNode() );            
            
            // Firing is restored before the change events below, or they would be swallowed.
            graphManager.getEventManager().setFireEvents(firingEvents);
            
            // This compares references. Reconnecting to the same node or the same connector fires
            // no change event.
            if( oldNode != newNode )
            {
                edge.fireEndNodeChangedEvent(oldNode, newNode);
            }
            if( oldConnector != newConnector )
            {
                edge.fireEndConnectorChangedEvent(oldConnector, newConnector);
            }
           
            if( mustReconnectSource() )
            {
                TSPEdge sourceEdge = edge.getSourceEdge();
                // The added bends are the first (pointList.size() - oldPointList.size()) entries
                // of pointList. They are inserted from last to first at the source segment, so
                // they end up in list order. Example: new size 5, old size 3 inserts index 1, then
                // index 0. If pointList is not longer than oldPointList, nothing is added.
                for( int i=pointList.size()-oldPointList.size()-1; i >= 0; i-- )
                {
                    edge.addPathNode( 
                        sourceEdge, (TSConstPoint)pointList.get( i ) );
                    // The source segment changes after each insertion, so it is fetched again
                    // before the next one.
                    sourceEdge = edge.getSourceEdge();
                }
            }
            else
            {
                TSPEdge targetEdge = edge.getTargetEdge();
                // The added bends are the tail of pointList, from oldPointList.size() on, appended
                // in order at the target segment. Example: old size 3, new size 5 adds index 3,
                // then index 4.
                for( int i=oldPointList.size(); i < pointList.size(); i++ )
                {
                    edge.addPathNode( 
                        targetEdge, (TSConstPoint)pointList.get( i ) );
                    targetEdge = edge.getTargetEdge();
                }
            }
            
            ((TSEGraph)edge.getOwnerGraph()).updateBounds();
        }
        else
        {
            // When fireEvent returns false the edge is left untouched and the command stays out of
            // the undo history.
            setAddToUndoHistory( false );
        }

        // The edge is selected whether or not the change went through.
        getEdge().setSelected( true );
    }
    
    
    /**
     * Undo the action of connecting the presentation of the endpoint
     * to its original value.
     *
     * @exception Throwable
     */
    protected void undoAction()
        throws Throwable
    {
        // This local refers to the same edge as the field, which the body below uses as this.edge.
        TSEEdge edge = getEdge();

        edge.setSelected( false );
        
        // Nothing is restored unless an old endpoint was recorded.
        if( getOldNode() != null )
        {
        	// This runs while the edge still ends at the new node, so the points are moved back
        	// into the old node's coordinate system.
        	transformBendPoints(false);

            // only fire the connector detached or attached events if the endpoint has changed
            boolean firingEvents = graphManager.getEventManager().isFiringEvents();
            graphManager.getEventManager().setFireEvents(false);
            
            // The edge is removed before its endpoint changes and inserted again after.
            graphManager.remove( this.edge );
            if( oldConnector != null && oldConnector.isDiscarded() )
            {
            	// If this connector has been discarded then set the old
            	// connector to null so no one will try to use a discarded object.
            	oldConnector = null;
            }
            // If the old connector was nulled above, the edge is reattached with no connector. The
            // connector event below then reports null.
            if( mustReconnectSource() )
            {
                this.edge.setSourceNode( oldNode );
                this.edge.setSourceConnector( oldConnector );
            }
            else
            {
                this.edge.setTargetNode( oldNode );
                this.edge.setTargetConnector( oldConnector );
            }
            graphManager.insert( this.edge, this.edge.getSourceNode(), this.edge.getTargetNode() );
            
            // The saved clipping is applied only after the reinsert, so it lands on the restored
            // endpoint.
            if( mustReconnectSource() )
            {
                this.edge.setSourceClipping( oldClipping );
            }
            else
            {
                this.edge.setTargetClipping( oldClipping );
            }
            graphManager.getEventManager().setFireEvents(firingEvents);
            
            if( mustReconnectSource() )
            {
                // This removes as many bends as doAction added. Each pass removes the bend at the
                // end of the source segment, which is the first bend. Example: sizes 5 and 3 give
                // two passes.
                for( int i=pointList.size()-oldPointList.size(); i > 0; i-- )
                {
                    TSEdge sourceEdge = 
                        this.edge.getSourceEdge();
                    this.edge.removePathSegment( 
                        (TSEPNode)sourceEdge.getTargetNode() );
                }
            }
            else
            {
                // Each pass removes the bend at the start of the target segment, which is the last
                // bend.
                for( int i=pointList.size()-oldPointList.size(); i > 0; i-- )
                {
                    TSEdge targetEdge = 
                        this.edge.getTargetEdge();
                    this.edge.removePathSegment( 
                        (TSEPNode)targetEdge.getSourceNode() );
                }
            }
            
            ((TSEGraph)this.edge.getOwnerGraph()).updateBounds();
            // The margins recorded in doAction are put back after the edge's graph bounds are
            // updated.
            restoreMargins();
            
            // Old and new are swapped, so listeners see the undo as a change back.
            if( oldNode != newNode )
            {
                this.edge.fireEndNodeChangedEvent(newNode, oldNode);
            }
            if( oldConnector != newConnector )
            {
                this.edge.fireEndConnectorChangedEvent(newConnector, oldConnector);
            }
            
        }

        edge.setSelected( true );
    }
    

    /**
     * Redo the action of connecting the presentation of the endpoint
     * to the new node.
     *
     * @exception Throwable
     */
    protected void redoAction()
        throws Throwable 
    {
        // Redo reuses the margins and clipping captured by the first doAction. Only the old node
        // is read again.
        if( getOldNode() != null )
        {
        	// As in doAction, the transform must see the edge still attached to the old node.
        	transformBendPoints(true);

            // only fire the connector detached or attached events if the endpoint has changed
            boolean firingEvents = graphManager.getEventManager().isFiringEvents();
            graphManager.getEventManager().setFireEvents(false);
            graphManager.remove( this.edge );
            if( mustReconnectSource() )
            {
                // After undo the edge ends at the old node again, so this reads the same node
                // doAction saw.
                oldNode = (TSENode)edge.getSourceNode();
                edge.setSourceNode( newNode );
                edge.setSourceConnector( newConnector );
                edge.discardCalculatedSourceClipping();
            }
            else
            {
                oldNode = (TSENode)edge.getTargetNode();
                edge.setTargetNode( newNode );
                edge.setTargetConnector( newConnector );
                edge.discardCalculatedTargetClipping();
            }
            graphManager.insert( edge, edge.getSourceNode(), edge.getTargetNode() );
            graphManager.getEventManager().setFireEvents(firingEvents);


            if( oldNode != newNode )
            {
                edge.fireEndNodeChangedEvent(oldNode, newNode);
            }
            if( oldConnector != newConnector )
            {
                edge.fireEndConnectorChangedEvent(oldConnector, newConnector);
            }
           
            if( mustReconnectSource() )
            {
                TSPEdge sourceEdge = edge.getSourceEdge();
                // This follows the same order as doAction, so redo rebuilds the same bend
                // sequence.
                for( int i=pointList.size()-oldPointList.size()-1; i >= 0; i-- )
                {
                    edge.addPathNode( 
                        sourceEdge, (TSConstPoint)pointList.get( i ) );
                    sourceEdge = edge.getSourceEdge();
                }
            }
            else
            {
                TSPEdge targetEdge = edge.getTargetEdge();
                for( int i=oldPointList.size(); i < pointList.size(); i++ )
                {
                    edge.addPathNode( 
                        targetEdge, (TSConstPoint)pointList.get( i ) );
                    targetEdge = edge.getTargetEdge();
                }
            }
            
            ((TSEGraph)edge.getOwnerGraph()).updateBounds();

            // Selection happens only when the redo actually reconnected the edge.
            getEdge().setSelected( true );
        }
    }
    
    
    /**
     * This method transforms the bend points if need be.  If the edge
     * endpoint is moving between namespaces (or out of one) then we
     * must transform the bend points accordingly.
     * 
     * @param toNew If <code>true</code> the bend points are transformed 
     * (if need be) to the new coordinate system, otherwise, the method
     * transforms (if required) the bend points to the old coordinate
     * system.
     */
    private void transformBendPoints(boolean toNew)
    {
    	// oldGraph is the common owner of the edge's current ends. newGraph is the common owner of
    	// the untouched end and the endpoint being switched to. When they are equal, no point
    	// moves.
    	TSEGraph oldGraph, newGraph;
    	
    	if (toNew)
		{
			// Get the graph for which the edge and new node are common.
			oldGraph = (TSEGraph) graphManager.getCommonOwnerGraph(edge);
			TSNode otherNode;
			if (mustReconnectSource())
			{
				otherNode = (TSENode) edge.getTargetNode();
				
			}
			else
			{
				otherNode = (TSENode) edge.getSourceNode();				
			}
			// The untouched end is paired with the new node's owner graph.
			newGraph = (TSEGraph) graphManager.getCommonOwnerGraph(otherNode.getOwnerGraph(),
					newNode.getOwnerGraph());
		}
		else
		{
			// Get the graph for which the edge and old node are common.
			oldGraph = (TSEGraph) graphManager.getCommonOwnerGraph(edge);
			TSNode otherNode;
			if (mustReconnectSource())
			{
				otherNode = (TSENode) edge.getTargetNode();
			}
			else
			{
				otherNode = (TSENode) edge.getSourceNode();				
			}
			// The untouched end is paired with the old node's owner graph.
			newGraph = (TSEGraph) graphManager.getCommonOwnerGraph(otherNode.getOwnerGraph(),
					oldNode.getOwnerGraph());
		}
        if( oldGraph != newGraph )
        {
            /* 
             * Turn the events off while the bend points are moved, so
             * that no events are fired for the individual segments.
             */
        	
            boolean firingEvents = graphManager.getEventManager().isFiringEvents();
            graphManager.getEventManager().setFireEvents( false );
            
			Vector<TSConstPoint> newPoints = new Vector<TSConstPoint>();
            Iterator i = edge.bendPoints().iterator();
            while( i.hasNext() )
            {
            	// The main display graph needs no transform on either side.
            	TSEGraph mainDisplayGraph = (TSEGraph) graphManager
					.getMainDisplayGraph();
                TSPoint p = new TSPoint( (TSConstPoint)i.next() );
                
				// A point is kept only if the last transform applied reports success. If neither
				// graph is transformed, add stays false and the point is dropped.
				boolean add = false;

				if( (oldGraph != mainDisplayGraph)
						&& !oldGraph.isIntergraph())
				{
                	// Transform the edge bend point into the graph's virtual parent graph.
					add = oldGraph.expandedTransformPoint( p );
				}
				// This runs after the step out of oldGraph, so the point goes from oldGraph's
				// local coordinates, through the shared parent, into newGraph's local coordinates.
				if( (newGraph != mainDisplayGraph)
						&& !newGraph.isIntergraph())
                {
                    // Transform the new virtual parent graph cord to its local cord.
                	add = newGraph.inverseExpandedTransformPoint( p );
					
					
                }
				if( add )
				{
					newPoints.add( p );
				}
            }
            
			// Now set the points.
            i = newPoints.iterator();
			// Bends are walked from the source. Each segment's target is a bend, and its out edge
			// leads to the next. newPoints never holds more entries than there are bends, so the
			// walk stops before the target node.
			TSEdge segment = edge.getSourceEdge();
            while( i.hasNext() )
            {
				TSConstPoint point = (TSConstPoint) i.next();
				TSEPNode bend = (TSEPNode) segment.getTargetNode();

				bend.setCenter( point );
				segment = bend.getOutEdge();
			}

			// Firing is restored before updateBounds, so bound changes are still reported.
			graphManager.getEventManager().setFireEvents( firingEvents );
			
			// manually update the bounds of each graph
			oldGraph.updateBounds();
			newGraph.updateBounds();
        }
    }
    
    
    /**
     * Get the edge's old end point before the reconnection.
     * 
     * @return The edge's old node, or <code>null</code> if it has not been set.
     */
    public TSENode getOldNode()
    {
        return oldNode;
    }
    
    
    /**
     * Get the edge's new end point, after the reconnection.
     * 
     * @return The edge's new endpoint.
     */
    public TSENode getNewNode()
    {
        return newNode;
    }
    
    
    /**
     * Get the edge's old connector before the reconnection.
     * @return The edge's old connector.
     */
    public TSEConnector getOldConnector()
    {
        return oldConnector;
    }
    
    
    /**
     * Get the edge's new connector after the reconnection.
     * @return The edge's new connector.
     */
    public TSEConnector getNewConnector()
    {
        return newConnector;
    }
    
    
    /**
     * Get the old clipping.
     * @return The old clipping.
     */
    public EdgeClippingState getOldClipping()
    {
        return oldClipping;
    }


    /**
     * Determine whether the edge is reconnected at its source.
     * @return <code>true</code> if the edge is reconnected at its source;
     * <code>false</code> if the edge is reconnected at its target.
     */
    public boolean mustReconnectSource()
    {
        return reconnectSource;
    }
    
    
    /**
     * Get the graph in which the edge is being reconnected.
     * @return The graph in which to reconnect the edge.
     */
    public TSEGraph getGraph()
    {
        return graph;
    }
    

    /**
     * Get the edge to reconnect.
     * @return The edge to reconnect.
     */
    public TSEEdge getEdge()
    {
        return edge;
    }
    
    
    /**
     * Get the list of points of the polyline shape for the edge.
     * @return The list of bend points for this edge.
     */
    public List getPointList()
    {
        return pointList;
    }

	
	/**
	 * Determine the list of all nested graphs, starting with the main
	 * display graph, then store their current margins.
	 * This method should be called before reconnecting the edge.
	 */
	private void storeOldMargins()
    {
		// graphManager is set in init. Without it nothing is stored, graphs stays null, and
		// restoreMargins does nothing.
		if( graphManager != null )
		{
	        graphs = new Vector();
	        margins = new Vector();
			
	        // Start from the top most graph.
			TSNestingManager.buildAllNestedGraphList( graphManager.getMainDisplayGraph(), graphs, false );
				
			if( graphs != null )
	        {
				TSGraphTailor tailor;
	            double[] o;
	            
	            Iterator it = graphs.iterator();
	            while( it.hasNext() )
	            {
	                // A fresh array is used per graph. Entry i of margins belongs to entry i of
	                // graphs, in the order left, right, bottom, top that restoreMargins reads.
	                o = new double[4];
	                TSEGraph g = (TSEGraph)it.next();
					tailor = g.getTailor();
	                
	                o[0] = tailor.getLeftMargin();
	                o[1] = tailor.getRightMargin();
	                o[2] = tailor.getBottomMargin();
	                o[3] = tailor.getTopMargin();
	                margins.add( o ); 
	            }
			}
		}
    }       


	/**
	 * Restore the margins of graphs given in 
     * graphs.
	 */
	private void restoreMargins()
    {
        // graphs stays null until storeOldMargins has run.
        if( graphs != null )
        {
            Iterator i = graphs.iterator();
            // margins is walked in step with graphs and must hold at least as many entries.
            Iterator j = margins.iterator();
            while( i.hasNext() )
            {
            	TSEGraph g = (TSEGraph)i.next();
				
                TSGraphTailor tailor = g.getTailor();
                double[] o = (double[])j.next();
                
                // save the original margins.
                double leftMargin = tailor.getOriginalLeftMargin();
                // The originals are read before the setters run and written back afterwards, so
                // only the current margins change.
                double rightMargin = tailor.getOriginalRightMargin();
                double bottomMargin = tailor.getOriginalBottomMargin();
                double topMargin = tailor.getOriginalTopMargin();
                // restore the old margins.
                tailor.setLeftMargin( o[0] );
                tailor.setRightMargin( o[1] );
                tailor.setBottomMargin( o[2] );
                tailor.setTopMargin( o[3] );
				
                // set the original margins back.
                tailor.setOriginalLeftMargin( leftMargin );
                tailor.setOriginalRightMargin( rightMargin );
                tailor.setOriginalBottomMargin( bottomMargin );
                tailor.setOriginalTopMargin( topMargin );
                
				g.updateBounds();
            }
        }
    }
}
