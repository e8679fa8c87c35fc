package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graph.event.TSGraphChangeEvent;
import com.ralrotro.graph.event.TSGraphChangeEventData;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSEObjectUI;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.editing.TSEEdgeCreator;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Allows to add an edge to the graph.
 *
 *
 */
public class TSEAddEdgeCommand extends TSCommand
{
  /**
   * Whether an edge type was given.
   */
  private boolean typeSpecified;

  /**
   * Preserved for undo.
   */
  int edgeType = -1;

  /**
   * Edge creator.
   */
  TSEEdgeCreator edgeCreator;

  /**
   * Preserved for undo.
   */
  TSENode source;

  /**
   * Preserved for undo.
   */
  TSENode target;

  /**
   * Graph in which the edge was added.
   */
  TSEGraph graph;

  /**
   * Added edge.
   */
  TSEEdge edge = null;

  /**
   * Preserved for undo/redo.
   */
  TSEConnector sourceConnector;

  /**
   * Preserved for undo/redo.
   */
  TSEConnector targetConnector;

  /**
   * Preserved for undo.
   */
  List graphs;

  /**
   * Preserved for undo.
   */
  List margins;
  
  /**
   * Edge UI.
   */
  TSEEdgeUI edgeUI;
  
  /**
   * List of points from hypothetical edge to real edge.
   */
  List pointList;


  /**
   * Preserved for undo.
   */
  TSEGraphManager graphManager;

  /**
   * If true, changes should be propagated to meta edges in the
   * associated nesting tree.
   */
  boolean updateMetaEdges;
  
  /**
   * Removed meta edges.
   */
  List removedMetaEdges;
  
  /**
   * Inserted meta edges.
   */
  List insertedMetaEdges;

  /**
   * Constructs a command that adds an edge to the given graph
   * using the default edge type.
   *
   * @param source Source node of the edge.
   * @param target Target node of the edge.
   * @param points List of points from hypothetical edge to real edge.
   * @param edgeUI Edge UI.
   */
  public TSEAddEdgeCommand(TSENode source, TSENode target, List points, TSEEdgeUI edgeUI) {
    // Construction fails here unless the editing feature is enabled. Every other constructor
    // delegates to this one, so all of them share this check.
    FeatureGate.require(FeatureGate.EDITING);
  	typeSpecified = false;
    this.source = source;
    this.target = target;
    // The caller's points are copied into a new list, so later changes to the caller's list do not
    // change the route. A null list gives an empty route.
    pointList = new Vector();
    if (points != null)
    {
      pointList.addAll(points);
    }
    // Meta-edge propagation is on by default. Call setUpdateMetaEdges before the command runs to
    // turn it off.
    updateMetaEdges = true;
    insertedMetaEdges = null;
    removedMetaEdges = null;
    // A UI is required because doAction clones it onto the new edge.
    TSSystem.tsAssert(edgeUI != null, "Edge UI is null.");
    this.edgeUI = edgeUI;
  }


  /**
   * Constructs a command that adds an edge to the given graph
   * using the given edge type.
   *
   * @param edgeType Type of the edge.
   * @param source Source node of the edge.
   * @param target Target node of the edge.
   * @param points List of points from hypothetical edge to real edge.
   * @param edgeUI Edge UI.
   */
  public TSEAddEdgeCommand(int edgeType, TSENode source, TSENode target, 
                           List points, TSEEdgeUI edgeUI) {
    // Shared setup runs first. Setting typeSpecified afterwards makes doAction use edgeType ahead
    // of any edge creator.
    this(source, target, points, edgeUI);
    typeSpecified = true;
    this.edgeType = edgeType;
  }

  /**
   * Constructs a command that adds an edge to the given graph
   * using the given edge creator.
   *
   * @param edgeCreator Edge creator.
   * @param source Source node of the edge.
   * @param target Target node of the edge.
   * @param edgeUI Edge UI.
   */
  public TSEAddEdgeCommand(TSEEdgeCreator edgeCreator, 
                           TSENode source, 
                           TSENode target, 
                           TSEEdgeUI edgeUI)
  {
    this(edgeCreator, source, target, null, edgeUI);
  }


