package com.ralrotro.interactive.editing.control;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSSolidGeometricObject;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.drawing.geometry.TSSize;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSEdge;

import java.util.List;
import java.util.Vector;

/**
 * This class is used to support the interactive resizing of nodes and
 * labels.
 *
 * <p>
 * This class uses a largely self-explanatory set of modes and states.
 * The available modes are:
 * <ul>
 * <li><code>MODE_INVALID</code> : An invalid resize mode</li>
 * <li><code>MODE_TOP</code> : Stretch the top border of the object</li>
 * <li><code>MODE_BOTTOM</code> : Stretch the bottom border of the object</li>
 * <li><code>MODE_RIGHT</code> : Stretch the right border of the object</li>
 * <li><code>MODE_LEFT</code> : Stretch the left border of the object</li>
 * <li><code>MODE_TOP_RIGHT</code> : Stretch the top right corner
 * of the object</li>
 * <li><code>MODE_TOP_LEFT</code> : Stretch the top left corner of the object</li>
 * <li><code>MODE_BOTTOM_RIGHT</code> : Stretch the bottom right corner
 * of the object</li>
 * <li><code>MODE_BOTTOM_LEFT</code> : Stretch the bottom left corner
 * of the object</li>
 * </ul>
 * <p>
 * There are four states :
 * <ul>
 * <li><code>IDLE</code> :  In this state, no dragging is under way</li>
 * <li><code>RESIZING</code> :  In this state, the drag is ongoing</li>
 * <li><code>DONE</code> : A resize has been performed</li>
 * <li><code>ABORTED</code> : A resize has been aborted</li>
 * </ul>
 * <p>
 * As the mouse is dragged to several different locations, the methods
 * <code>onStart</code>, <code>onDragTo</code>, <code>onDropAt</code>,
 * and <code>onCancel</code> are called with various parameters.
 * The values of the bounds rectangle of the resized object can be
 * obtained from the <code>getNewBounds</code> method.
 */
public class TSResizeControl
{
    //
    // Public static constants
    //

    public final static int IDLE      = 100;
    public final static int RESIZING  = 200;
    public final static int DONE      = 300;
    public final static int ABORTED   = 400;

    /**
     * Modes are bit flags. One vertical bit and one horizontal bit may be combined; for example
     * MODE_TOP_RIGHT is 1 | 4 = 5.
     */
    public static final int MODE_INVALID      = 0;
    public static final int MODE_TOP          = 1;
    public static final int MODE_BOTTOM       = 2;
    public static final int MODE_RIGHT        = 4;
    public static final int MODE_LEFT         = 8;
    public static final int MODE_TOP_RIGHT    = MODE_TOP    | MODE_RIGHT;
    public static final int MODE_TOP_LEFT     = MODE_TOP    | MODE_LEFT;
    public static final int MODE_BOTTOM_RIGHT = MODE_BOTTOM | MODE_RIGHT;
    public static final int MODE_BOTTOM_LEFT  = MODE_BOTTOM | MODE_LEFT;

    /**
     * Grapple codes reuse the mode values, so a grapple code can be stored directly as the resize
     * mode.
     */
    public static final int INVALID_GRAPPLE = 0;
    public static final int GRAPPLE_N = TSResizeControl.MODE_TOP;
    public static final int GRAPPLE_S = TSResizeControl.MODE_BOTTOM;
    public static final int GRAPPLE_E = TSResizeControl.MODE_RIGHT;
    public static final int GRAPPLE_W = TSResizeControl.MODE_LEFT;
    /**
     * GRAPPLE_C uses bit 16, outside the four border bits. As a mode it matches no test in
     * onDragTo, so neither width nor height changes.
     */
    public static final int GRAPPLE_C = 16;
    public static final int GRAPPLE_NE = TSResizeControl.MODE_TOP_RIGHT;
    public static final int GRAPPLE_NW = TSResizeControl.MODE_TOP_LEFT;
    public static final int GRAPPLE_SE = TSResizeControl.MODE_BOTTOM_RIGHT;
    public static final int GRAPPLE_SW = TSResizeControl.MODE_BOTTOM_LEFT;

