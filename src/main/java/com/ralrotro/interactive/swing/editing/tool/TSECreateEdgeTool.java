package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.interactive.TSHitTesting;
import com.ralrotro.interactive.command.editing.TSEAddEdgeCommand;
import com.ralrotro.interactive.editing.TSEEdgeCreator;
import com.ralrotro.interactive.swing.TSECursorManager;
import com.ralrotro.util.FeatureGate;

import java.awt.Cursor;
import java.util.Vector;

/**
 * A tool defining edge creation user interaction.
 * <p>
 * The source node or connector of the new edge is located at the mouse
 * position. The edge is added by transmitting a <code>TSEAddEdgeCommand</code>
 * to the command manager of the canvas, which registers the edge for the undo
 * and redo operations of the canvas.
 * <p>
 * Optional: To create a specific type of edge,
 * call one of the following methods of this class prior to using
 * the user interaction to create an edge:
 * <ul>
 * <li><code>{@link #setType(int)}</code> with a nonzero edge type.
 * <li><code>{@link #setEdgeCreator(com.ralrotro.interactive.editing.TSEEdgeCreator)}</code>
 * with an instance of an edge creator.
 * </ul>
 *
 * @see com.ralrotro.graph.TSEdge
 * @see com.ralrotro.drawing.TSDGraph
 * @see com.ralrotro.drawing.TSDNode
 */
public class TSECreateEdgeTool extends TSEBuildEdgeTool {

  /**
   * Indicates whether type specified.
   */
  private boolean typeSpecified = false;
  /**
   * The edge type.
   */
  int edgeType = 0;
  /**
   * The edge creator.
   */
  TSEEdgeCreator edgeCreator;

  /**
   * Constructor for empty version.
   */
  public TSECreateEdgeTool() {
    // Assert whether this feature is available in current version.
    FeatureGate.ensureEnabled(FeatureGate.EDITING);
    // Cleared here so that only the type constructor or a later setType call can turn typed
    // creation on.
    this.typeSpecified = false;
  }


  /**
   * Constructor for specific type.
   *
   * @param type The edge type.
   */
  public TSECreateEdgeTool(int type) {
    // Chained first so the editing feature check runs before any field is set.
    this();
    // This only holds for a nonzero type: setType(0) on the next line clears the flag again.
    this.typeSpecified = true;
    setType(type);
  }


  /**
   * Constructor for edge creator.
   *
   * @param edgeCreator The edge creator.
   */
  public TSECreateEdgeTool(TSEEdgeCreator edgeCreator) {
    // A creator given here is used only while no nonzero type is set, because connectEdge checks
    // the type first.
    this();
    this.edgeCreator = edgeCreator;
  }


  /**
   * Determines whether a possible source node or connector is at the given world
   * location, unless an edge is already being built.
   * This method sets <code>sourceNode</code> and <code>sourceConnector</code> to the
   * possible source node and connector.
   * <p>
   * This method calls the <code>{@link com.ralrotro.interactive.TSHitTesting#getConnectorAt}</code> or
   * <code>{@link com.ralrotro.interactive.TSHitTesting#getNodeAt}</code> method to determine
   * whether a possible source connector or node has been located at the given location.
   *
   * @param worldPoint The current world coordinate point to test.
   * @return <code>true</code> if a possible source node was found at the given location;
   * or <code>false</code> otherwise.
   */
  public boolean possibleSourceAt(TSConstPoint worldPoint) {
    // Both are cleared first, so a miss or an edge already being built always leaves them null and
    // the method returns false.
    sourceNode = null;
    sourceConnector = null;

    // While an edge is being built no new source is searched for.
    if (!isBuildingEdge) {
      TSHitTesting hitTesting = getHitTesting();
      // The nested-graph interaction preference is passed as the deep flag to both hit tests.
      boolean deep =
          (new TSEditingToolPreferenceTailor(getSwingCanvas().
           getPreferenceData())).isNestedGraphInteractionEnabled();
      // Connectors are tested before nodes, so a connector wins over the node beneath it.
      sourceConnector = hitTesting.getConnectorAt(worldPoint, getGraph(), deep);
      if (sourceConnector == null) {
        sourceNode = hitTesting.getNodeAt(worldPoint, getGraph(), deep);
      }
      else {
        // With a connector hit, the source node is the connector's owner, so sourceNode is set
        // whenever sourceConnector is.
        sourceNode = (TSENode) sourceConnector.getOwner();
      }
    }
    return sourceNode != null;
  }