  /**
   * Constructs a command that adds an edge to the given graph
   * using the given edge creator.
   *
   * @param edgeCreator Edge creator.
   * @param source Source node of the edge.
   * @param target Target node of the edge.
   * @param points List of points from hypothetical edge to real edge.
   * @param edgeUI Edge UI.
   */
  public TSEAddEdgeCommand(TSEEdgeCreator edgeCreator, 
                           TSENode source, 
                           TSENode target, 
                           List points, 
                           TSEEdgeUI edgeUI)
  {
  	// The other constructors leave edgeCreator null, so doAction falls back to the default edge
  	// type for them.
  	this(source, target, points, edgeUI);
    this.edgeCreator = edgeCreator;
  }


  /*
   * Initializes this command by determining the graph manager and the
   * graph in which the edge is added.
   */
  protected void init()
  {
    // Source must already belong to a graph manager. When source and target sit in different
    // graphs, the edge goes into the intergraph rather than either owner graph.
    graphManager = (TSEGraphManager)source.
      getOwnerGraphManager();
    // see if source and target belongs to the same graph
    if (source.getOwnerGraph() == target.getOwnerGraph())
    {
      // keep the owner graph of hypothetical edge
      graph = (TSEGraph)source.getOwnerGraph();
    }
    else
    {
      // use the intergraph for inter-graph edges
      graph = (TSEGraph)graphManager.intergraph();
    }
  }  //init()
  

  /*
   * Handles the definition of the add edge action.
   */
  protected void doAction() throws Throwable
  {
    // This local shadows the field of the same name. Both refer to the graph chosen in init.
    TSEGraph graph = getGraph();

    // make sure all the margins are saved before anything is changed.
    storeOldMargins();

    // temporarily disable event firing to prevent handlers added
    // when the object is constructed from getting wind of the new
    // object.
    boolean fireEvents = graph.isFiringEvents();
    graph.setFireEvents(false);
    // An explicit type wins over an edge creator. The default type is used only when neither is
    // given.
    if (typeSpecified)
    {
      // add the edge of the specified type
      edge = (TSEEdge)graphManager.addEdge(edgeType, source, target);
    }
    else if (edgeCreator != null)
    {
      // use edge creator to add an edge
      edge = edgeCreator.addEdge(graphManager, source, target);
    }
    else
    {
      // use edge of the default type
      edge = (TSEEdge)graphManager.addEdge(source, target);
    }
    
    // find the edge labels that are selected
    TSEEdge edge = getEdge();
    // Selected labels are collected here so their selection can be reapplied after the edge itself
    // is selected below.
    List selectedLabelEdges = new LinkedList();
    Iterator lei = edge.labels().iterator();
    while (lei.hasNext())
    {
      TSEEdgeLabel edgeLabel = (TSEEdgeLabel)lei.next();
      if (edgeLabel.isSelected())
      {
        selectedLabelEdges.add(edgeLabel);
      }
    }
    
    // defer update messages like selecting the edge. This prevents the 
    // visuals in the view layer from being updated prematurely when the 
    // model is changing.
    // remove the edge from the graph in order to fire the event
    edge.getOwnerGraph().remove(edge);
    // reset fireEvents to previous value
    graph.setFireEvents(fireEvents);
    // fire event asking listeners to accept the add
    if (graph.fireEvent(new TSGraphChangeEvent(4L,
      new TSGraphChangeEventData(edge, null, graph)), true))
    {
      // insert back the edge into the graph after firing 
      // the event
      edge.getOwnerGraph().insert(edge);
    }
    else
    {
      // don't add the command to the undo history because the event has
      // been vetoed.
      setAddToUndoHistory(false);
    }

    // reroute the edge to the suggested route
    boolean rerouteEvents = graph.isFiringEvents();
    graph.setFireEvents(false);
    // Bounds are captured before rerouting, so the bounds-change event fires only when the reroute
    // actually changed them.
    TSConstRect oldRect = graph.getLocalBounds();
    edge.reroute(getPointList());
    graph.setFireEvents(rerouteEvents);
    // fire single drawing change event to indicate a bounding box
    // change due to rerouting.
    if (!oldRect.equals(graph.getLocalBounds()))
    {
      // The event carries both the old and the new bounds.
      graph.fireEvent(new TSDrawingChangeEvent(
          8388608L, 
          new TSDrawingChangeEventData(graph, oldRect, graph.getLocalBounds())));
    }

    // copy over the ui from the creator
    edge.setUI((TSEObjectUI)getUI().clone());
    // The edge is selected only after its UI is set and the add event has been fired.
    edge.setSelected(true);
    
    // select the edge labels that were selected before the add action
    lei = selectedLabelEdges.iterator();
    while (lei.hasNext())
    {
      TSEEdgeLabel edgeLabel = (TSEEdgeLabel)lei.next();
      edgeLabel.setSelected(true);
    }

    // The meta-edge lists are filled only here. Undo and redo replay exactly these lists, so they
    // stay null until doAction has run with the flag on.
    if (updateMetaEdges)
    {
      // check for newly inserted or removed meta edges
      insertedMetaEdges = new Vector();
      removedMetaEdges = new Vector();
      graphManager.
        checkMetaEdges(insertedMetaEdges, removedMetaEdges);
      graphManager.
        updateMetaEdges(insertedMetaEdges, removedMetaEdges, insertedMetaEdges);
      
      // set the UI of newly created meta edges using the current meta-edge
      // UI.
      TSENestingManager nestingManager =
        (TSENestingManager)graphManager.getNestingManager();
      // Each inserted meta edge gets its own clone of the current meta-edge UI, so no two meta
      // edges share one UI instance.
      Iterator mel = insertedMetaEdges.iterator();
      while (mel.hasNext())
      {
        TSEEdge metaEdge = (TSEEdge)mel.next();
        metaEdge.setUI((TSEEdgeUI)nestingManager.
            getCurrentMetaEdgeUI().clone());
      }
    }
  }  // doAction()

  
  /*
   * Removes the added edge.
   */
  protected void undoAction() throws Throwable
  {
    // Meta-edge changes are reverted before the edge is removed. This relies on doAction having
    // run with the same flag value, because the lists are null otherwise.
    if (updateMetaEdges)
    {
      // remove meta edges that were inserted
      Iterator mel = insertedMetaEdges.iterator();
      while (mel.hasNext())
      {
        TSEEdge metaEdge = (TSEEdge)mel.next();
        graphManager.remove(metaEdge);
      }
      // add back meta edges that were removed
      mel = removedMetaEdges.iterator();
      while (mel.hasNext())
      {
        TSEEdge metaEdge = (TSEEdge)mel.next();
        graphManager.insert(metaEdge);
      }
    }

    // preserve the connector info for redo
    sourceConnector = (TSEConnector)edge.getSourceConnector();
    // Connectors are read while the edge is still attached. Redo needs them to restore intergraph
    // endpoints.
    targetConnector = (TSEConnector)edge.getTargetConnector();

    graphManager.remove(edge);

    // Puts back the margins saved at the start of doAction.
    restoreMargins();
  }  // undoAction()