    //
    // Instance attributes
    //

    TSSolidGeometricObject sizedGraphObject;
    /**
     * Filled by init only when a node is being sized, and cleared in place by onDropAt.
     */
    Vector affectedEdges;
    Vector affectedNodeLabels;

    int mode;

    double newLeft;
    double newRight;
    double newTop;
    double newBottom;

    /**
     * Bounds saved at onStart. onCancel restores them, and onDropAt passes through them before
     * setting the final bounds.
     */
    double oldLeft;
    double oldBottom;
    double oldRight;
    double oldTop;

    /**
     * The node's original size saved at onStart. assignBounds overwrites it on every drag step, so
     * onCancel needs these values to put it back.
     */
    double oldOriginalWidth;
    double oldOriginalHeight;

    int    state;

    // Whether to keep the dragged object from getting inverted: i.e. not
    // allow the newLeft to be greater than newRight etc.
    //
    boolean preventResizeInversion;

    //
    // Constructors
    //

    /**
     * Default constructor.
     *
     */
    public TSResizeControl()
    {
        // init with null always ends in DONE, so a new control ignores every event until init is
        // called with an owned object.
        setGrapple( INVALID_GRAPPLE );
        init( null, INVALID_GRAPPLE );
    }

    //
    // Methods
    //

    /**
     * Initialize the mode of resizing for the object pointed to by the cursor
     * image in effect at the time the resize mode was activated, and
     * set the current graph object that is to be sized.
     * <p>
     * The cursor id is one of the grapple codes
     * <code>GRAPPLE_NW</code>, <code>GRAPPLE_N</code>, <code>GRAPPLE_NE</code>,
     * <code>GRAPPLE_E</code>, <code>GRAPPLE_SE</code>,
     * <code>GRAPPLE_S</code>, <code>GRAPPLE_SW</code>,
     * <code>GRAPPLE_W</code>, <code>GRAPPLE_C</code>.
     *
     * @param  gobj     The graph object that is to be sized using the mouse
     * as an input device.
     * @param  cursorId The cursor image in effect when the resize
     * mode was activated
     */
    public void init( TSSolidGeometricObject gobj, int  cursorId )
    {
        // Null is tested first so the cast is never reached with null. Rejected input sets DONE,
        // and then every event handler returns at once.
        if ( gobj == null || ((TSAbstractGraphObject)gobj).isOwned() == false ||
                            cursorId == INVALID_GRAPPLE )
        {
            setState( DONE );
            return;
        }

        setResizeMode( cursorId );

        sizedGraphObject = gobj;

        if ( sizedGraphObject instanceof TSDNode )
        {
            TSDNode node = (TSDNode) sizedGraphObject;

            // Keep track of all edges connected to this node.
            //
            affectedEdges = new Vector();
            affectedEdges.addAll( node.inEdges() );
            affectedEdges.addAll( node.outEdges() );

            // Add all intergraph edges of this node that are viewable.
            //
            for ( TSEdge e : (List<TSEdge>) (List) node.getOwnerGraph()
                .getOwnerGraphManager().intergraphEdges() )
            {
                if ( (TSDNode)e.getSourceNode() == node
                   || (TSDNode)e.getTargetNode() == node )
                {
                    if ( e.isViewable() )
                    {
                        affectedEdges.add( e );
                    }
                }
            }

            // Keep track of all labels attached to this node.
            //
            affectedNodeLabels = new Vector();
            affectedNodeLabels.addAll( node.labels() );
        }

        // Reset on every init, so setPreventResizeInversion only takes effect when called after
        // init.
        preventResizeInversion = false;

        setState( IDLE );

    }

    /**
     * Return the current resize mode control type, in the form of one of the
     * following codes:  <code>GRAPPLE_NW</code>, <code>GRAPPLE_N</code>,
     * <code>GRAPPLE_NE</code>, <code>GRAPPLE_E</code>, <code>GRAPPLE_SE</code>,
     * <code>GRAPPLE_S</code>, <code>GRAPPLE_SW</code>, <code>GRAPPLE_W</code>,
     * <code>GRAPPLE_C</code>.
     * @return An integer representing the current resize mode.
     */
    public int getGrapple()
    {
        return getResizeMode();
    }

