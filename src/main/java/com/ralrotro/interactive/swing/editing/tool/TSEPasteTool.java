package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.canvas.rendering.TSRenderingManager;
import com.ralrotro.canvas.rendering.TSRenderingPreferenceTailor;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEConnectorLabel;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.interactive.TSHitTesting;
import com.ralrotro.interactive.command.editing.TSEPasteCommand;
import com.ralrotro.interactive.editing.control.TSCutCopyPasteControl;
import com.ralrotro.interactive.swing.TSECursorManager;
import com.ralrotro.interactive.swing.TSSwingCanvas;
import com.ralrotro.interactive.swing.tool.TSEWindowInputTool;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.FeatureGate;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Iterator;

/**
 * A tool for pasting a cut or copy action into a graph.
 */
public class TSEPasteTool extends TSEWindowInputTool
{

    /*
     * The last position attributed to the pasted graph
     */

    /**
     * The last position attributed to the pasted graph.
     */
    TSPoint lastPosition;

    /*
     * The object that was clicked at
     */

    /**
     * The object that was clicked at.
     */
    TSGraphObject selectedObject;

    /*
     * A class for loading the clipboard from the clipboard graph manager
     */

    /**
     * A class for loading the clipboard from the clipboard graph manager.
     */
    TSCutCopyPasteControl cutCopyPasteControl;

    /*
     * The services to perform transferring
     */

    /**
     * The services to perform transferring.
     */
    TSServiceInputData serviceInputData;

    /*
     * Whether this tool has been canceled.
     */

    /**
     * Whether this tool has been canceled.
     */
    boolean canceled;


    /**
     * Constructs a tool with default settings.
     */
    public TSEPasteTool()
    {
        // Both cursors use the same image, so the pointer does not change between the idle and the
        // pressed state.
        super();

        FeatureGate.check( FeatureGate.PASTE_TOOL );

        setDefaultCursor( TSECursorManager.getCursor( "Paste.32x32", Cursor.HAND_CURSOR ) );
        setActionCursor( TSECursorManager.getCursor( "Paste.32x32", Cursor.HAND_CURSOR ) );

    }

    /**
     *{@inheritDoc}
     */
    protected void init()
    {
        // The base tool is initialised first; the fields are then reset so that a re-initialised
        // tool starts with no clipboard control and no target.
        super.init();
        cutCopyPasteControl = null;
        selectedObject = null;
        // A fresh point is needed because finalizeTool sets lastPosition to null, and the mouse
        // handlers update it in place with setLocation.
        lastPosition = new TSPoint();
        // Clearing the flag lets presses, drags and painting work again after an earlier cancel.
        canceled = false;
    }

    /*
     * Mouse Actions
     */

    /**
     * {@inheritDoc}
     * <p>
     * <b>Conditions</b>:
     * <ul>
     * <li>The tool has not been canceled.</li>
     * </ul>
     * <p>
     * <b>Events Fired</b>:
     * <ul>
     * <li> fast repaint </li>
     * </ul>
     */
    public void onMousePressed( MouseEvent mouseEvent )
    {
        // Only a left-button press that is not a popup trigger starts a paste. Every other press
        // goes to the base tool.
        if ( ( mouseEvent.getModifiers() & MouseEvent.BUTTON1_MASK ) != 0 &&
            !mouseEvent.isPopupTrigger() )
        {
            // Once the tool is canceled, presses are ignored until init or resetTool clears the
            // flag.
            if ( canceled )
            {
                return;
            }

            // update the last position
            TSConstPoint position =
                    getWorldPoint( mouseEvent );

            // The same point object is updated in place, so a caller holding the result of
            // getLastPosition sees it move.
            lastPosition.setLocation( position );

            // get the cut, copy and paste control
            cutCopyPasteControl =
                    getSwingCanvas().getCutCopyPasteControl();

            // attempt to get the clipboard data
            try
            {
                // serviceInputData is passed as it stands, including null when setServiceInputData
                // was never called.
                cutCopyPasteControl.fetchClipboardGraphManager(
                        serviceInputData );
            }
            catch ( IOException e )
            {
                TSSystem.println(
                        "Can not fetch Clipboard Graph Manager",
                        2 );
                // Marks the tool canceled, so this press, later drags, the release and paint all
                // return early.
                cancelAction();
                return;
            }

            // get the hit testing
            TSHitTesting hitTesting = getHitTesting();

            // The preference is read on every press, so a change to nested graph interaction takes
            // effect on the next click.
            boolean nestedGraphInteractionEnabled =
                    (
                    new TSEditingToolPreferenceTailor(
                        getSwingCanvas()
                        .getPreferenceData()
                ) ).
                    isNestedGraphInteractionEnabled();

            // With nested interaction off, the fallback target is always the top graph. With it
            // on, the fallback is the graph found under the pointer.
            TSEGraph graphObject = getGraph();
            if ( nestedGraphInteractionEnabled )
            {
                graphObject = hitTesting
                        .getGraphAt( position, getGraph() );
            }

            // get the object at the hit point
            selectedObject =
                    hitTesting.getGraphObjectAt(
                            position,
                            getGraph(),
                            nestedGraphInteractionEnabled );

            // When no object is hit, the graph under the pointer becomes the paste target instead
            // of an empty selection.
            if ( selectedObject == null )
            {
                selectedObject = graphObject;
            }

            // fast repaint
            getSwingCanvas().fastRepaint();
        }
        else
        {
            // Other buttons and popup triggers keep the base tool's behaviour.
            super.onMousePressed( mouseEvent );
        }
    }