  /**
   * Prepares building an edge that starts at the source connector or source node.
   */
  protected void initBuildEdge() {
    setEdgeUI(getSwingCanvas().getToolManager().getCurrentEdgeUI());
    // The larger arrow dimension is kept, for example height 8 and width 6 gives 8.
    arrowSize = Math.max(getEdgeUI().getArrowHeight(), getEdgeUI().getArrowWidth());
    // Each edge starts with a fresh, empty bend point list.
    pointList = new Vector<>();
    addDirtyRegion(sourceNode);
    if (sourceConnector != null) {
      // A connector moves the start point from the node center to the connector center.
      sourcePoint = sourceConnector.getCenter();
    }
    else {
      sourcePoint = sourceNode.getCenter();
    }
  }


  /**
   * Defines the creation of a new edge between the source and target nodes.
   * <p>
   * This method creates the edge with the collected bend points, attaches it
   * to the source and target connectors if they are set, and repaints the canvas.
   * Afterwards the state of the edge being built is reset.
   * <p>
   * Note that the edge creation operation
   * registers the edge for the undo and redo operations of its canvas.
   *
   * @return The new edge, or <code>null</code> if no edge was created.
   */
  public TSEEdge connectEdge() {
    setDirtyRegion(null);
    TSEEdge newEdge = null;
    // An edge from a node to itself is only created if it has bend points or a source connector.
    // Otherwise nothing is created and null is returned, but the state below is still reset.
    if ((sourceNode != targetNode) || !pointList.isEmpty() || (sourceConnector != null)) {
      // The caller's context is saved and restored below. Events raised by the command carry this
      // tool's context.
      int eventContext = getEventManager().getContext();
      getEventManager().setContext(getEventContext());
      Vector points = pointList == null ? new Vector<>() : pointList;
      TSEAddEdgeCommand command;
      // A nonzero type takes priority over the edge creator, and the creator takes priority over
      // the default edge.
      if (typeSpecified) {
        command =
            new TSEAddEdgeCommand(edgeType, sourceNode, targetNode, points,
                                  getSwingCanvas().getToolManager().getCurrentEdgeUI());
      }
      else if (edgeCreator != null){
        command =
            new TSEAddEdgeCommand(edgeCreator, sourceNode, targetNode, points,
                                  getSwingCanvas().getToolManager().getCurrentEdgeUI());
      }
      else {
        command =
            new TSEAddEdgeCommand(sourceNode, targetNode, points,
                                  getSwingCanvas().getToolManager().getCurrentEdgeUI());
      }
      getSwingCanvas().getCommandManager().transmit(command);
      // The edge is read from the command only after the command has been transmitted.
      newEdge = command.getEdge();
      if (sourceConnector != null) {
        newEdge.setSourceConnector(sourceConnector);
      }
      if (targetConnector != null) {
        newEdge.setTargetConnector(targetConnector);
      }
      getEventManager().setContext(eventContext);
      getSwingCanvas().drawGraph();
      getSwingCanvas().fastRepaint();
    }
    // The build state is reset on both paths, so the next press starts clean.
    pointList = null;
    sourceNode = null;
    sourceConnector = null;
    targetNode = null;
    targetConnector = null;
    isBuildingEdge = false;
    return newEdge;
  }

  /**
   * Sets the cursors to indicate which mode this tool is in.
   */
  public void setCursors() {
    setDefaultCursor(TSECursorManager.getCursor("CreateEdge.32x32", Cursor.CROSSHAIR_CURSOR));
    setActionCursor(TSECursorManager.getCursor("CreateEdge.32x32", Cursor.CROSSHAIR_CURSOR));
  }


  /**
   * Returns the current edge type.
   * The integer constant indicates the type of edge this
   * <code>TSECreateEdgeTool</code> is specified to create.
   *
   * @return The current edge type.
   */
  public int getType() {
    // This still returns the last nonzero type after setType(0) has cleared the flag.
    return edgeType;
  }


  /**
   * Sets the edge type to create.
   * The integer constant defines the type of edge this
   * <code>TSECreateEdgeTool</code> is specified to create;
   * zero means that no type is specified.
   *
   * @param type The current edge type.
   */
  public void setType(int type) {
    // Zero only clears the flag and leaves the previous edgeType in place.
    if (type != 0) {
      typeSpecified = true;
      edgeType = type;
    }
    else {
      typeSpecified = false;
    }
  }


  /**
   * Sets the edge creator.
   *
   * @param edgeCreator The edge creator.
   */
  public void setEdgeCreator(TSEEdgeCreator edgeCreator) {
    this.edgeCreator = edgeCreator;
  }


  /**
   * Gets the edge creator.
   */
  public TSEEdgeCreator getEdgeCreator() {
    return this.edgeCreator;
  }

  /**
   * Returns the event context associated with this tool.
   *
   * @return The event context associated with this tool.
   */
  public int getEventContext(){
    // This tool always uses context 2; the node tool uses 1.
    return 2;
  };

}