    /**
     * Return the current resize mode, in the form of one of the
     * following codes:  <code>MODE_INVALID</code>, <code>MODE_TOP</code>,
     * <code>MODE_BOTTOM</code>, <code>MODE_TOP_LEFT</code>,
     * <code>MODE_BOTTOM_LEFT</code>, <code>MODE_RIGHT</code>,
     * <code>MODE_LEFT</code>, <code>MODE_TOP_RIGHT</code>,
     * <code>MODE_BOTTOM_RIGHT</code>.
     * @return An integer representing the current resize mode.
     */
    public int getResizeMode()
    {
        return mode;
    }

    /**
     * The mouse has been pressed down. Initiate the resize mode, but assuming
     * that the current mode has been initialized.
     * @pre the control is in <code>IDLE</code> state
     * @post if the current state is <code>IDLE</code>,
     * sets current state to <code>RESIZING</code> and saves the
     * rectangle bounds of the object being resized
     */
    public void onStart()
    {
        // Only the first press after init starts a drag. A second press while RESIZING is ignored,
        // so the saved old bounds survive.
        if ( getState() != IDLE || sizedGraphObject == null )
            return;

        // Old and new bounds start out equal. Only the new ones move as the drag goes on.
        oldLeft = newLeft = sizedGraphObject
                .getLocalLeft();
        oldBottom = newBottom = sizedGraphObject
                        .getLocalBottom();
        oldRight = newRight = sizedGraphObject
                                 .getLocalRight();
        oldTop = newTop = sizedGraphObject
                              .getLocalTop();

        if ( sizedGraphObject instanceof TSDNode )
        {
            TSDNode sn = (TSDNode) sizedGraphObject;
            oldOriginalWidth = sn.getLocalOriginalWidth();
            oldOriginalHeight = sn.getLocalOriginalHeight();
        }

        setState( RESIZING );
    }