    /**
     * {@inheritDoc}
     * <p>
     * <b>Conditions</b>:
     * <ul>
     * <li>The tool has not been canceled.</li>
     * </ul>
     * <p>
     * <b>Events Fired</b>:
     * <ul>
     * <li> fast repaint </li>
     * </ul>
     */
    public void onMouseDragged( MouseEvent mouseEvent )
    {
        // Unlike press and release, drags are not filtered by button. Only the canceled flag stops
        // them.
        if ( canceled )
        {
            return;
        }

        // update the last position.
        TSConstPoint position  =
                getWorldPoint( mouseEvent );

        // The stored position is what paint uses, so the preview follows the pointer while
        // dragging.
        lastPosition.setLocation( position );

        // update the visible area
        if ( !updateVisibleArea( position, true ) )
        {
            // repaint
            getSwingCanvas().fastRepaint();
        }
    }


    /**
     * {@inheritDoc}
     * <p>
     * <b>Conditions</b>:
     * <ul>
     * <li>The tool has not been canceled.</li>
     * </ul>
     * <p>
     * <b>Events Fired</b>:
     * <ul>
     * <li> None </li>
     * </ul>
     */
    public void onMouseReleased( MouseEvent mouseEvent )
    {
        // This is the same button filter as onMousePressed, so only a left release that is not a
        // popup trigger commits.
        if ( ( mouseEvent.getModifiers() & MouseEvent.BUTTON1_MASK ) != 0 &&
            !mouseEvent.isPopupTrigger() )
        {
            // A null control means no left press has reached the clipboard fetch since init or
            // finalizeTool, so there is nothing to paste.
            if ( canceled || cutCopyPasteControl == null )
            {
                return;
            }

            // update the last position
            TSConstPoint position =
                    getWorldPoint( mouseEvent );
            // The paste lands where the button is released, not at the last drag position.
            lastPosition.setLocation( position );

            // paste the graph
            commitPasteOperation();

            // switch to default
            getToolManager()
                    .switchTool(
                            getToolManager()
                                    .getDefaultTool() );

            // cancel the action
            cancelAction();
        }
        else
        {
            super.onMouseReleased( mouseEvent );
        }
    }

    /**
     * Kept empty so that plain pointer movement neither moves the preview nor runs the base tool's
     * move handling.
     */
    public void onMouseMoved( MouseEvent event )
    {
    }

    /*
     * Other
     */

    /**
     * {@inheritDoc}
     * <p>
     * <b>Conditions</b>:
     * <ul>
     * <li> The tool has not been canceled. </li>
     * </ul>
     * <p>
     * <b>Events Fired</b>:
     * <ul>
     * <li> redraw </li>
     * </ul>
     */

    public void cancelAction()
    {
        // Repeated cancels are no-ops, so the tool switch and the repaint happen at most once
        // until the flag is cleared.
        if ( canceled )
        {
            return;
        }

        canceled = true;

        // switch to default
        getToolManager()
                .switchTool(
                        getToolManager()
                                .getDefaultTool() );

        // redraw
        getSwingCanvas().repaint();
    }


    /**
     * {@inheritDoc}
     * <p>
     * <b>Changes In Behavior</b>:
     * <ul>
     * <li> resets the <i>canceled</i> variable</li>
     * </ul>
     */
    public void resetTool()
    {
        // Only the canceled flag is cleared here. The clipboard control, target and position keep
        // their values.
        canceled = false;
        super.resetTool();
    }


