package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSSolidGeometricObject;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSESolidObject;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Undoable command to resize a graph object.
 */

public class TSEResizeGraphObjectCommand extends TSCommand
{
    /**
     * Old bounds in terms of the base bounds.
     * */
    TSConstRect oldBounds;
        

    /**
     * New bounds in terms of base bounds.
     * */
    TSConstRect newBounds;


    /** The graph object to resize. */
    TSSolidGeometricObject graphObject;

    /** The graph object's local original bounds size before the resizing.*/
    TSConstSize oldOriginalSize;
    
    /**
     * List of graphs whose margins are restored when the resizing
     * is undone.
     */
    List graphs;
    
    /**
     * List of 4 element arrays, containing the left, right, bottom, and
     * top margins, respectively, of corresponding graphs
     * given in graphs.
     */
    List margins;

    
    /**
     * Construct a resize command.
     *
     * @param graphObject The graph object to resize.
     * @param oldBounds The object's base bounds before resizing.
     * @param newBounds The object's base bounds after resizing.
     * @throws IllegalArgumentException if an argument is <code>null</code>.
     */
    public TSEResizeGraphObjectCommand( 
        TSESolidObject graphObject, TSConstRect oldBounds, TSConstRect newBounds )
    {
        // The feature check runs before the arguments are checked or stored.
        FeatureGate.require(FeatureGate.RESIZE_GRAPH_OBJECT);
        
        if( (graphObject == null) || (oldBounds == null) || (newBounds == null) )
        {
            throw new IllegalArgumentException( "null graphObject, oldBounds, or newBounds" );
        }
        
        this.graphObject = graphObject;
        this.oldBounds = oldBounds;
        this.newBounds = newBounds;
        
        // The original size is captured now, before doAction changes it, so undo can restore it.
        // Only TSENode objects have one.
        if( this.graphObject instanceof TSENode )
        {
            TSDNode node = (TSENode)this.graphObject;
            if( oldOriginalSize == null )
            {
                oldOriginalSize = node.getLocalOriginalSize();
            }
        }
    }

    
    /**
     * Do the action of resetting the graph object's base bounds.
     *
     * @exception Throwable
     */
    protected void doAction()
        throws Throwable
    {
        // The event type depends only on the object's kind: TSNode, TSEConnector, or anything
        // else.
        long eventType;
        if( graphObject instanceof TSNode )
        {
            eventType = 65536L;
        }
        else if( graphObject instanceof TSEConnector )
        {
            eventType = 262144L;
        }
        else
        {
            eventType = 131072L;
        }
        // When fireEvent returns false the object is not resized and the command stays out of the
        // undo history.
        if (((TSAbstractGraphObject)graphObject).getOwnerGraph().fireEvent(new TSDrawingChangeEvent(
                eventType, new TSDrawingChangeEventData(graphObject, oldBounds, newBounds)), true))
        {
        	resizeObject();
        }
        else
        {
            setAddToUndoHistory( false );
        }
    }

    /**
     * Undoes resizing the object to its old bounds.
     */
    protected void undoAction()
        throws Throwable
    {       
        // restore original size if available.
        if ( graphObject instanceof TSENode )
        {
            ((TSENode)graphObject).setLocalOriginalSize(oldOriginalSize);
        }
        // The original size is restored first, so the bounds adjustment below sees the size from
        // before the resize. oldLocalBounds starts from oldBounds, and adjustBounds may change it.
        TSRect oldLocalBounds = new TSRect( oldBounds );
		
        // adjust original size (e.g. image aspect ratio)
        if( (graphObject instanceof TSENode) || (graphObject instanceof TSLabel) )
        {
            // Only nodes and labels get adjustBounds. Any other object takes oldBounds unchanged.
            if( graphObject instanceof TSENode )
            {
                ((TSENode)graphObject).adjustBounds(oldBounds.getLeft(), oldBounds.getBottom(), 
                                                    oldBounds.getRight(), oldBounds.getTop(), oldLocalBounds);
            }
            else
            {
                ((TSLabel)graphObject).adjustBounds(oldBounds.getLeft(), oldBounds.getBottom(), 
                                                    oldBounds.getRight(), oldBounds.getTop(), oldLocalBounds);
            }
        }
        graphObject.setLocalBounds(oldLocalBounds);
		// This restores nothing unless setMarginLists was called.
		restoreMargins();
    }


    /**
     * Resizes the graph object.
     */
    private void resizeObject()
    {
        // A node's original size is set from adjustSize with the new width and height before its
        // bounds are adjusted.
        if ( graphObject instanceof TSENode )
        {
            TSENode nodeObj = (TSENode) graphObject;
            nodeObj.setLocalOriginalSize(nodeObj.adjustSize(newBounds.getWidth(), 
                                               newBounds.getHeight(), null));
        }
        TSRect newLocalBounds = new TSRect(newBounds);
        
        // adjust for final bounds (e.g. aspect ratio)
        if( (graphObject instanceof TSENode) || (graphObject instanceof TSLabel) )
        {
            if( graphObject instanceof TSENode )
            {
                ((TSENode)graphObject).adjustBounds(newBounds.getLeft(), newBounds.getBottom(),
                                                    newBounds.getRight(), newBounds.getTop(), newLocalBounds);
            }
            else
            {
                ((TSLabel)graphObject).adjustBounds(newBounds.getLeft(), newBounds.getBottom(),
                                                    newBounds.getRight(), newBounds.getTop(), newLocalBounds);
            }
        }        
        graphObject.setLocalBounds(newLocalBounds);        
    }


    /**
     * Redoes the old resizing.
     */
    protected void redoAction() throws Throwable 
    {
        // Redo resizes again without firing the change event again.
        resizeObject();
    }
    
    
    /**
     * Get the graph object.
     * @return The graph object to resize.
     */
    public TSSolidGeometricObject getGraphObject()
    {
        return graphObject;
    }
    
    
    /**
     * Get the object's bounds after resizing in terms of the base coordinate system.
     * @return The base coordinates of the object after resizing.
     */
    public TSConstRect getNewBounds()
    {
        return newBounds;
    }


    /**
     * Get the object's local bounds before resizing, if resizable.
     * @return The local coordinates of the object before resizing.
     */
    public TSConstRect getLocalOldBounds()
    {
        return oldBounds;
    }
	
	
    /**
     * Get the local old original size if the object is a <code>TSENode</code>.
     * @return The local original size of the node before resizing.
     */
    public TSConstSize getLocalOldOriginalSize()
    {
        return oldOriginalSize;
    }


	/**
	 * Restore the margins of graphs given in 
     * graphs.
	 */
	private void restoreMargins()
    {
        // graphs is null unless setMarginLists was called, and then undo restores no margins.
        if( graphs != null )
        {
            Iterator i = graphs.iterator();
            // margins is walked in step with graphs and must hold at least as many entries.
            Iterator j = margins.iterator();
            while( i.hasNext() )
            {
                TSDGraph g = (TSEGraph)i.next();
				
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
    
    
    
    /**
     * Set the graph lists for margins.  These are for all parent graphs before
     * the resizing.  This must be set or else the margins will not be restored
     * on undo.
     * 
     * @param g the graphs list.
     * @param m the list of 4 element arrays containing the left, right, bottom, top
     * margins for the graphs in the graph list.
     */
    public void setMarginLists( final List g, final List m )
    {
		// The lists are copied into new Vectors, so later changes to the caller's lists do not
		// reach this command. The margin arrays themselves are shared. A null list throws
		// NullPointerException.
		graphs = new Vector( g );
		margins = new Vector( m );
    }
}
