package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.ui.TSELabelUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Allows to add an edge label to the graph.
 *
 *
 */
public class TSEAddEdgeLabelCommand extends TSCommand
{
  /**
   * X coordinate of the center of the label.
   */
  double x;


  /**
   * Y coordinate of the center of the label.
   */
  double y;


  /**
   * Text of the label.
   */
  String text;


  /**
   * The edge to which the label belongs.
   */
  TSEEdge edge;


  /**
   * Preserved for undo.
   */
  TSEEdgeLabel label;


  /**
   * Preserved for undo.
   */
  List graphs;


  /**
   * Preserved for undo.
   */
  List margins;

  /**
   * Label UI.
   */
  TSELabelUI labelUI;

  /**
   * Constructs a command that adds an edge label to an edge.
   *
   * @param edge The edge to which the label is added.
   * @param x    X coordinate of the center of the label.
   * @param y    Y coordinate of the center of the label.
   * @param text Text of the label.
   * @param labelUI Label UI.
   */
  public TSEAddEdgeLabelCommand(TSEEdge edge, double x, double y, String text,
    TSELabelUI labelUI)
  {
    // Construction fails unless the editing feature is enabled.
    FeatureGate.require(FeatureGate.EDITING);
    this.edge = edge;
    this.x = x;
    this.y = y;
    this.text = text;
    this.labelUI = labelUI;
  }


  /*
   * Handles the definition of the add edge label action.
   */
  protected void doAction() throws Throwable
  {
    // get the edge's owner graph
    TSGraph graph = edge.getOwnerGraph();

    // defer update messages like selecting the edge. This prevents the
    // visuals in the view layer from being updated prematurely when the
    // model is changing.
    // retrieve the old value of EventsFiring, so it can be set back when done.
    boolean fireEvents = graph.isFiringEvents();
    // disabling firing messages
    graph.setFireEvents(false);

    // make sure all the margins are saved before anything is changed.
    storeOldMargins();
    // The label is created while events are off, so listeners do not see it before the add event
    // below.
    label = (TSEEdgeLabel)edge.addLabel();

      // get the desired local offset for label, because changing the
      // label text resets the offset
      TSConstSize localOffset = label.getLocalOffset();

      label.setText(text);

      // set the local offset again, before the center, which it would move back
      label.setLocalOffset(localOffset);
      label.setCenter(x, y);

    // remove the label so that it is inserted only after the event
    // has been accepted.
    edge.remove(label);

    // reset fireEvents to previous value
    graph.setFireEvents(fireEvents);

    // fire event asking listeners to accept the add
    if (graph.fireEvent(new TSDrawingChangeEvent(
         2L,
         new TSDrawingChangeEventData(label, null,
         edge)), true))
    {
      edge.insert(label);
    }
    else
    {
      // don't add the command to the undo history because the event has
      // been vetoed.
      setAddToUndoHistory(false);
    }

    // copy over the UI from the global label UI
    getEdgeLabel().setUI((TSELabelUI)labelUI.clone());
  }  // doAction()

  /*
   * Removes the added label.
   */
  protected void undoAction() throws Throwable
  {
    edge.remove(label);
    // Restores the margins captured in doAction. Nothing happens if the edge had no owner graph
    // manager at that time.
    restoreMargins();
  }  // undoAction()

  /*
   * Performs the redo of adding a label.
   */
  public void redoAction() throws Throwable
  {
    edge.insert(label);
    // Redo selects the label, although doAction leaves its selection as it was.
    getEdgeLabel().setSelected(true);
  }  // redoAction()


  /*
   * Returns the affected objects that need to be updated after command
   * completed.
   */
  public List getAffectedObjects()
  {
    // A new list on every call. It is empty until doAction has created a label.
    List list = new Vector();
    if ( label != null )
    {
      list.add(label);
    }
    return list;
  }  // getAffectedObjects()


  /*
   * (non-Java-doc)
   * @see TSCommand#undoCleanup()
   */
  protected void undoCleanup()
  {
    // The label is disposed only when nothing owns it. A label still attached to an edge is kept.
    if (!label.isOwned())
    {
      label.dispose();
    }
  }


  /**
   * Returns X coordinate of the center of the label.
   *
   * @return X coordinate of the center of the label.
   */
  public double getX()
  {
    return x;
  }


  /**
   * Returns Y coordinate of the center of the label.
   *
   * @return Y coordinate of the center of the label.
   */
  public double getY()
  {
    return y;
  }


  /**
   * Returns the text of the label.
   *
   * @return The text of the label.
   */
  public String getText()
  {
    return text;
  }


  /**
   * Returns the edge to which the label was added.
   *
   * @return The edge to which the label was added.
   */
  public TSEEdge getEdge()
  {
    return edge;
  }


  /**
   * Returns the label that was added.
   *
   * @return The label that was added.
   */
  public TSEEdgeLabel getEdgeLabel()
  {
    return label;
  }


  /**
   * Stores the old margins.
   */
  private void storeOldMargins()
  {
    TSDGraphManager gm = null;

    // The owner chain is checked one step at a time. With no owner or no graph manager, graphs
    // stays null and restoreMargins does nothing.
    if ((edge.getOwner() != null) &&
      ((gm = (TSEGraphManager)edge.getOwner().getOwnerGraphManager()) != null))
    {
      graphs = new Vector();
      margins = new Vector();
      TSNestingManager.buildAllNestedGraphList(gm.
        getMainDisplayGraph(), graphs, false);
      if (graphs != null)
      {
        Iterator it = graphs.iterator();
        while (it.hasNext())
        {
          // Entry order is left, right, bottom, top, matching restoreMargins.
          double margin[] = new double[4];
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
    if (graphs != null)
    {
      Iterator it = graphs.iterator();
      Iterator itMargin = margins.iterator();
      while (it.hasNext())
      {
        TSEGraph graph = (TSEGraph)it.next();
        TSGraphTailor tailor = graph.getTailor();
        // graphs and margins are parallel lists, so each pair of next() calls belongs together.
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
   * Returns the label UI.
   *
   * @return The label UI.
   */
  public TSELabelUI getUI()
  {
    return labelUI;
  }

}
