package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.canvas.rendering.TSRenderingPreferenceTailor;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSEObjectUI;
import com.ralrotro.graphicaldrawing.TSEPNode;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.graphicaldrawing.ui.TSECurvedEdgeUI;
import com.ralrotro.interactive.TSHitTesting;
import com.ralrotro.interactive.command.editing.TSEAddPNodeCommand;
import com.ralrotro.interactive.swing.TSECursorManager;
import com.ralrotro.interactive.swing.tool.TSChildTool;
import com.ralrotro.interactive.swing.tool.TSEWindowInputTool;
import com.ralrotro.interactive.swing.tool.TSEWindowTool;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.FeatureGate;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * This class presents a tool to create interactively path nodes on an edge
 * at the hit point and allows you to drag the path node.
 * <p>
 * The tool always makes a copy of the current path node user interface that
 * you set in the tool manager.
 * <p>
 * Subclasses of this class will have access to:
 * <ul>
 *   <li>The associated <code>TSEEdge</code> (accessor methods provided).</li>
 *   <li>The currently approximated <code>TSEPNode</code> (accessor methods
 *       provided).</li>
 * </ul>
 * <p>
 * When the tool is finished without being cancelled, the path node is
 * created by a <code>TSEAddPNodeCommand</code> transmitted to the command
 * manager. If the tool was instead cancelled, the virtual path node is
 * discarded.
 * @see TSEWindowTool
 * @see TSEAddPNodeCommand
 */