  /*
   * Performs the redo of adding an edge.
   */
  public void redoAction() throws Throwable
  {
    graphManager.insert(edge);
    if (edge.isIntergraphEdge())
    {
      // for intergraphs the connectors should be restored to their
      // previous values, otherwise the edge endpoint information is
      // lost
      edge.setSourceConnector(sourceConnector);
      edge.setTargetConnector(targetConnector);
    }

    // Redo selects the edge again, as doAction does.
    getEdge().setSelected(true);
    
    // add back meta edges removed during undo
    if (updateMetaEdges)
    {
      // Redo replays the meta-edge changes in the same direction as doAction: inserted ones go
      // back in, removed ones come out again.
      Iterator mel = insertedMetaEdges.iterator();
      while (mel.hasNext())
      {
        TSEEdge metaEdge = (TSEEdge)mel.next();
        graphManager.insert(metaEdge);
      }
      // remove again meta edges added back during undo
      mel = removedMetaEdges.iterator();
      while (mel.hasNext())
      {
        TSEEdge metaEdge = (TSEEdge)mel.next();
        graphManager.remove(metaEdge);
      }
    }
  }  // redoAction()
  
  
  /*
   * (non-Java-doc)
   * @see TSCommand#undoCleanup()
   */
  protected void undoCleanup()
  {
    // The edge is disposed only when no graph owns it. An edge that is still in a graph is left
    // alone.
    if (!edge.isOwned())
    {
      edge.dispose();
    }
  }
  
  
  /**
   * Returns the type of the edge.
   *
   * @return The type of the edge.
   */
  public int getType()
  {
    return edgeType;
  }