    /**
     * The mouse is being dragged to (x, y). Resize the object accordingly.
     * @param  x The x coordinate of the new position of the dragged border
     * @param  y The y coordinate of the new position of the dragged border
     * @pre the current state is <code>RESIZING</code>
     * @post sets new rectangle values to the rectangle of the object being
     * changed, changes rectangle bounds of the object being changed,
     * changes size of object
     */
    public void onDragTo( double x, double y )
    {
        if ( getState() != RESIZING || sizedGraphObject == null )
            return;

        // Get the new position from the cursor and change the size of
        // the shape in the direction of change.
        //
        double newWidth = 0.0;
        double newHeight = 0.0;
        // Start from the current size so that a side-only mode keeps the other dimension. Y grows
        // upward here, so height is top minus bottom.
        newWidth = newRight - newLeft;
        newHeight = newTop - newBottom;

        int mode = getResizeMode();
        // The opposite border stays anchored. Example: bottom 0, top 10, MODE_TOP; a drag to y 15
        // gives height 15, and a drag to y -5 gives -5, meaning the cursor crossed the bottom.
        if ( (mode & MODE_TOP) != 0 )
            newHeight = y - newBottom;
        else if( (mode & MODE_BOTTOM) != 0 )
            newHeight = newTop - y;

        if ( (mode & MODE_LEFT) != 0 )
            newWidth = newRight - x;
        else if ( (mode & MODE_RIGHT) != 0 )
            newWidth = x - newLeft;

        // Make sure the new size will satisfy any constraints or
        // requirements of the object being sized.
        //
        assignSize( adjustSize( newWidth, newHeight, null ) );

        // Get the size of the object as it was actually assigned.
        //
        TSConstSize newSize = sizedGraphObject.getLocalSize();

        // If the drag crossed the opposite border and inversion is not
        // prevented, flip the resize mode and swap the corners.
        //
        if ( !preventResizeInversion && ( newWidth < 0 || newHeight < 0 ) )
        {
            // The local mode carries each flip, so a corner drag that crosses both borders flips
            // both bits. Example: MODE_RIGHT, left 0, right 10, drag to x -4. The mode becomes
            // MODE_LEFT, right becomes 0 and left becomes 0 minus the assigned width.
            if ( newWidth < 0 )
            {
                if ( ( mode & MODE_LEFT ) != 0 )
                {
                    // XOR clears MODE_LEFT, which is known to be set here; OR then sets
                    // MODE_RIGHT.
                    mode ^= MODE_LEFT;
                    mode |= MODE_RIGHT;
                    setResizeMode( mode );

                    // Swap corners horizontally
                    //
                    newLeft = newRight;
                    // The former anchored right border becomes the new left border, and the object
                    // grows rightwards from it.
                    newRight = newLeft + newSize.getWidth();
                }
                else if ( ( mode & MODE_RIGHT ) != 0 )
                {
                    mode ^= MODE_RIGHT;
                    mode |= MODE_LEFT;
                    setResizeMode( mode );

                    // Swap corners horizontally
                    //
                    newRight = newLeft;
                    newLeft = newRight - newSize.getWidth();
                }
            }
            // A border that did not cross is placed as in the branch below.
            else if ( ( mode & MODE_LEFT ) != 0 )
                newLeft = newRight - newSize.getWidth();
            else if ( ( mode & MODE_RIGHT ) != 0 )
                newRight = newLeft + newSize.getWidth();
            if ( newHeight < 0 )
            {
                if ( ( mode & MODE_TOP ) != 0 )
                {
                    mode ^= MODE_TOP;
                    mode |= MODE_BOTTOM;
                    setResizeMode( mode );

                    // Swap corners vertically
                    //
                    newTop = newBottom;
                    newBottom = newTop - newSize.getHeight();
                }
                else if ( ( mode & MODE_BOTTOM ) != 0 )
                {
                    mode ^= MODE_BOTTOM;
                    mode |= MODE_TOP;
                    setResizeMode( mode );

                    // Swap corners vertically
                    //
                    newBottom = newTop;
                    newTop = newBottom + newSize.getHeight();
                }
            }
            else if ( ( mode & MODE_TOP ) != 0 )
                newTop = newBottom + newSize.getHeight();
            else if ( ( mode & MODE_BOTTOM ) != 0 )
                newBottom = newTop - newSize.getHeight();
        }
        else
        {
            // Place the moving border from the anchored one using the size actually assigned,
            // which adjustSize may have changed from the requested size.
            if ( ( mode & MODE_TOP ) != 0 )
                newTop = newBottom + newSize.getHeight();
            else if ( ( mode & MODE_BOTTOM ) != 0 )
                newBottom = newTop - newSize.getHeight();
            if ( ( mode & MODE_LEFT ) != 0 )
                newLeft = newRight - newSize.getWidth();
            else if ( ( mode & MODE_RIGHT ) != 0 )
                newRight = newLeft + newSize.getWidth();
        }

        // Apply the new bounds to the object.
        //
        assignBounds( adjustBounds( newLeft, newBottom, newRight, newTop, null ) );

        // Update the label bounds of the affected edges and of the node.
        //
        if ( sizedGraphObject instanceof TSDNode )
        {
            TSDNode sn = (TSDNode) sizedGraphObject;

            // Edge labels depend on the node's bounds, so they are recomputed after every drag
            // step, including labels on the collected intergraph edges.
            for ( TSDEdge e : (List<TSDEdge>) getAffectedEdges() )
            {
                e.ltUpdateBoundsOfLabels();
            }

            sn.ltUpdateBoundsOfLabels();
        }
    }