    /**
     * Commits the paste action to the graph.
     * <p>
     * <b>Conditions</b>:
     * <ul>
     * <li> )CutCopyPasteControl cannot be null.</li>
     * <li> )TargetObject cannot be null.</li>
     * <li> )LastPosition cannot be null.</li>
     * </ul>
     * <p>
     * <b>Events Fired</b>:
     * <ul>
     * <li> the paste command</li>
     * </ul>
     */
    protected void commitPasteOperation()
    {
        // assert that the cutCopyPaste control is not null
        TSSystem.tsAssert(
                cutCopyPasteControl != null );

        // assert that the target is not null
        TSSystem.tsAssert(
                selectedObject != null );

        // assert that lastPosition is not null
        TSSystem.tsAssert(
                lastPosition != null );

        // store the context
        int context = getEventManager()
                .getContext();

        // set the context
        getEventManager()
                .setContext( getEventContext() );

        // get the swing canvas
        TSSwingCanvas swingCanvas = getSwingCanvas();

        // set the wait cursor
        Cursor oldCursor =
                swingCanvas
                .showWaitCursorOnInnerCanvas();

        // send the paste command
        swingCanvas
                .getCommandManager()
                .transmit(
                        new TSEPasteCommand(
                                selectedObject,
                                cutCopyPasteControl,
                                lastPosition,
                                serviceInputData ) );

        // reset the cursor
        swingCanvas
                .setCursorOnInnerCanvas(
                        oldCursor );

        // set the context
        getEventManager()
                .setContext( context );
    }


    /**
     * {@inheritDoc}
     * <p>
     * <b>Conditions</b>:
     * <ul>
     * <li>The tool has not been canceled.</li>
     * <li>)CutCopyPasteControl is not null.</li>
     * </ul>
     */
    public void paint( TSEGraphics graphics )
    {
        // Nothing is drawn until a left press has loaded the clipboard control, or after the tool
        // is canceled.
        if ( canceled || cutCopyPasteControl == null )
        {
            return;
        }

        // build a render preferences instance
        TSRenderingPreferenceTailor renderPref =
                new TSRenderingPreferenceTailor(
                        getSwingCanvas()
                        .getPreferenceData() );

        // get the transformer from the graphics
        TSTransform transf = new TSTransform( 0, 0, 1, 1 );
        // The canvas transform is copied into a separate instance, so the shift below does not
        // alter the transform of the passed-in graphics.
        transf.copy( graphics.getTSTransform() );

        // Targets of any other type keep this default offset, and by the matching chain below they
        // draw nothing. Example: a clipboard centre of (50, 20) and a pointer at (200, 100) shift
        // the world by (-150, -80).
        TSConstPoint offset = new TSPoint();

        // Exactly one flag is set, chosen by the kind of target. The centre is therefore taken
        // over the same kind of content that is drawn below.
        if ( selectedObject instanceof TSEGraph )
        {
            offset =
                    cutCopyPasteControl.
                    getCenterOfClipboardGraph(
                            true, false, false, false );
        }

        else if ( selectedObject instanceof TSEEdge )
        {
            offset =
                    cutCopyPasteControl.
                    getCenterOfClipboardGraph(
                            false, true, false, false );
        }

        else if ( selectedObject instanceof TSENode )
        {
            offset =
                    cutCopyPasteControl.
                    getCenterOfClipboardGraph(
                            false, false, true, false );
        }

        else if ( selectedObject instanceof TSEConnector )
        {
            offset =
                    cutCopyPasteControl.
                    getCenterOfClipboardGraph(
                            false, false, false, true );
        }

        // move it
        transf.moveWorldBy(
                offset.getX() -
                lastPosition.
                getX(),
                offset.getY() -
                lastPosition.
                getY() );

        // get the graphics from the transform
        graphics = graphics.deriveGraphics( transf );
        // build a rendering manager based on these properties
        TSRenderingManager renderingManager =
                getSwingCanvas().
                        newRenderingManager( graphics );

        // draw the selected objects
        if ( selectedObject instanceof TSEGraph )
        {
            // For a graph target, the clipboard graph's own nodes and edges are previewed.
            TSGraph clipboardGraph =
                    ( TSEGraph )
                    cutCopyPasteControl.getClipboardGraph();

            // get the highlighting node
            TSENode demoNode =
                    ( TSENode )
                    cutCopyPasteControl.getDemoNode();

            // iterate
            Iterator iterator =
                    clipboardGraph.nodes().iterator();

            // The demo node is left out, so only the nodes of the pasted graph appear in the
            // preview.
            while ( iterator.hasNext() )
            {
                // get the next object
                TSENode node =
                        ( TSENode ) iterator.next();

                // only the graph is drawn now
                if ( node != demoNode )
                {
                    renderingManager.draw(
                            node, renderPref );
                }
            }

            // get the edge to highlight
            TSEEdge demoEdge =
                    ( TSEEdge )
                    cutCopyPasteControl.getDemoEdge();

            iterator =
                    clipboardGraph.edges().iterator();

            // The demo edge is left out in the same way as the demo node.
            while ( iterator.hasNext() )
            {
                // get the next object
                TSEEdge edge =
                        ( TSEEdge ) iterator.next();

                // only the graph is drawn now
                if ( edge != demoEdge )
                {
                    renderingManager.draw(
                            edge, renderPref );
                }
            }
        }

        else if ( selectedObject instanceof TSEEdge )
        {
            // iterate
            Iterator iterator =
                    ( ( TSEEdge )
                    cutCopyPasteControl.
            getDemoEdge() ).labels().iterator();
            // For edge, node and connector targets, only the labels of the matching demo object
            // are drawn, and without renderPref.
            while ( iterator.hasNext() )
            {
                // get the next label
                TSEEdgeLabel label =
                        ( TSEEdgeLabel ) iterator.next();

                // draw the label
                renderingManager.draw(
                        label );
            }
        }

        else if ( selectedObject instanceof TSENode )
        {
            // iterate
            Iterator iterator =
                    ( ( TSENode )
                    cutCopyPasteControl.
            getDemoNode() ).labels().iterator();
            while ( iterator.hasNext() )
            {
                // get the next label
                TSENodeLabel label =
                        ( TSENodeLabel ) iterator.next();

                // draw the label
                renderingManager.draw(
                        label );
            }
        }

        else if ( selectedObject instanceof TSEConnector )
        {
            // iterate
            Iterator iterator =
                    ( ( TSEConnector )
                    cutCopyPasteControl.
            getDemoConnector() ).labels().iterator();
            while ( iterator.hasNext() )
            {
                // get the next label
                TSEConnectorLabel label =
                        ( TSEConnectorLabel ) iterator.next();

                // draw the label
                renderingManager.draw(
                        label );
            }
        }
    }