public class TSECreatePNodeTool extends TSEWindowInputTool implements
        TSChildTool
{

    /**
     * Instance of the graph
     * to which the tool currently
     * belongs.
     */
    TSEGraph selectedGraph;

    /**
     * Path node that is currently approximated on the edge
     * being bent.
     */
    TSEPNode virtualBend;

    /**
     * Edge to which this tool currently belongs.
     */
    TSEEdge edge;

    /**
     * Path segment of an <code>TSPEdge</code>
     * where this tool is currently pointing.
     */
    TSPEdge pathSegment;

    /**
     * The start point for creating the path node.
     */
    TSConstPoint startPoint;

    /**
     * The parent tool which has invoked this tool.
     */
    TSEWindowTool parentTool = null;

    /**
     * The constructor.
     */
    public TSECreatePNodeTool()
    {
        FeatureGate.enable(FeatureGate.CREATE_PNODE_TOOL);

        setDefaultCursor(TSECursorManager.
            getCursor("OnEdge.32x32", Cursor.CROSSHAIR_CURSOR));
        setActionCursor(TSECursorManager.
            getCursor("OnEdge.32x32", Cursor.CROSSHAIR_CURSOR));
    }// TSECreatePNodeTool().


    /**
     * Returns the start point for creating the path node.
     * 
     * @return TSConstPoint
     * @see #setStartPoint(TSConstPoint)
     */
    public TSConstPoint getStartPoint() {
        return startPoint;
    }//getStartPoint().
    

    /**
     * Sets the start point for creating the path node.
     * 
     * @param point The start point.
     * @see #getStartPoint()
     */
    public void setStartPoint(TSConstPoint point) {
        startPoint = point;
    }//setStartPoint().
    
    
    /**
     * Checks that the parent tool and the start point are set, then
     * activates the tool.
     * @see TSEWindowTool#activate()
     */
    protected void activate() {
        // init reads the start point for hit-testing, so both values must be set before
        // activation.
        TSSystem.tsAssert(getParentTool() != null, 
            "The parent tool cannot be null.");
        TSSystem.tsAssert(getStartPoint() != null, 
            "The start point cannot be null.");
        
        super.activate();
    }//activate().
    

    /**
     * Initializes this tool.
     * The tool will hit-test the edge and the path segment at the
     * start point and then attach a virtual path node with a copy
     * of the current path node user interface to that path segment.
     * @see #activate
     */
    protected void init()
    {
        super.init();

        selectedGraph = getSwingCanvas().getGraph();

        TSHitTesting hit = getHitTesting();

        boolean descendInNestedGraphs =
            (new TSEditingToolPreferenceTailor(
            getSwingCanvas().getPreferenceData())).
            isNestedGraphInteractionEnabled();
        
        // Identify the edge that this tool belongs to.
        edge = 
            hit.getEdgeAt(startPoint, 
                selectedGraph, descendInNestedGraphs);

        // The edge may sit in a nested graph, so from here on selectedGraph is the graph owning
        // the edge's coordinates, not the canvas graph used for the hit test above.
        selectedGraph = (TSEGraph) edge.getTransformGraph();

        // A curved edge is hit-tested by its closest path segment rather than an exact hit, since
        // the drawn curve need not lie on the straight segments.
        if ((edge.getEdgeUI() instanceof TSECurvedEdgeUI)) {
            pathSegment = hit.getClosestPathEdge(startPoint, edge);            
        } else {
            pathSegment = hit.getPathEdgeAt(startPoint,
                selectedGraph, descendInNestedGraphs);
        }// else.
        
        // Nothing to bend at the start point: the tool ends at once, leaving virtualBend null.
        if(pathSegment == null) {
            finalizeTool();
            return;
        }//if.
        
        // Events are muted while the temporary path node is added, so listeners never see it. The
        // previous firing state is restored rather than forced on, which keeps an outer
        // suppression intact.
        boolean fire =  getEventManager().isFiringEvents();
        getEventManager().setFireEvents(false);
        
        virtualBend = (TSEPNode)edge.addPathNode(pathSegment, startPoint);
        // The UI is cloned so the virtual node does not share the tool manager's current path node
        // UI instance.
        virtualBend.setUI((TSEObjectUI) getToolManager().getCurrentPathNodeUI().clone());

        // Select the path node for opaque drawing and for erasing.
        virtualBend.setSelected(true);

        getEventManager().setFireEvents(fire);        

        // The edge is hidden so the canvas does not draw it while this tool paints it during the
        // drag. The edge and its labels are invalidated so their old image is erased.
        edge.setVisible(false);
        getSwingCanvas().addInvalidRegion(edge);
        getSwingCanvas().
            addInvalidRegion(edge.labels());
        getSwingCanvas().
            updateInvalidRegion(true);
    }// init().

    
    /**
     * Getter for the parent tool.
     * 
     * @return TSEWindowTool
     */
    public TSEWindowTool getParentTool() {
        return parentTool;
    }//getParentTool().
    
    
    /**
     * Setter for the parent tool.
     * 
     * @param parentTool The parent tool.
     */
    public void setParentTool(TSEWindowTool parentTool) {
        this.parentTool = parentTool;
    }//setParentTool().


    /**
     * When the left mouse button is released, the virtual path node is
     * discarded, a path node is created at the mouse position and this
     * tool is finalized.
     * @see TSEWindowTool#onMouseReleased(MouseEvent)
     * @see TSEWindowTool#onMouseDragged(MouseEvent)
     */
    public void onMouseReleased(MouseEvent e)
    {
        if (((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
            && (!e.isPopupTrigger()))
        {
            // The path segment must still belong to the edge, because createPathNode selects its
            // owner and hands the segment to the command.
            TSSystem.tsAssert(pathSegment.isOwned());
            TSSystem.tsAssert(
                pathSegment.getOwner() == edge);

            // Visibility is restored before the temporary node is discarded, so the real edge is
            // drawn again once the command has run.
            edge.setVisible(true);

            boolean fire = getEventManager().isFiringEvents();
            getEventManager().setFireEvents(false);
            edge.discard(virtualBend);
            getEventManager().setFireEvents(fire);
            // Cleared so a later cancelAction or finalizeTool does not discard the same node
            // twice.
            virtualBend = null;

            // Create the path node.
            createPathNode(getWorldPoint(e));

            // Finalize the tool.
            finalizeTool();

        }// if.
        else
        {
            super.onMouseReleased(e);
        }// else.

    }// onMouseReleased().


    /**
     * Repositions the path node at the mouse pointer.
     * @see TSEWindowTool#onMouseDragged(MouseEvent)
     */
    public void onMouseDragged(MouseEvent e)
    {
        TSConstPoint cursorPos = getWorldPoint(e);

        // The dirty region is added both before and after the move, so the node's old and new
        // positions are both repainted.
        updateDirtyRegion();

        boolean fireState = 
            getEventManager().isFiringEvents();
        getEventManager().setFireEvents(false);        
        
            // The cursor point is in main display coordinates. The inverse expanded transform maps
            // it into the local coordinates of the graph owning the node, as assignCenter expects.
            TSPoint point = new TSPoint(cursorPos);
            ((TSEGraph) virtualBend.getTransformGraph()).
                inverseExpandedTransformPoint(point);
            virtualBend.assignCenter(point.getX(), point.getY());

        getEventManager().setFireEvents(fireState);
        
        updateDirtyRegion();

        // The dirty region is painted here only when updateVisibleArea returned false.
        if (!updateVisibleArea(cursorPos, true))
            paintDirtyRegion(true);

    }// onMouseDragged().


    /**
     * Updates the dirty region so that it will include the associated edge
     * and its labels.
     */
    void updateDirtyRegion()
    {
        // The invalid region is computed with the local-to-main transform, because the edge may
        // belong to a nested graph.
        addDirtyRegion(
            edge.getUI().getInvalidRegion(
                getSwingCanvas().getTransform(), 
                selectedGraph.
                getLocalToMainDisplayGraphTransform()));
        addDirtyRegion(edge.labels() );
    }


    /**
     * Paints the edge with the current path node user interface, if the edge is
     * currently being approximated.
     * @see TSEWindowTool#paint(TSEGraphics)
     */
    public void paint(TSEGraphics g)
    {
        // selectedGraph is null before init and after finalizeTool, so nothing is drawn then.
        if (selectedGraph == null)
            return;
        
        // The transforms are composed so that the edge's local coordinates are drawn at their main
        // display positions.
        g = g.deriveGraphics(
            TSTransform.compose(g.getTSTransform(),
            selectedGraph.
                getLocalToMainDisplayGraphTransform()));
        
        TSRenderingPreferenceTailor prefTailor = 
            new TSRenderingPreferenceTailor(
            getSwingCanvas().getPreferenceData());
        TSEditingToolPreferenceTailor toolPrefs = 
            new TSEditingToolPreferenceTailor(
            getSwingCanvas().getPreferenceData());
        
        // Opaque movement draws the full edge, bends and labels; otherwise only outlines are
        // drawn.
        if (prefTailor.isOpaqueMovement())
        {
            edge.getUI().drawSelected(g);
            edge.getEdgeUI().drawAllBends(g);
            for (TSEEdgeLabel el: (List<TSEEdgeLabel>) (List) edge.labels()) {
                // Hidden labels are drawn only when the preference asks for invisible objects
                // while dragging.
                if(toolPrefs.isDrawInvisibleObjectsOnDragging()
                    || el.isVisible()) {
                    if (el.isSelected()) {
                        el.getUI().drawSelected(g);
                    } else {
                        el.getUI().draw(g);
                    }//else.
                }//if.
            }//for.
        }// if.
        else
        {
            edge.getUI().drawSelectedOutline(g);
            edge.getEdgeUI().drawAllBendOutlines(g);
            for (TSEEdgeLabel el: (List<TSEEdgeLabel>) (List) edge.labels()) {
                if(toolPrefs.isDrawInvisibleObjectsOnDragging()
                    || el.isVisible()) {
                    if (el.isSelected()) {
                        el.getUI().drawSelectedOutline(g);
                    } else {
                        el.getUI().drawOutline(g);
                    }//else.
                }//if.
            }//for.
        }// else.

    }// paint().


    /**
     * Cancels the editing action, removes the path node user interface
     * and finalizes this tool.
     */
    public void cancelAction()
    {
        edge.setVisible(true);
        getSwingCanvas().addInvalidRegion(edge);

        // The end nodes, when present, are repainted as well, because the edge meets them and its
        // removed image may overlap their bounds.
        if (edge.getSourceNode() != null)
            getSwingCanvas().addInvalidRegion(
                ((TSENode) edge.getSourceNode()).getBounds(4));

        if (edge.getTargetNode() != null)
            getSwingCanvas().addInvalidRegion(
                ((TSENode) edge.getTargetNode()).getBounds(4));

        // Events are muted so the removal of the temporary node is not reported, since it was
        // never reported as added.
        boolean fire = getEventManager().isFiringEvents();
        getEventManager().setFireEvents(false);
            edge.discard(virtualBend);
        getEventManager().setFireEvents(fire);

        virtualBend = null;

        getSwingCanvas().updateInvalidRegion(true);

        finalizeTool();
    }// cancelAction().


    /**
     * Creates a path node at the specified point on the edge currently being
     * approximated.
     * 
     * @param pos
     *            Path node position.
     */
    public void createPathNode(TSConstPoint pos)
    {
        // The caller's event context is saved, replaced by this tool's context while the command
        // runs, then restored.
        int context = getEventManager().getContext();
        getEventManager().setContext(
            getEventContext());

        // pos is the world point of the mouse release. The command adds the real path node on
        // pathSegment, after the temporary one has already been discarded.
        TSEAddPNodeCommand createCommand = new TSEAddPNodeCommand(getGraph(),
             pos.getX(), pos.getY() ,pathSegment);

        ((TSEEdge) pathSegment.getOwner()).setSelected(true);
        // The owning edge is selected just above, before the command is sent.
        getSwingCanvas().getCommandManager().transmit(createCommand);

        getEventManager().setContext(context);

    }// createPathNode().


    /**
     * Getter for the <code>TSEPNode</code> currently being approximated
     * on the associated edge.
     * 
     * @return TSEPNode, virtual path node
     * @see #getEdge
     */
    public TSEPNode getVirtualPathNode()
    {
        return virtualBend;
    }// getVirtualPathNode().


    /**
     * Getter for the <code>TSEEdge</code> with respect to which this tool
     * is currently approximated.
     * 
     * @return TSEEdge, associated edge
     * @see #getVirtualPathNode
     */
    public TSEEdge getEdge()
    {
        return edge;
    }// getEdge().


    /**
     * Getter for the <code>TSPEdge</code> with respect to which this tool is
     * currently approximated.
     * 
     * @return TSPEdge, associated path segment
     * @see #getVirtualPathNode
     * @see #getEdge
     */
    public TSPEdge getPathEdge()
    {
        return pathSegment;
    }// getPathEdge().


    /**
     * Getter for the event context in which the path node creation
     * command operates. May be overridden by a subclass that needs to
     * work in a particular context.
     * 
     * @return int, event context
     */
    public int getEventContext()
    {
        return 6;
    }// getEventContext().


    /**
     * Finalize this tool after cleanup. Subclasses that override this method
     * should call the <code>finalizeTool</code> method in their superclass
     * after doing their own clean up.
     * @see TSEWindowInputTool#finalizeTool()
     */
    public void finalizeTool()
    {
        // The superclass is finalized first. All fields are then cleared, which makes paint a
        // no-op and releases the edge and graph.
        super.finalizeTool();

        virtualBend = null;
        edge = null;
        pathSegment = null;
        selectedGraph = null;
        parentTool = null;
        startPoint = null;

    }// finalizeTool().

}// TSECreatePNodeTool.