    /**
     * The mouse button has been released at (x,y). Set the new rectangle
     * bounds of the object being changed and finish the resize.
     * @param  x The x coordinate of the new location
     * @param  y The y coordinate of the new location
     * @pre the current state is <code>RESIZING</code>
     */
    public void onDropAt( double x, double y )
    {
        if ( getState() != RESIZING || sizedGraphObject == null )
            return;

        // 1- Move the dragged border to the location of the mouse.
        //
        onDragTo( x, y );

        // 2 - Put the object back to the saved old bounds, then set the
        // new bounds on it.
        //
        assignBounds( adjustBounds( oldLeft, oldBottom, oldRight, oldTop, null ) );
        // Going back to the old bounds first means this single setLocalBounds call covers the
        // whole change since onStart, not just the last drag step.
        setLocalBounds( adjustBounds( newLeft, newBottom, newRight, newTop, null ) );

        // The lists are cleared in place, so any list obtained earlier from the getters is emptied
        // too.
        if ( affectedEdges != null )
            affectedEdges.clear();

        if ( affectedNodeLabels != null )
            affectedNodeLabels.clear();

        // With no object, every later handler returns at once and getOldOriginalSize returns null.
        sizedGraphObject = null;

        setState( DONE );
    }

    /**
     * The resize mode has been canceled, but assume that the current mode
     * has been initialized. Undo any changes made during the dragging,
     * by restoring the saved old rectangle bounds on the object being changed.
     * @pre the current state is <code>RESIZING</code>
     * @post sets current state to <code>ABORTED</code>
     */
    public void onCancel()
    {
        if ( getState() != RESIZING || sizedGraphObject == null )
            return;

        // Restore the object to the saved old bounds.
        //
        assignBounds( adjustBounds( oldLeft, oldBottom, oldRight, oldTop, null ) );

        if ( sizedGraphObject instanceof TSDNode )
        {
            TSDNode sn = (TSDNode) sizedGraphObject;
            // assignBounds has just set the original size from the restored bounds, so the saved
            // original size must be put back after it.
            sn.setLocalOriginalSize( oldOriginalWidth, oldOriginalHeight );

            // Labels of the affected edges, the intergraph ones included, are recomputed for the
            // restored bounds.
            for ( TSDEdge e : (List<TSDEdge>) getAffectedEdges() )
            {
                e.ltUpdateBoundsOfLabels();
            }
            sn.ltUpdateBoundsOfLabels();
        }

        // The object is kept after a cancel; reset moves this state on to DONE.
        setState( ABORTED );
    }

    /**
     * Set the local size of the object being sized. This is not a
     * substitute for a final <code>onDropAt</code> call.
     * @param neww the new width
     * @param newh the new height
     * @pre the control is in the <code>RESIZING</code> state
     * @post sets the new rectangle bounds from the object being resized
     */
    public void setLocalSize( double neww, double newh )
    {
        // Works only during a drag. The old bounds are untouched, so onCancel still restores them.
        if ( getState() != RESIZING || sizedGraphObject == null )
            return;

        // Set the size of the object and take over its resulting bounds.
        sizedGraphObject.setLocalSize( neww, newh );
        // Read the bounds back, because the object decides where its borders land for the given
        // size.
        newLeft = sizedGraphObject.getLocalLeft();
        newTop = sizedGraphObject.getLocalTop();
        newRight = sizedGraphObject.getLocalRight();
        newBottom = sizedGraphObject.getLocalBottom();
    }

    //
    // Private utility methods
    //

    private TSRect adjustBounds( double left, double bottom,
                                double right, double top, TSRect result )
    {
        // Only nodes and labels are adjusted. For any other object, the given result is returned,
        // and every call here passes null.
        if ( sizedGraphObject instanceof TSDNode )
        {
            result = ((TSDNode) sizedGraphObject)
                        .adjustBounds( left, bottom, right, top, result );
        }
        else if ( sizedGraphObject instanceof TSLabel )
        {
            result = ((TSLabel) sizedGraphObject)
                        .adjustBounds( left, bottom, right, top, result );
        }
        return result;
    }

    private TSSize adjustSize( double newWidth, double newHeight,
                                TSSize result )
    {
        if ( sizedGraphObject instanceof TSDNode )
        {
            result = ((TSDNode) sizedGraphObject)
                     .adjustSize( newWidth, newHeight, result );
        }
        else if ( sizedGraphObject instanceof TSLabel )
        {
            result = ((TSLabel) sizedGraphObject)
                        .adjustSize( newWidth, newHeight, result );
        }
        return result;
    }