    /*
     * Accessors to assist the trigger commands
     */

    /**
     * Returns the control for processing cut, copy and paste actions.
     * <p>
     * <b>Conditions</b>: None.
     *
     * @return The control for processing cut, copy and paste actions.
     */
    public TSCutCopyPasteControl getCutCopyPasteControl()
    {
        return cutCopyPasteControl;
    }

    /**
     * Returns the last point that was hit.
     * <p>
     * <b>Conditions</b>: None.
     *
     * @return The last point that was hit.
     */
    public TSPoint getLastPosition()
    {
        return lastPosition;
    }

    /**
     * Returns the object that was selected by the user to paste the graph into.
     * <p>
     * <b>Conditions</b>: None.
     *
     * @return The object that was selected by the user to paste the graph into.
     */
    public TSGraphObject getTargetObject()
    {
        return selectedObject;
    }

    /**
     * Returns the context used for events fired by this tool.
     * <p>
     * <b>Conditions</b>: None.
     *
     * @return The context used for events fired by this tool.
     */
    public int getEventContext()
    {
        // This fixed value is set on the event manager while commitPasteOperation transmits the
        // paste command. The previous context is restored afterwards.
        return 8;
    }

    /**
     * Returns the service data for the processing of the clipboard graph.
     * <p>
     * <b>Conditions</b>: None.
     *
     * @return The service data for the processing of the clipboard graph.
     */
    public TSServiceInputData getServiceInputData()
    {
        return serviceInputData;
    }

    /**
     * Sets the service data for the processing of the clipboard graph.
     * <p>
     * <b>Conditions</b>: None.
     *
     * @param serviceInputData The service data for the processing of the
     * clipboard graph.
     */
    public void setServiceInputData(
            TSServiceInputData serviceInputData )
    {
        // The stored value is used by the next press's clipboard fetch and by the paste command.
        this.serviceInputData = serviceInputData;
    }

    /**
     * {@inheritDoc}
     * <p>
     * <b>Changes in behavior</b>:
     * <ul>
     * <li> the finalization of the parent</li>
     * <li>  the <code>CutCopyPasteControl</code></li>
     * <li>  the last position</li>
     * <li> the target object</li>
     * <li>  the service input data</li>
     * </ul>
     */
    public void finalizeTool()
    {
        // finalize the parent
        super.finalizeTool();

        // null the cutCopyPaste control
        cutCopyPasteControl = null;

        // null the last position
        lastPosition = null;

        // null the target object
        selectedObject = null;

        // nullify the service input data
        serviceInputData = null;
    }
}
