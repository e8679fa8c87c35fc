package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.drawing.EdgeClippingState;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSEObject;
import com.ralrotro.graphicaldrawing.TSEPNode;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.interactive.TSHitTesting;
import com.ralrotro.interactive.command.editing.TSEReconnectEdgeCommand;
import com.ralrotro.interactive.swing.TSECursorManager;
import com.ralrotro.interactive.swing.tool.TSChildTool;
import com.ralrotro.interactive.swing.tool.TSEWindowTool;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.FeatureGate;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

/**
 * This tool allows re-connecting an edge to a new source or target node on a canvas.
 */
public class TSEReconnectEdgeTool extends TSEBuildEdgeTool
        implements TSChildTool
{

    /*
     * The old edge
     */

    /**
     * Instance of the <code>TSEEdge</code>looked up when the tool is activated.
     */
    TSEEdge edge;

    /*
     * The old edge location info
     */

    /**
     * Instance of the graph from where the edge is removed when re-connecting.
     */
    TSEGraph oldGraph;

    /**
     * Instance of the <code>TSENode</code> that is disconnected from the edge
     * to be reconnected.
     */
    TSENode oldNode;

    /**
     * Instance of the old <code>TSEConnector</code> which is disconnected from
     * the edge to be reconnected.
     */
    TSEConnector oldConnector;


    /**
     * Instance of the new <code>TSENode</code> to which the edge is connected.
     */
    TSENode newNode;

    /**
     * Instance of a <code>Vector</code> set with the old point list.
     */
    Vector oldPointList;

    /**
     * Indicates whether the source end of the edge is being reconnected.
     */
    boolean reconnectingSource = false;

    /**
     * Instance of a TSWindowTool.
     */
    TSEWindowTool parentTool = null;

    /**
     * Constructs a default instance.
     */
    public TSEReconnectEdgeTool()
    {
        super();

        FeatureGate.check( FeatureGate.RECONNECT_EDGE_TOOL );
    }

    /**
     * Activates this tool and performs tests to ensure the tool is valid.
     */
    protected void activate()
    {
        // check the parent
        TSSystem.tsAssert(
                getParentTool() != null,
                "The parent tool cannot be null." );

        // activate the parent
        super.activate();
    }

    /**
     * Returns the parent tool of this tool.
     *
     * @return The TSEWindowTool that owns this tool.
     */
    public TSEWindowTool getParentTool()
    {
        return parentTool;
    }

    /**
     * Sets the indicated instance of <code>TSEWindowTool</code> as parent
     * tool of this tool.
     *
     * @param parentTool the instance of <code>TSEWindowTool</code> to be
     * set as parent of this tool.
     */
    public void setParentTool( TSEWindowTool parentTool )
    {
        // finalizeTool sets this back to null, so it must be set again before each activation
        // because activate asserts that it is not null.
        this.parentTool = parentTool;
    }

    /**
     * {@inheritDoc}
     * Reconnecting is canceled on a right click or a popup trigger.
     */
    public void onMousePressed( MouseEvent mouseEvent )
    {
        // After cancelling, the press is still forwarded, so the base tool also handles it.
        if ( ( mouseEvent.getModifiers() & MouseEvent.BUTTON3_MASK ) != 0 ||
                mouseEvent.isPopupTrigger() )
        {
            cancelAction();
        }
        super.onMousePressed( mouseEvent );
    }

    /**
     * {@inheritDoc}
     * <p>This method overrides the <code>TSEBuildTool.onMouseMoved</code>
     * so we make sure the tool is STILL around the source node.
     */
    public void onMouseMoved( MouseEvent mouseEvent )
    {
        // While no edge is being reconnected, the tool stays alive only while the pointer is near
        // an end of an edge.
        if ( !isReconnecting() )
        {
            // retrieve the current point
            TSConstPoint currPoint =
                getNonalignedWorldPoint( mouseEvent );

            // get the hit testing
            TSHitTesting hitTesting = getHitTesting();

            boolean nestedGraphInteractionEnabled =
                    (
                            new TSEditingToolPreferenceTailor
                                    (
                                            getSwingCanvas().
                                                    getPreferenceData() )
                    ).
                            isNestedGraphInteractionEnabled();

            // get the edge object
            TSEObject edge =
                    hitTesting.getGraphObjectAt(
                            currPoint, getGraph(),
                            nestedGraphInteractionEnabled );

            // finalize the tool unless the pointer is near an edge end point
            if ( !( edge instanceof TSEEdge ) )
            {
                // The pointer has left every edge, so the tool ends itself.
                finalizeTool();
            }
            else if ( distanceFromEndPoint( ( TSEEdge ) edge,
                    currPoint ) > getMaxDistanceFromNode() )
            {
                // Besides measuring, distanceFromEndPoint sets reconnectingSource to whichever end
                // is nearer.
                finalizeTool();
            }
        }
        else
        {
            // During reconnection the base tool tracks the pointer.
            super.onMouseMoved( mouseEvent );
        }
    }


    /**
     * {@inheritDoc}
     * This implementation paints a reconnecting edge.
     */
    public void paint( TSEGraphics graphics )
    {
        // Nothing is painted unless an edge is being reconnected.
        if ( isReconnecting() )
        {
            // keep the data temporarily
            TSEConnector savedSourceConnector =
                    sourceConnector;
            TSEConnector savedTargetConnector =
                    targetConnector;
            TSENode savedSourceNode =
                    sourceNode;
            TSENode savedTargetNode =
                    targetNode;
            TSConstPoint savedSourcePoint =
                    sourcePoint;
            TSConstPoint savedLastPoint =
                    lastPoint;

            // set the data to be drawn out reversed.
            if ( reconnectingSource )
            {
                // When the source end moves, the band is drawn reversed, from the pointer to the
                // fixed target end.
                sourceConnector = null;
                sourceNode = null;
                targetNode =
                        ( TSENode ) edge
                                .getTargetNode();
                targetConnector =
                        ( TSEConnector ) edge
                                .getTargetConnector();
                sourcePoint = lastPoint;

                // With no connector, the fixed end is the target node's centre. Otherwise it is
                // the edge's own target point.
                if ( targetConnector == null )
                {
                    lastPoint =
                            targetNode
                                    .getCenter();
                }
                else
                {
                    lastPoint =
                            edge
                                    .getTargetPoint();
                }
            }

            // paint the edge
            super.paint( graphics );

            // set the data back
            sourceNode = savedSourceNode;
            // The saved build state is restored so that painting leaves the tool's hit and build
            // data unchanged.
            targetNode = savedTargetNode;
            sourceConnector = savedSourceConnector;
            targetConnector = savedTargetConnector;
            sourcePoint = savedSourcePoint;
            lastPoint = savedLastPoint;
        }
    }

    /**
     * {@inheritDoc}
     * This implementation overrides the <code>TSEBuildTool.possibleSourceAt</code>
     * to ensure the source node is the one we are reconnecting.
     */
    public boolean possibleSourceAt(
            TSConstPoint currPoint )
    {
        // During reconnection the edge found earlier is kept, and the method answers true while it
        // is set.
        if ( !isReconnecting() )
        {
            // get the hit testing
            TSHitTesting hitTesting = getHitTesting();

            boolean nestedGraphInteractionEnabled =
                    (
                            new TSEditingToolPreferenceTailor
                                    (
                                            getSwingCanvas().
                                                    getPreferenceData() )
                    ).
                            isNestedGraphInteractionEnabled();

            // get the edge at this point
            edge =
                    hitTesting.getEdgeAt(
                            currPoint, getGraph(),
                            nestedGraphInteractionEnabled );

            // now check for distance from the node
            if ( edge != null )
            {
                // check then if this is a meta edge.
                if ( edge.isMetaEdge() )
                {
                    // Meta edges are never offered for reconnection.
                    edge = null;
                }
                else
                {
                    // The distance is not used here. The call is made only for its effect on
                    // reconnectingSource.
                    distanceFromEndPoint( edge, currPoint );
                }

                // set the original source data
                if ( edge != null )
                {
                    // The source handed to the build logic is the end that stays fixed: the edge's
                    // target when the source end moves, its source otherwise.
                    if ( isReconnectingSource() )
                    {
                        sourceNode =
                                ( TSENode ) edge
                                        .getTargetNode();
                        sourceConnector =
                                ( TSEConnector ) edge
                                        .getTargetConnector();
                    }
                    else
                    {
                        sourceNode =
                                ( TSENode ) edge
                                        .getSourceNode();
                        sourceConnector =
                                ( TSEConnector ) edge
                                        .getSourceConnector();
                    }
                }
            }
        }

        return edge != null;
    }

    /**
     * {@inheritDoc}
     * This implementation overrides the <code>TSEBuildEdgeTool.possibleTargetAt</code>
     * to ensure the target connector is the only one we consider setting.
     */
    public boolean possibleTargetAt(
            TSConstPoint currPoint )
    {
        // check the edge.
        boolean possibleTarget =
                super.possibleTargetAt( currPoint );

        // record the target connector and node.
        if ( possibleTarget )
        {
            // get the hit testing instance
            TSHitTesting hitTesting = getHitTesting();

            boolean nestedGraphInteractionEnabled =
                    (
                            new TSEditingToolPreferenceTailor
                                    (
                                            getSwingCanvas().
                                                    getPreferenceData() )
                    ).
                            isNestedGraphInteractionEnabled();

            // The connector is null when the pointer is over a node but not over one of its
            // connectors.
            targetConnector =
                    hitTesting.getConnectorAt(
                            currPoint, getGraph(),
                            nestedGraphInteractionEnabled );
            // targetNode has just been set by the base possibleTargetAt. newNode keeps it for the
            // command and for getNewNode.
            newNode = ( TSENode ) targetNode;
        }
        return possibleTarget;
    }

    /**
     * {@inheritDoc}
     * Initializes reconnecting the edge.
     */
    protected void initBuildEdge()
    {
        // set some graph properties for the drawing and compute arrow size.
        setEdgeUI( edge.getEdgeUI() );
        edge.setSelected( true );
        // Anti-aliasing for the rubber band follows the edge's own UI setting.
        if ( getEdgeUI().isAntiAliasingEnabled() )
        {
            useAntiAliasing = true;
        }
        else
        {
            useAntiAliasing = false;
        }
        // The larger arrow dimension is used. For example, height 8 and width 6 give an arrow size
        // of 8.
        arrowSize =
                Math.max(
                        getEdgeUI().getArrowHeight(),
                        getEdgeUI().getArrowWidth() );

        // retrieve the old/new bend point pointLists.
        pointList =
                new Vector();
        // Two separate vectors are filled with the same centres. Bend points added later change
        // only pointList, so connectEdge can compare it with the original path.
        oldPointList =
                new Vector();
        for ( Iterator index =
                edge.pathNodes().iterator(); index.hasNext(); )
        {
            TSGNode currNode =
                    ( TSGNode ) ( TSEPNode ) index.next();
            oldPointList.add(
                    currNode.getCenter() );
            pointList.add(
                    currNode.getCenter() );
        }

        // store the old data information such that if we need to abort it,
        // we can easily revert.
        oldGraph = ( TSEGraph ) edge
                .getOwnerGraph();
        // oldNode and oldConnector belong to the end being moved. The clipping state is copied
        // from the end that stays fixed.
        if ( isReconnectingSource() )
        {
            oldNode =
                    ( TSENode ) edge
                            .getSourceNode();
            oldConnector =
                    ( TSEConnector ) edge
                            .getSourceConnector();
            targetClipping =
                    new EdgeClippingState(
                            edge
                                    .getTargetClipping() );
        }
        else
        {
            oldNode =
                    ( TSENode ) edge
                            .getTargetNode();
            oldConnector =
                    ( TSEConnector ) edge
                            .getTargetConnector();
            sourceClipping =
                    new EdgeClippingState(
                            edge
                                    .getSourceClipping() );
            // The fixed start point is the source node's centre when there is no source connector,
            // otherwise the source clipping point.
            if ( edge.getSourceConnector() == null )
            {
                sourcePoint =
                        ( ( TSENode ) edge
                                .getSourceNode() ).getCenter();

            }
            else
            {
                sourcePoint =
                        edge
                                .getSourceClippingPoint();
            }
        }

        // mark the dirty regions for edges.
        addDirtyRegion( oldNode );
        // These dirty regions are marked before removal, so the edge's old area is redrawn.
        addDirtyRegion( edge );

        // tempoarirly store the status of firing of events
        boolean fireEvents = getEventManager()
                .isFiringEvents();

        // remove the edges from their old locations
        getEventManager()
                .setFireEvents( false );
        // The edge is removed with events off, so this temporary removal fires nothing. The firing
        // state is then restored to its earlier value rather than forced on.
        oldGraph.remove( edge );
        getSwingCanvas()
                        .getGraphManager().getEventManager()
                .setFireEvents( fireEvents );

        // update the graph bounds and mark the edge region dirty
        oldGraph
                .updateBounds();
        // The region is marked again after removal and the bounds update, so that area is also
        // redrawn.
        addDirtyRegion( edge );

        // repaint the canvas
        getSwingCanvas().drawGraph();
        getSwingCanvas().fastRepaint();
    }

    /**
     * {@inheritDoc}
     */
    public void addBendPoint( TSConstPoint currPoint )
    {
        if ( currPoint == null )
        {
            throw new IllegalArgumentException(
                    "null point" );
        }

        // When the source end moves, the path grows from the fixed target side, so new points are
        // prepended to keep pointList ordered from source to target. Example: [a, b] plus c gives
        // [c, a, b].
        if ( isReconnectingSource() )
        {
            pointList.add(
                    0, currPoint );
        }
        else
        {
            pointList.add(
                    currPoint );
        }
    }

    /**
     * {@inheritDoc}
     * Transmits the reconnection command if the edge changed, restores the
     * edge into its old graph if it is not owned, and finalizes this tool.
     *
     * @return the edge field after it has been cleared, which is
     * <code>null</code>.
     */
    public TSEEdge connectEdge()
    {
        // record the current context and set the tool's event context
        int context =
                getEventManager()
                        .getContext();
        getEventManager()
                .setContext( getEventContext() );

        // create a reconnection command
        boolean reconnected = true;
        // No command is sent when the path, the node and the connector are all unchanged. The edge
        // simply stays selected.
        if ( pointList.equals( oldPointList ) )
            if ( newNode == oldNode )
                if ( targetConnector == oldConnector )
                {
                    reconnected = false;
                    edge.setSelected( true );
                }

        // If the command did not leave the edge owned by a graph, it is put back into oldGraph
        // with events off, so the edge is never left detached.
        if ( reconnected )
        {
            TSEReconnectEdgeCommand command =
                    new TSEReconnectEdgeCommand(
                            edge, newNode, targetConnector,
                            isReconnectingSource(), pointList,
                            oldPointList );

            // transmit it
            getSwingCanvas()
                    .getCommandManager().transmit( command );
        }

        // reconnect the edge
        if ( !edge.isOwned() )
        {
            // tempoarirly store the status of firing of events
            boolean fireEvents = getEventManager()
                    .isFiringEvents();

            getEventManager()
                    .setFireEvents( false );
            oldGraph.insert(
                    edge );
            getEventManager()
                    .setFireEvents( fireEvents );

            // repaint
            getSwingCanvas().drawGraph();
            getSwingCanvas().fastRepaint();
        }

        // set the event context back
        getEventManager()
                .setContext( context );

        // nullify pertinent variables
        pointList = null;
        sourceNode = null;
        sourceConnector = null;
        sourceClipping = null;
        targetClipping = null;
        targetNode = null;
        targetConnector = null;
        edge = null;
        oldPointList = null;
        oldNode = null;
        oldConnector = null;
        newNode = null;

        // finalize
        finalizeTool();

        return edge;
    }

    /**
     * {@inheritDoc}
     */
    public double distanceFromEndPoint(
            TSEEdge edge,
            TSConstPoint currPoint )
    {
        // error check.
        if ( edge == null || currPoint == null )
        {
            // Both arguments are required. A null point or edge is rejected, not treated as far
            // away.
            throw new IllegalArgumentException(
                    "null edge or currPoint" );
        }

        // Straight-line distances are measured to both clipping points. Example: with the target
        // at (0, 0), the source at (10, 0) and the pointer at (3, 4), targDist is 5 and sourceDist
        // is about 8.06.
        double endX =
                edge
                        .getTargetClippingPoint()
                        .getX();
        double endY =
                edge
                        .getTargetClippingPoint()
                        .getY();
        double targDist = Math.sqrt(
                ( ( endX - currPoint.getX() ) *
                        ( endX - currPoint.getX() ) ) +
                        ( ( endY - currPoint.getY() ) *
                                ( endY - currPoint.getY() ) ) );

        endX =
                edge
                        .getSourceClippingPoint()
                        .getX();
        endY =
                edge
                        .getSourceClippingPoint()
                        .getY();
        double sourceDist = Math.sqrt(
                ( ( endX - currPoint.getX() ) *
                        ( endX - currPoint.getX() ) ) +
                        ( ( endY - currPoint.getY() ) *
                                ( endY - currPoint.getY() ) ) );

        // On a tie the source end is chosen. The nearer end also decides which end the tool will
        // move.
        if ( targDist < sourceDist )
        {
            reconnectingSource =
                    false;
            return targDist;
        }
        else
        {
            reconnectingSource =
                    true;
            return sourceDist;
        }
    }

    /**
     * Sets the sensitivity for the cursor being away from the reconnecting
     * end point. Once a cursor moves over an endpoint this far away, it is
     * considered to be disconnected from the endpoint.
     *
     * @param maxDistanceFromNode the maximum distance from a node that
     * the reconnection is permitted.
     */
    protected void setMaxDistanceFromNode(
            double maxDistanceFromNode )
    {
        TSSystem.tsAssert(
                getSwingCanvas() != null,
                "The Swing canvas is null." );
        TSSystem.tsAssert(
                getSwingCanvas()
                        .getPreferenceData() != null,
                "The preference data of " +
                        "the Swing canvas is null." );
        // Written as a negated comparison so that zero, negative values and NaN are all rejected.
        if ( !( maxDistanceFromNode > 0 ) )
        {
            throw new IllegalArgumentException(
                    "maxDistanceFromNode <= 0" );
        }
        else
        {
            TSEditingToolPreferenceTailor tailor =
                    new TSEditingToolPreferenceTailor(
                            getSwingCanvas()
                                    .getPreferenceData() );
            // The value is stored in the canvas preference data, so every reader of that
            // preference sees the new sensitivity.
            tailor.setReconnectEdgeSensitivity( maxDistanceFromNode );
        }
    }

    /**
     * {@inheritDoc}
     * Sets the proper cursor to be displayed by this tool.
     */
    public void setCursors()
    {
        // The same cursor is used for the idle and the action state.
        setDefaultCursor( TSECursorManager.getCursor(
                "ReconnectEdge.32x32", Cursor.CROSSHAIR_CURSOR ) );

        setActionCursor( TSECursorManager.getCursor(
                "ReconnectEdge.32x32", Cursor.CROSSHAIR_CURSOR ) );
    }

    /**
     * Cancels the current action. When reconnecting is canceled, the
     * edge is re-inserted into its original graph.
     */
    public void cancelAction()
    {
        // The edge is re-inserted with events off, and the earlier firing state is restored
        // afterwards. Only a reconnection in progress has removed it from its graph.
        if ( edge != null && isReconnecting() )
        {
            // tempoarirly store the status of firing of events
            boolean fireEvents = getEventManager()
                    .isFiringEvents();

            // re-insert the edge and redraw
            getEventManager()
                    .setFireEvents( false );
            oldGraph.insert(
                    edge );
            getEventManager()
                    .setFireEvents( fireEvents );
            getSwingCanvas().drawGraph();
        }

        // nullify variables
        targetNode = null;
        // The reconnection fields are cleared before the base cancel runs.
        targetConnector = null;
        edge = null;
        oldPointList = null;
        oldNode = null;
        oldConnector = null;
        newNode = null;

        // cancel the action
        super.cancelAction();

        // finalize the tool
        finalizeTool();
    }


    /**
     * Returns the boolean value indicating whether this tool is reconnecting
     * any edge or not.
     *
     * @return <code>true</code> if this tool is reconnecting any edge,
     * <code>false</code> if it is not reconnecting any edge.
     */
    public boolean isReconnecting()
    {
        // Reconnecting is the base tool's edge-building state under another name.
        return isBuildingEdge();
    }

    /**
     * Getter method for the edge being reconnected.
     *
     * @return The edge being reconnected, <code>null</code> if the action
     * has been canceled.
     */
    public TSEEdge getEdge()
    {
        return edge;
    }

    /**
     * Getter method for the old (original) graph where the edge was connected.
     *
     * @return the original edge's graph.
     */
    public TSEGraph getOldGraph()
    {
        return oldGraph;
    }

    /**
     * Getter method for the old (original) source/target node the edge is
     * connected to.
     *
     * @return the original node the edge is connected to.
     */
    public TSENode getOldNode()
    {
        return oldNode;
    }

    /**
     * Getter method for the old (original) source/target connector
     * the edge is connected to.
     *
     * @return the original connector the edge is connected to.
     */
    public TSEConnector getOldConnector()
    {
        return oldConnector;
    }

    /**
     * Getter method for the new source/target node the edge is connected to
     * once this tool is finished.
     *
     * @return the new node the edge is connected to.
     */
    public TSENode getNewNode()
    {
        return newNode;
    }

    /**
     * Getter method for the new source/target connector the edge is connected
     * to once this tool is finished.
     *
     * @return the new connector the edge is connected to.
     */
    public TSEConnector getNewConnector()
    {
        // The new connector is the targetConnector field recorded by possibleTargetAt.
        return targetConnector;
    }

    /**
     * Getter method for the sensitivity of the cursor being away from the
     * reconnecting end point.  Once a cursor moves over an endpoint this far
     * away, it is considered to not be connected to that endpoint.
     *
     * @return The maximum distance from a node that the reconnection is
     * permitted.
     */
    protected double getMaxDistanceFromNode()
    {
        TSSystem.tsAssert(
                getSwingCanvas() != null,
                "The Swing canvas is null." );
        TSSystem.tsAssert(
                getSwingCanvas()
                        .getPreferenceData() != null,
                "The preference data of " +
                        "the Swing canvas is null." );
        TSEditingToolPreferenceTailor rnEdgePref =
                new TSEditingToolPreferenceTailor(
                        getSwingCanvas()
                                .getPreferenceData() );
        // The preference is read on every call, so a change made through setMaxDistanceFromNode
        // applies at once.
        return rnEdgePref.getReconnectEdgeSensitivity();
    }

    /**
     * Determine if the target is at the source or target of the edge.
     *
     * @return A boolean value indicating whether the source of the edge is
     * reconnecting in any way.
     */
    public boolean isReconnectingSource()
    {
        // This is only meaningful after distanceFromEndPoint has run for the current edge.
        return reconnectingSource;
    }

    /*
     * Other
     */

    /**
     * Returns the context to be used for events fired by this tool.
     *
     * @return the context.
     */
    public int getEventContext()
    {
        // This fixed value is set on the event manager while connectEdge runs, and the previous
        // context is restored afterwards.
        return 7;
    }

    /**
     * {@inheritDoc}
     */
    public void finalizeTool()
    {
        // finalize the base class
        super.finalizeTool();

        edge = null;
        oldNode = null;
        oldGraph = null;
        newNode = null;
        oldConnector = null;
        oldPointList = null;
        // Clearing the parent means setParentTool must be called again before the next activation.
        parentTool = null;
        timer = null;
    }
}
