package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.canvas.rendering.TSRenderingManager;
import com.ralrotro.canvas.rendering.TSRenderingPreferenceTailor;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSEObjectUI;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.interactive.TSHitTesting;
import com.ralrotro.interactive.command.editing.TSEAddNodeCommand;
import com.ralrotro.interactive.command.editing.TSEInsertNodeCommand;
import com.ralrotro.interactive.editing.TSENodeCreator;
import com.ralrotro.interactive.swing.TSECursorManager;
import com.ralrotro.interactive.swing.tool.TSEWindowInputTool;
import com.ralrotro.util.FeatureGate;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Timer;

/**
 * A tool defining node creation user interaction.
 * <p>
 * To create a node interactively, perform the following tasks:
 * <ol>
 * <li>Enable an instance of this class by calling the <code>
 * {@link com.ralrotro.canvas.swing.TSBaseSwingCanvas#setCurrentTool}</code>
 * method in a canvas that owns the graph.
 * <li>
 * Press the left mouse button to create a virtual node at the mouse position.
 * <li>
 * Drag the mouse to move the virtual node.
 * <li>
 * Release the mouse to add the node to the graph. Unless the <code>Shift</code>
 * or <code>Control</code> key is held down, all other objects are deselected.
 * </li>
 * </ol>
 * <p>
 * Optional: To create a specific type of node,
 * call the following methods of this class prior to using
 * the user interaction to create a node:
 * <ul>
 * <li><code>{@link #setType(int)}</code> with a nonzero node type.
 * <li>{@link #setNodeCreator(com.ralrotro.interactive.editing.TSENodeCreator)} an instance of a node factory.
 * </ul>
 * <p>
 * While creating the node, this tool sets event coalescing of the event
 * manager associated to the canvas to <code>true</code> and restores the
 * previous setting afterwards.
 *
 * @see com.ralrotro.graph.TSNode
 * @see com.ralrotro.drawing.TSDGraph
 * @see com.ralrotro.drawing.TSDNode
 */
public class TSECreateNodeTool extends TSEWindowInputTool {

  /**
   * The graph.
   */
  TSEGraph selectedGraph;
  /**
   * Whether the type is specified.
   */
  boolean typeSpecified = false;
  /**
   * The node type.
   */
  int nodeType = 0;
  /**
   * The virtual node.
   */
  TSENode virtualNode;
  /**
   * Whether this tool is in creating node state.
   *
   * Currently, the virtual node is only be used when the tool is in this state.
   */
  boolean whileCreating;
  /**
   * The timer.
   */
  Timer timer;
  /**
   * The mouse event.
   */
  MouseEvent event;
  /**
   * Whether to discard the virtual node.
   */
  boolean discardVirtualNode;
  /**
   * The graphs.
   */
  List graphs;
  /**
   * The margins.
   */
  List margins;
  /**
   * The node creator.
   */
  TSENodeCreator nodeCreator;
  
  /**
   * Constructor for empty version.
   */
  public TSECreateNodeTool() {
    // Assert whether this feature is available in current version.
  	FeatureGate.ensureEnabled(FeatureGate.EDITING);
    this.typeSpecified = false;
		// The cursors are set in the constructor, and HAND_CURSOR is passed with the named cursor.
		setDefaultCursor(TSECursorManager.getCursor("CreateNode.32x32", Cursor.HAND_CURSOR));
    setActionCursor(TSECursorManager.getCursor("CreateNode.32x32", Cursor.HAND_CURSOR));
    // Subclasses may override the default. The override runs during construction, before any
    // subclass field initializers.
    setDiscardVirtualNode(isDiscardVirtualNodeByDefault());
  }

  /**
   * Constructor for specific type.
   *
   * @param type The node type.
   */
  public TSECreateNodeTool(int type) {
    this();
    // This only holds for a nonzero type: setType(0) clears the flag again.
    this.typeSpecified = true;
    setType(type);
  }


  /**
   * Constructor for node creator.
   *
   * @param nodeCreator The node creator.
   */
  public TSECreateNodeTool(TSENodeCreator nodeCreator) {
    this();
    // The creator is used in createVirtualNode and on the discard path of createNode, and only
    // while no nonzero type is set.
    this.nodeCreator = nodeCreator;
  }