  /**
   * Returns the source node of the edge.
   *
   * @return The source node of the edge.
   */
  public TSENode getSourceNode()
  {
    return source;
  }


  /**
   * Returns the target node of the edge.
   *
   * @return The target node of the edge.
   */
  public TSENode getTargetNode()
  {
    return target;
  }


  /**
   * Returns the graph in which the edge was added.
   *
   * @return The graph in which the edge was added.
   */
  public TSEGraph getGraph()
  {
    return graph;
  }


  /**
   * Returns the added edge.
   *
   * @return The added edge.
   */
  public TSEEdge getEdge()
  {
    return edge;
  }
  
  
  /**
   * Stores the old margins.
   */
  private void storeOldMargins()
  {
    // Margins are saved only once init has set the graph manager. Without it, graphs stays null
    // and restoreMargins does nothing.
    if(graphManager!= null)
    {
      graphs = new Vector();
      margins = new Vector();
      TSNestingManager.buildAllNestedGraphList(graphManager.
        getMainDisplayGraph(), graphs, false);
      if(graphs!= null)
      {
        Iterator it = graphs.iterator();
        while(it.hasNext())
        {
          // Entry order is left, right, bottom, top. restoreMargins reads the same order.
          double[] margin = new double[4];
          TSEGraph graph = (TSEGraph)it.next();
          TSGraphTailor tailor = graph.getTailor();
          margin[0] = tailor.getLeftMargin();
          margin[1] = tailor.getRightMargin();
          margin[2] = tailor.getBottomMargin();
          margin[3] = tailor.getTopMargin();
          margins.add(margin);
        }
      }
    }
  }
  
  /**
   * Restores the margins of the nested graphs.
   */
  private void restoreMargins()
  {
    if(graphs!= null)
    {
      Iterator it = graphs.iterator();
      Iterator itMargin = margins.iterator();
      while(it.hasNext())
      {
        TSDGraph graph =(TSEGraph)it.next();
        TSGraphTailor tailor = graph.getTailor();
        // graphs and margins are parallel lists: the n-th margin array belongs to the n-th graph.
        double[] margin =(double[])itMargin.next();
        // The original margins are captured first and written back after the current margins are
        // set. They therefore end up as they were before this call.
        double origLeftMargin = tailor.getOriginalLeftMargin();
        double origRightMargin = tailor.getOriginalRightMargin();
        double origBottomMargin = tailor.getOriginalBottomMargin();
        double origTopMargin = tailor.getOriginalTopMargin();

        tailor.setLeftMargin((margin[0]));
        tailor.setRightMargin((margin[1]));
        tailor.setBottomMargin((margin[2]));
        tailor.setTopMargin((margin[3]));
        
        tailor.setOriginalLeftMargin(origLeftMargin);
        tailor.setOriginalRightMargin(origRightMargin);
        tailor.setOriginalBottomMargin(origBottomMargin);
        tailor.setOriginalTopMargin(origTopMargin);
        
        // Bounds are recomputed once all eight margin values are in place.
        graph.updateBounds();
      }
    }
  }


  /**
   * Returns the edge UI.
   *
   * @return The edge UI.
   */
  public TSEEdgeUI getUI()
  {
    return edgeUI;
  }


  /**
   * Returns the point list of the edge.
   *
   * @return A <code>List</code> of points.
   */
  public List getPointList()
  {
    return pointList;
  }


  /**
   * This flag will set to true if changes should also propagate to the
   * nesting structure.
   *
   * @param updateMetaEdges A <code>boolean</code> value.
   */
  public void setUpdateMetaEdges(boolean updateMetaEdges)
  {
    this.updateMetaEdges = updateMetaEdges;
  }
  
  
  /*
   * (non-Java-doc)
   * @see com.ralrotro.interactive.command.TSCommand#isOrderPreservedInCoalescing()
   */
  public boolean isOrderPreservedInCoalescing()
  {
    return true;
  }
  
  
  /*
   * (non-Java-doc)
   * @see com.ralrotro.interactive.command.TSCommand#isCoalesced()
   */
  public boolean isCoalesced()
  {
    // Allows this command to be coalesced with others; the method above keeps the original order
    // when that happens.
    return true;
  }

}
