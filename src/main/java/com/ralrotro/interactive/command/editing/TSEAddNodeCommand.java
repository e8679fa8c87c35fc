package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.event.TSGraphChangeEvent;
import com.ralrotro.graph.event.TSGraphChangeEventData;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSEObjectUI;
import com.ralrotro.graphicaldrawing.ui.TSENodeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.editing.TSENodeCreator;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Allows to add a node to the graph.
 *
 *
 */
public class TSEAddNodeCommand extends TSCommand
{
  /**
   * Whether a node type was given.
   */
  private boolean typeSpecified;

  /**
   * Preserved for undo.
   */
  int nodeType = -1;

  /**
   * Node creator.
   */
  TSENodeCreator nodeCreator;

  /**
   * X coordinate of the position of the node.
   */
  double x;


  /**
   * Y coordinate of the position of the node.
   */
  double y;


  /**
   * Graph on which a node was added.
   */
  TSEGraph graph;


  /**
   * Node that was added.
   */
  TSENode node;


  /**
   * Preserved for undo.
   */
  List graphs;


  /**
   * Preserved for undo.
   */
  List margins;


  /**
   * Node UI.
   */
  TSENodeUI nodeUI;
  
  /**
   * Original center of the parent node of the graph.
   */
  TSConstPoint oldCenter = null;


  /**
   * Constructs a command that adds a node to the given graph using the
   * default node type.
   *
   * @param graph The graph to which the node is added.
   * @param x X coordinate of the node.
   * @param y Y coordinate of the node.
   * @param nodeUI Node UI.
   */
  public TSEAddNodeCommand(TSEGraph graph, double x, double y,
    TSENodeUI nodeUI)
  {
    typeSpecified = false;
    this.graph = graph;
    this.x = x;
    this.y = y;
    // Construction fails unless the editing feature is enabled.
    FeatureGate.require(FeatureGate.EDITING);
    // A UI is required because doAction clones it onto the new node.
    TSSystem.tsAssert(nodeUI != null, "Node UI is null.");
    this.nodeUI = nodeUI;
  }


  /**
   * Constructs a command that adds a node to the given graph using the
   * given node type.
   *
   * @param nodeType Type of the node.
   * @param graph The graph to which the node is added.
   * @param x X coordinate of the node.
   * @param y Y coordinate of the node.
   * @param nodeUI Node UI.
   */
  public TSEAddNodeCommand(int nodeType, TSEGraph graph, double x, double y,
    TSENodeUI nodeUI)
  {
    FeatureGate.require(FeatureGate.EDITING);
    typeSpecified = true;
    this.nodeType = nodeType;
    this.graph = graph;
    this.x = x;
    this.y = y;
    TSSystem.tsAssert(nodeUI != null, "Node UI is null.");
    this.nodeUI = nodeUI;
  }


  /**
   * Constructs a command that adds a node to the given graph using the
   * given node creator.
   *
   * @param nodeCreator Node creator.
   * @param graph The graph to which the node is added.
   * @param x X coordinate of the node.
   * @param y Y coordinate of the node.
   * @param nodeUI Node UI.
   */
  public TSEAddNodeCommand(TSENodeCreator nodeCreator, TSEGraph graph,
    double x, double y, TSENodeUI nodeUI)
  {
    FeatureGate.require(FeatureGate.EDITING);
    typeSpecified = false;
    this.nodeCreator = nodeCreator;
    this.graph = graph;
    this.x = x;
    this.y = y;
    TSSystem.tsAssert(nodeUI != null, "Node UI is null.");
    this.nodeUI = nodeUI;
  }


  /*
   * Handles the definition of the add node action.
   */
  protected void doAction() throws Throwable
  {
    // When a node is added to an empty graph whose parent is an expanded node, the parent's center
    // is saved so undo can move the parent back.
    if (getGraph().getBounds().isEmpty() && 
        getGraph().getParent() != null &&    
        getGraph().getParent() instanceof TSENode)
    {
      TSENode parentNode = (TSENode)getGraph().getParent();
      if (parentNode.isExpanded())
      {
        oldCenter = parentNode.getCenter();
      }
    }
    

    // temporarily disable event firing to prevent handlers added
    // when the object is constructed from getting wind of the new
    // object.
    boolean fireEvents = graph.isFiringEvents();
    graph.setFireEvents(false);
    // An explicit type is checked before the node creator. The default type is used only when
    // neither applies.
    if (typeSpecified)
    {
      // add the node of the specified type
      node = (TSENode)graph.addNode(nodeType);
    }
    else if (nodeCreator != null)
    {
      // use node creator to add a node
      node = nodeCreator.addNode(graph);
    }
    else
    {
      // use node of the default type
      node = (TSENode)graph.addNode();
    }
    // set the center of the node to be the specified position
    node.setCenter(x, y);

    // defer update messages like selecting the node. This prevents the 
    // visuals in the view layer from being updated prematurely when the 
    // model is changing.
    // remove the node from the graph in order to fire the event
    node.getOwnerGraph().remove(node);
    // reset fireEvents to previous value
    graph.setFireEvents(fireEvents);

    // Listeners may veto this event. The node is reinserted only if the event is accepted.
    if (graph.fireEvent(new TSGraphChangeEvent(2L,
      new TSGraphChangeEventData(node, null,
      graph)), true))
    {
      // insert back the node into the graph after firing the event.
      node.getOwnerGraph().insert(node);
    }
    else
    {
      // don't add the command to the undo history because the event has
      // been vetoed.
      setAddToUndoHistory(false);
    }

    // copy over the ui from the creator
    TSENode node = getNode();
    // Each node gets its own clone of the UI, so nodes do not share one UI instance.
    node.setUI((TSEObjectUI)nodeUI.clone());
    node.setSelected(true);
  }  // doAction()