    private void setLocalBounds( TSRect newBounds )
    {
        sizedGraphObject.setLocalBounds( newBounds.getLeft(),
                                         newBounds.getBottom(),
                                         newBounds.getRight(),
                                         newBounds.getTop() );
    }

    private void assignBounds( TSRect newBounds )
    {
        double left = newBounds.getLeft();
        double bottom = newBounds.getBottom();
        double right = newBounds.getRight();
        double top = newBounds.getTop();

        if ( sizedGraphObject instanceof TSDNode )
        {
            TSDNode n = (TSDNode) sizedGraphObject;
            n.assignBounds( left, bottom, right, top );
            // A node's original size follows the assigned bounds; for example, bounds 0, 0, 20, 10
            // give an original size of 20 by 10.
            n.assignOriginalSize( right - left, top - bottom );
        }
        else if ( sizedGraphObject instanceof TSLabel )
        {
            ((TSLabel)sizedGraphObject).assignBounds( left, bottom, right, top );
        }
    }

    private void assignSize( TSSize size )
    {
        double w = size.getWidth();
        double h = size.getHeight();

        if ( sizedGraphObject instanceof TSDNode )
            ((TSDNode)sizedGraphObject).assignSize( w, h );
        else if ( sizedGraphObject instanceof TSLabel )
            ((TSLabel)sizedGraphObject).assignSize( w, h );
    }

    /**
     * Move an aborted control to the <code>DONE</code> state.
     *
     */
    public void reset()
    {
        // Only change states if current state is ABORTED
        if( getState() == ABORTED )
            setState( DONE );
    }

    //
    // Private methods
    //

    private void setState( int  state )
    {
        this.state = state;
    }

    private void setGrapple( int  grapple )
    {
        setResizeMode( grapple );
    }

    private void setResizeMode( int  mode )
    {
        this.mode = mode;
    }

    /**
     * If this flag is switched on, then the object that is being resized
     * does not get turned inside out.
     */
    public void setPreventResizeInversion( boolean preventInversion )
    {
        // Read by onDragTo; init resets it to false.
        preventResizeInversion = preventInversion;
    }

    public boolean getPreventResizeInversion()
    {
        return preventResizeInversion;
    }



    /**
     * Return the edges affected by resizing a node. This is only set
     * when this is acting as a resize control for a node.
     */
    public List getAffectedEdges()
    {
        // Null until init is given a node. After a drop, the same list is returned empty.
        return affectedEdges;
    }
    
    /**
     * Return the labels of the node being resized. This is only set
     * when this is acting as a resize control for a node.
     */
    public List getAffectedNodeLabels()
    {
        return affectedNodeLabels;
    }

    /**
     * Return the current state of the control, in the form of one of the
     * following codes:  <code>IDLE</code>, <code>RESIZING</code>,
     * <code>DONE</code>, <code>ABORTED</code>.
     * @return An integer representing the current state of the control
     */
    public int getState()
    {
        return state;
    }

    /**
    * Return the bounds of the object being sized, before any size changes
    * are made.
    * @return The old bounds as a rectangle
    */
    public TSConstRect getOldBounds()
    {
        // Meaningful only after onStart. Before that, the fields hold zero or the bounds from the
        // previous resize.
        return new TSConstRect( oldLeft, oldTop, oldRight, oldBottom );
    }

    /**
    * Return the bounds of the object being sized, at the current point in
    * time of the dragging.
    * @return The new bounds as a rectangle
    */
    public TSConstRect getNewBounds()
    {
        return new TSConstRect( newLeft, newTop, newRight, newBottom );
    }

    /**
    * Return the unmodified original size of the object being sized.
    * @return The original size of the node being modified in the current resizing event
    * or <code>null</code> if the object being resized is not a node.
    */
    public TSConstSize getOldOriginalSize()
    {
        // After onDropAt clears the object, this returns null even when a node was resized.
        return (sizedGraphObject instanceof TSDNode) ?
                new TSConstSize( oldOriginalWidth, oldOriginalHeight ) :
                null;
    }
}