  /**
   * Responds to the mouse being pressed on the canvas,
   * initiating a node creation event.
   *
   * @param e A mouse event object.
   * @see #onMouseReleased(MouseEvent)
   */
  public void onMousePressed(MouseEvent e) {
    // Only a left-button press that is not a popup trigger starts creation; every other press goes
    // to the superclass.
    if (((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) && !e.isPopupTrigger()) {
      TSConstPoint worldPoint = getWorldPoint(e);
      TSHitTesting hitTesting = getHitTesting();

      // Determine the relevant graph for node placement.
      selectedGraph = getGraph();
      boolean deep =
        (new TSEditingToolPreferenceTailor(getSwingCanvas().
        getPreferenceData())).isNestedGraphInteractionEnabled();
      // With nested interaction the node goes into the graph under the point, which may be nested.
      // Otherwise it goes into the top graph.
      if (deep) {
        selectedGraph = hitTesting.getGraphAt(worldPoint, getGraph());
      }

      // Save old graph margins
      storeOldMargins();

      // Create a virtual node.
      boolean enabled = getEventManager().isFiringEvents();
      getEventManager().setFireEvents(false);
      // The node is built through the graph so that type or creator rules apply. It is removed
      // again at once, so it stays outside the graph until release. Event firing is off across
      // both steps.
      virtualNode = createVirtualNode(worldPoint);
      selectedGraph.remove(virtualNode);
      // The virtual node gets a clone of the current UI rather than the tool manager's instance.
      virtualNode.setUI((TSEObjectUI)getSwingCanvas().getToolManager().getCurrentNodeUI().clone());
      virtualNode.setCenter(worldPoint.getX(), worldPoint.getY());
      virtualNode.ltUpdateBoundsOfLabels();
      getSwingCanvas().getGraphManager().getEventManager().setFireEvents(enabled);

      // Trigger creation of virtual node.
      whileCreating = true;
      getSwingCanvas().drawGraph();
      getSwingCanvas().fastRepaint();
    }
    else
      super.onMousePressed(e);
  }

  /**
   * Responds to the mouse being released on the canvas,
   * completing a node creation event.
   *
   * @param e A mouse event object.
   * @see #onMousePressed(MouseEvent)
   */
  public void onMouseReleased(MouseEvent e) {
    if (((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) && !e.isPopupTrigger()) {
      // A release with no press in progress does nothing.
      if (whileCreating) {
        // Cleared first so that paint stops drawing the virtual node.
        whileCreating = false;
        TSConstPoint worldPoint = getWorldPoint(e);

        // Transmit the node creation command.
        boolean initialCoalesce = getEventManager().
                                    isCoalesce();
        getEventManager().setCoalesce(true);
          // Coalescing and the context are saved here and restored after createNode, so the
          // deselection and the node insertion run coalesced under context 1.
          int eventContext = getEventManager().getContext();
          getEventManager().setContext(getEventContext());

        // We need to first deselect any previously selected objects.
        if (!e.isShiftDown() && !e.isControlDown()) {
          getSwingCanvas().deselectAll(false);
        }

        // Finally, create the new node.
        createNode(worldPoint);
        getEventManager().setCoalesce(initialCoalesce);
        getEventManager().setContext(eventContext);

        // Clean up.
        virtualNode = null;
        // Stopping the timer ends the repeated dispatch once the drag is over.
        if (timer != null)
          timer.stop();
      }
    }
    else
      super.onMouseReleased(e);
  }

  /**
   * Responds to the mouse being dragged on the canvas.
   *
   * @param e A mouse event object.
   */
  public void onMouseDragged(MouseEvent e) {
    // Drags only matter between a left press and its release.
    if (whileCreating) {
      TSConstPoint worldPoint = getWorldPoint(e);

      // Add the old bounds of the node to the dirty region.
      addDirtyRegion(virtualNode.getBounds(7));
      // The bounds and the node are both marked dirty before and after the move, so the old and
      // the new positions are repainted.
      addDirtyRegion(virtualNode);

      // While dragging, simply move the virtual node around.
      boolean enabled = getEventManager().isFiringEvents();
      getEventManager().setFireEvents(false);
      virtualNode.setCenter(worldPoint);
      virtualNode.ltUpdateBoundsOfLabels();
      getEventManager().setFireEvents(enabled);

      // Add the new bounds of the node to the dirty region.
      addDirtyRegion(virtualNode.getBounds(7));
      addDirtyRegion(virtualNode);

      // Update the visible area of the canvas and repaint if necessary.
      event = e;
      // When the visible area is not updated, any running timer stops and only the dirty region is
      // painted. Otherwise the repeating timer runs and gets the latest drag event.
      if (!updateVisibleArea(worldPoint, true)) {
        if (timer != null && timer.isRunning()) {
          timer.stop();
        }
        paintDirtyRegion(true);
      }
      else {
        if (timer == null) {
          // The timer is created once and reused at a 50 ms interval. Coalescing merges queued
          // ticks into one.
          timer = new Timer(50,
                            new TimerMouseEventDispatcher(this));
          timer.setCoalesce(true);
        }
        if (!timer.isRunning()) {
          timer.start();
        }
        synchronized (e) {
          setMouseEvent(e);
        }
      }
    }
  }


  /**
   * Plain moves are ignored; only drags move the virtual node.
   */
  public void onMouseMoved(MouseEvent e) {}

  /**
   * Paints the virtual node so the user can display it while dragging.
   *
   * @param graphics The target graphics.
   */
  public void paint(TSEGraphics graphics) {
    // Do not do anything if there is no current graph.
    if (selectedGraph == null)
      return;

    // Have the rendering manager do all the work.
    if (whileCreating) {
      TSRenderingManager renderingManager;
      renderingManager =
          getSwingCanvas().newRenderingManager(graphics);
      TSRenderingPreferenceTailor renderingTailor =
          new TSRenderingPreferenceTailor(getSwingCanvas().
                                          getPreferenceData());
      // The virtual node is drawn only while creating and is not part of the graph until release.
      renderingManager.draw(getVirtualNode(), renderingTailor);
    }
  }

  /**
   * Cancels node creation.
   */
  public void cancelAction() {
    if (whileCreating) {
      // Cleared first; the node's area is then invalidated so that its last drawing is erased.
      whileCreating = false;
      getSwingCanvas().addInvalidRegion(virtualNode);
      getSwingCanvas().updateInvalidRegion(true);
      if (timer != null) timer.stop();
      virtualNode = null;
    }
  }


  /**
   * Resets the tool.
   */
  public void resetTool() {
    whileCreating = false;
    virtualNode = null;
    // Resetting also restores the default cursor, which cancelAction does not.
    setCursor(getDefaultCursor());
    if (timer != null) timer.stop();
    super.resetTool();
  }


  /**
   * Creates a virtual node from this tool.
   *
   * @param worldPoint The point in the canvas at which to create the node.
   * @return The newly-created virtual node.
   */
  protected TSENode createVirtualNode(TSConstPoint worldPoint) {
    TSENode node;
    // Bounds updating is off while the node is added, then set back to its prior value. A single
    // updateBounds call follows.
    boolean enabled = selectedGraph.isBoundsUpdatingEnabled();
    ((TSDGraphManager) getGraphManager()).setBoundsUpdatingEnabled(false);
    // A nonzero type takes priority over the node creator, and the creator takes priority over the
    // default node.
    if (typeSpecified) {
      node = (TSENode)selectedGraph.addNode(nodeType);
    }
    else {
        if (nodeCreator != null) {
            node = nodeCreator.addNode(selectedGraph);
        }
        else {
            node = (TSENode)selectedGraph.addNode();
        }
    }
    ((TSDGraphManager) getGraphManager()).setBoundsUpdatingEnabled(enabled);
    ((TSDGraphManager) getGraphManager()).updateBounds();
    return node;
  }


  /**
   * Creates and adds a node to the selected graph, either by inserting the
   * virtual node or, if the virtual node is discarded, by adding a new node at
   * the given point.
   *
   * @param worldPoint The point in the canvas at which to create the node.
   */
  public void createNode(TSConstPoint worldPoint) {
    // By default the dragged virtual node itself is inserted. On the discard path a fresh node is
    // added at the release point.
    if (!isDiscardVirtualNode()) {
      TSEInsertNodeCommand command = new TSEInsertNodeCommand(selectedGraph, virtualNode);
      getSwingCanvas().getCommandManager().transmit(command);
      // The command receives the graphs and margins captured at press time, for undo and redo.
      command.setMarginLists(graphs, margins);
    } else if (typeSpecified) {
      TSEAddNodeCommand command =
          new TSEAddNodeCommand(nodeType, selectedGraph, worldPoint.getX(),
                                worldPoint.getY(),
                                getSwingCanvas().getToolManager().
                                getCurrentNodeUI());
      getSwingCanvas().getCommandManager().transmit(command);      
      command.setMarginLists(graphs, margins);      
    }
    else {
      TSEAddNodeCommand command =
          new TSEAddNodeCommand(nodeCreator, selectedGraph, worldPoint.getX(), worldPoint.getY(),
                                getSwingCanvas().getToolManager().getCurrentNodeUI());
      getSwingCanvas().getCommandManager().transmit(command);      
      command.setMarginLists(graphs, margins);      
    }
  }


  /**
   * Sets the type of node to create.
   * The integer constant indicates the type of node this tool is specified to
   * create; zero means that no type is specified.
   *
   * @param nodeType The type of node to create.
   * @see com.ralrotro.graph.TSNode
   */
  public void setType(int nodeType) {
    // Zero only clears the flag and leaves the previous nodeType in place.
    if (nodeType != 0) {
      typeSpecified = true;
      this.nodeType = nodeType;
    }
    else
      typeSpecified = false;
  }

  /**
   * Sets the factory for nodes.
   * @param nodeCreator The factory for nodes.
   */
  public void setNodeCreator(TSENodeCreator nodeCreator) {
    this.nodeCreator = nodeCreator;
  }

  /**
   * Gets the factory for nodes.
   * @return The factory for nodes.
   */
  public TSENodeCreator getNodeCreator() {
    return this.nodeCreator;
  }
  /**
   * Indicates whether to discard the virtual node after the node creation.
   *
   * @param discardVirtualNode <code>true</code> to discard the virtual node;
   * otherwise <code>false</code>.
   */
  public void setDiscardVirtualNode(boolean discardVirtualNode) {
    this.discardVirtualNode = discardVirtualNode;
  }

  /**
   * Gets the type of node this tool is specified to create.
   *
   * @return The type of node this tool is specified to create.
   * @see com.ralrotro.graph.TSNode
   */
  public int getType() {
    // This still returns the last nonzero type after setType(0) has cleared the flag.
    return nodeType;
  }

  /**
   * Gets the virtual node.
   */
  protected TSENode getVirtualNode() {
    return virtualNode;
  }

  /**
   * Gets the mouse event.
   */
  public MouseEvent getMouseEvent() {
    return event;
  }

  /**
   * Sets the mouse event.
   * @param event The mouse event.
   */
  public void setMouseEvent(MouseEvent event) {
    this.event = event;
  }

  /**
   * Indicates whether to discard the virtual node.
   */
  public boolean isDiscardVirtualNode() {
    return discardVirtualNode;
  }

  /**
   * Gets the default discard virtual node flag.
   */
  public boolean isDiscardVirtualNodeByDefault() {
    // By default the virtual node is inserted rather than discarded.
    return false;
  }

  /**
   * Gets the selected graph.
   * @return The selected graph.
   */
  public TSEGraph getSelectedGraph() {
    return selectedGraph;
  }
  

  /**
   * Store all graphs' and graphs nested in it margins.
   * This method is used for redo/undo support, 
   * since all margins changes as side effect of node insertion should also be undone/redone.
   *
   */
  private void storeOldMargins(){
    TSDGraphManager graphManager = getSwingCanvas().getGraphManager();
    // With no graph manager, graphs and margins keep whatever the previous press stored, which may
    // be null.
    if (graphManager == null)
      return;
    
    // New lists on every press, so margins from earlier presses never mix in.
    graphs = new Vector();
    margins = new Vector();
    
    // Collect all graphs (including nested)
    TSNestingManager.buildAllNestedGraphList(graphManager.getMainDisplayGraph(), graphs, false);
    
    if (graphs != null){
      for(Iterator i = graphs.iterator(); i.hasNext();){
        TSEGraph graph = (TSEGraph)i.next();
        // The order is left, right, bottom, top; bottom comes before top.
        double[] margin = new double[4];
        TSGraphTailor tailor = graph.getTailor();
        margin[0] = tailor.getLeftMargin();
        margin[1] = tailor.getRightMargin();
        margin[2] = tailor.getBottomMargin();
        margin[3] = tailor.getTopMargin();
        
        // Margins run parallel to graphs: index i belongs to the graph at index i.
        margins.add(margin);
      }
      
    }
  }

  /**
   * Returns the event context associated with this tool.
   *
   * @return The event context associated with this tool.
   */
  public int getEventContext(){
    return 1;
  };


  /**
   * Finalizes the tool, removing references to the event, graph listings, timer, and virtual node.
   */
  @Override
  public void finalizeTool()
  {
    // Dropping these references keeps a finalized tool from holding the graph, the event or the
    // virtual node.
    super.finalizeTool();

    this.event = null;
    this.graphs = null;
    this.margins = null;
    this.selectedGraph = null;
    this.timer = null;
    this.virtualNode = null;
  }
}