  /*
   * Removes the added node.
   */
  protected void undoAction() throws Throwable
  {
    // Margins come only from setMarginLists. If that was never called, graphs is null and only the
    // node is removed.
    graph.remove(node);
    restoreMargins();
    
    // The parent's center is put back only if doAction saved it and the graph's parent is still a
    // node.
    if (oldCenter != null && 
        getGraph().getParent() instanceof TSENode)
    {
      ((TSGNode)getGraph().getParent()).setCenter(oldCenter);
    }
  }  // undoAction()

  /*
   * Performs the redo of adding a node.
   */
  protected void redoAction() throws Throwable
  {
    // Redo reinserts the same node object rather than creating a new one.
    graph.insert(node);
    // set the node as selected when redo is activated
    getNode().setSelected(true);
  }  // redoAction()


  /**
   * Returns the type of the node.
   *
   * @return The type of the node.
   */
  public int getType()
  {
    return nodeType;
  }


  /**
   * Returns the X coordinate of the position of the node.
   *
   * @return The X coordinate of the position of the node.
   */
  public double getX()
  {
    return x;
  }


  /**
   * Returns the Y coordinate of the position of the node.
   *
   * @return The Y coordinate of the position of the node.
   */
  public double getY()
  {
    return y;
  }


  /**
   * Returns the graph on which a node was added.
   *
   * @return The graph on which a node was added.
   */
  public TSEGraph getGraph()
  {
    return graph;
  }


  /**
   * Returns the node that was added.
   *
   * @return The node that was added.
   */
  public TSENode getNode()
  {
    return node;
  }


  /**
   * Restores the margins of the nested graphs.
   */
  private void restoreMargins()
  {
    if (graphs != null)
    {
      Iterator it = graphs.iterator();
      Iterator itMargin = margins.iterator();
      while (it.hasNext())
      {
        TSDGraph graph = (TSEGraph)it.next();
        TSGraphTailor tailor = graph.getTailor();
        // margins must hold at least as many entries as graphs. Otherwise next() throws
        // NoSuchElementException.
        double margin[] = (double[])itMargin.next();
        // Originals are read before the current margins change and written back afterwards, so
        // they end up as they were.
        double origLeft = tailor.getOriginalLeftMargin();
        double origRight = tailor.getOriginalRightMargin();
        double origBottom = tailor.getOriginalBottomMargin();
        double origTop = tailor.getOriginalTopMargin();

        tailor.setLeftMargin(margin[0]);
        tailor.setRightMargin(margin[1]);
        tailor.setBottomMargin(margin[2]);
        tailor.setTopMargin(margin[3]);

        tailor.setOriginalLeftMargin(origLeft);
        tailor.setOriginalRightMargin(origRight);
        tailor.setOriginalBottomMargin(origBottom);
        tailor.setOriginalTopMargin(origTop);

        // Bounds are recomputed after all margins of this graph are set.
        graph.updateBounds();
      }
    }
  }


  /**
   * Sets the graph and margin collections to be used when performing
   * undo and redo.
   * 
   * @param graphList A <code>List</code> of TSGraph instances.  This should
   * match the list of margins provided in <code>marginList</code>.
   * 
   * @param marginList A <code>List</code> of double[] instances.
   */
  public void setMarginLists(List graphList, List marginList)
  {
    // Both lists are copied, so later changes to the caller's lists do not affect undo. Entries
    // must be in matching order, and each margin is a double[4] holding left, right, bottom, top.
    graphs = new Vector(graphList);
    margins = new Vector(marginList);
  }


  /**
   * Returns the node UI.
   *
   * @return The node UI.
   */
  public TSENodeUI getUI()
  {
    return nodeUI;
  }

}
