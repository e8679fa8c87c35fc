package com.ralrotro.interactive.swing.tool;

import com.ralrotro.canvas.swing.TSBaseSwingCanvas;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGEdge;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graphicaldrawing.TSBaseTransform;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEConnectorLabel;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.graphicaldrawing.TSEObject;
import com.ralrotro.graphicaldrawing.TSEPNode;
import com.ralrotro.graphicaldrawing.TSESolidObject;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.graphicaldrawing.event.TSEEventManager;
import com.ralrotro.graphicaldrawing.ui.TSELabelUI;
import com.ralrotro.graphicaldrawing.ui.TSENodeUI;
import com.ralrotro.graphicaldrawing.ui.TSERectangularUI;
import com.ralrotro.graphicaldrawing.ui.ar;
import com.ralrotro.interactive.TSInteractivePreferenceTailor;
import com.ralrotro.interactive.editing.control.TSResizeControl;
import com.ralrotro.interactive.swing.TSEHitTesting;
import com.ralrotro.interactive.swing.TSSwingCanvas;
import com.ralrotro.interactive.tool.TSTool;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.ListIterator;

import javax.swing.JComponent;

/**
 * Base for Swing canvas tools: hit testing of graph objects and grapples, auto-scrolling,
 * dirty-region repainting, and cursor and tool switching. Most methods cast the canvas to
 * TSBaseSwingCanvas and need one attached through setSwingCanvas.
 */
public abstract class TSEWindowTool extends TSTool
{
   /**
    * Minimum auto-scroll amount, in device pixels, used by updateVisibleArea.
    */
   static final int DEFAULT_SCROLLING_STEP = 10;

   Cursor defaultCursor;
   Cursor actionCursor;
   TSSwingCanvas swingCanvas;

   /**
    * Set only by setSwingCanvas.
    */
   JComponent innerCanvas;

   /**
    * Default radius for getClosestConnector. The setter accepts only positive values.
    */
   private double connectorHitTolerance = 10.0D;

   int scrollingStep = DEFAULT_SCROLLING_STEP;

   /**
    * Defaults to the runtime class name until setName is called.
    */
   String toolName = getClass().getName();

   /**
    * Null means nothing is pending, and paintDirtyRegion then repaints the whole canvas.
    * getDirtyRegion returns this object itself, so callers that change it change the pending
    * region.
    */
   TSRect dirtyRegion;

   public TSEWindowTool()
   {
      this.defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
      this.actionCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
   }

   protected void activate()
   {
      // init is the hook subclasses override to prepare the tool each time it is activated.
      init();
   }

   protected void init()
   {
   }

   public void paint(TSEGraphics gr)
   {
   }

   /**
    * Returns the hit testing object.
    *
    * @return a hit testing object
    */
   public TSEHitTesting getHitTesting()
   {
      return getSwingCanvas().getHitTesting();
   }

   /**
    * Returns the node at point <code>p</code> in the currently active graph.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @return the first node <code>TSENode</code> found that contains the
    *  given point, or <code>null</code> if no such node is found.
    */
   public TSENode getNodeAt(TSConstPoint p, TSEObject a)
   {
      // Delegates with the displayed graph. The search tests a zero-size rectangle at p, so there
      // is no tolerance for nodes.
      return getNodeAt(p, a, getGraph());
   }

   /**
    * Returns the node at point <code>p</code> from a given graph
    * <code>g</code>
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @param g the graph containing the nodes to search. Can be an
    *  intergraph, too.
    * @return the first node <code>TSENode</code> found that contains the
    *  given point, or <code>null</code> if no such node is found.
    */
   public TSENode getNodeAt(TSConstPoint p, TSEObject a, TSEGraph g)
   {
      // get node
      return (TSENode) (((TSDGraph) g).getLastNodeTouchingBounds(new TSConstRect(p.getX(), p.getY(), p.getX(), p.getY()), a));
   }

   /**
    * Returns the label of a node at point <code>p</code> in the currently
    * active graph.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @return the first node label <code>TSENodeLabel</code> found that
    *  contains the given point, or <code>null</code> if no such label is
    *  found.
    */
   public TSENodeLabel getNodeLabelAt(TSConstPoint p, TSEObject a)
   {
      return getNodeLabelAt(p, a, getGraph());
   }

   /**
    * Returns the label of a node at point <code>p</code> from a graph
    * <code>g</code>.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @param g the graph containing the nodes to search. Can be an
    *  intergraph, too.
    * @return the first node label <code>TSENodeLabel</code> found that
    *  contains the given point, or <code>null</code> if no such label is
    *  found.
    */
   public TSENodeLabel getNodeLabelAt(TSConstPoint p, TSEObject a, TSEGraph g)
   {
      // get label
      return (TSENodeLabel) (((TSDGraph) g).getLastNodeLabelTouchingBounds(new TSConstRect(p.getX(), p.getY(), p.getX(), p.getY()), a));
   }

   /**
    * Returns the connector at point <code>p</code> in the currently active
    * graph.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @return the first connector <code>TSEConnector</code> found that
    *  contains the given point, or <code>null</code> is no such connector is
    *  found.
    */
   public TSEConnector getConnectorAt(TSConstPoint p, TSEObject a)
   {
      return getConnectorAt(p, a, getGraph());
   }

   /**
    * Returns the connector at point <code>p</code> from a graph <code>
    * g</code>.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @param g the graph containing the connectors to search. Can be an
    *  intergraph, too.
    * @return the first connector <code>TSEConnector</code> found that
    *  contains the given point, or <code>null</code> is no such connector is
    *  found.
    */
   public TSEConnector getConnectorAt(TSConstPoint p, TSEObject a, TSEGraph g)
   {
      // get connector
      return (TSEConnector) (((TSDGraph) g).getLastConnectorTouchingBounds(new TSConstRect(p.getX(), p.getY(), p.getX(), p.getY()), a));
   }

   /**
    * Returns the label of a connector at point <code>p</code> in the
    * currently active graph.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @return the first connector label <code>TSEConnectorLabel</code> found
    *  that contains the given point, or <code>null</code> if no such label
    *  is found.
    */
   public TSEConnectorLabel getConnectorLabelAt(TSConstPoint p, TSEObject a)
   {
      return getConnectorLabelAt(p, a, getGraph());
   }

   /**
    * Returns the label of a connector at point <code>p</code> from a graph
    * <code>g</code>.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @param g the graph containing the connectors to search. Can be an
    *  intergraph, too.
    * @return the first connector label <code>TSEConnectorLabel</code> found
    *  that contains the given point, or <code>null</code> if no such label
    *  is found.
    */
   public TSEConnectorLabel getConnectorLabelAt(TSConstPoint p, TSEObject a, TSEGraph g)
   {
      // get connector label
      return (TSEConnectorLabel) (((TSDGraph) g).getLastConnectorLabelTouchingBounds(new TSConstRect(p.getX(), p.getY(), p.getX(), p.getY()), a));
   }

   /**
    * Returns the intergraph edge at point <code>p</code> from a graph <code>
    * g</code>.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @param g the graph containing the edges to search. Can be an
    *  intergraph, too.
    * @return the first intergraph edge <code>TSEEdge</code> found that
    *  contains the given point, or <code>null</code> is no such intergraph edge is
    *  found.
    */
   public TSEEdge getIntergraphEdgeAt(TSConstPoint p, TSEObject a, TSEGraph g)
   {
      // If no edge is added to the intergraph manager, then return null.
      if(((TSGraphManager) ((TSBaseSwingCanvas) getSwingCanvas()).getGraphManager()).intergraphEdges().isEmpty())
      {
         // Returns before building the tolerance square when the graph manager holds no intergraph
         // edges at all.
         return null;
      }
      // Same half-tolerance square around p as getEdgeAt.
      double hitTolerance = (new TSInteractivePreferenceTailor(((TSBaseSwingCanvas) getSwingCanvas()).getPreferenceData())).getHitTolerance() / 2;
      // get edge
      return ((TSEEdge) ((TSDGraph) g).getLastIntergraphEdgeTouchingBounds(
         new TSConstRect(p.getX() - hitTolerance, p.getY() - hitTolerance, p.getX() + hitTolerance, p.getY() + hitTolerance),
         a));
   }

   /**
    * Returns the graph edge at point <code>p</code> in the currently active
    * graph.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @return the first edge <code>TSEEdge</code> found that
    *  contains the given point, or <code>null</code> is no such edge is
    *  found.
    */
   public TSEEdge getEdgeAt(TSConstPoint p, TSEObject a)
   {
      return getEdgeAt(p, a, getGraph());
   }

   /**
    * Returns the graph edge at point <code>p</code> from a graph <code>
    * g</code>.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @param g the graph containing the edges to search. Can be an
    *  intergraph, too.
    * @return the first edge <code>TSEEdge</code> found that contains the
    *  given point, or <code>null</code> is no such edge is found.
    */
   public TSEEdge getEdgeAt(TSConstPoint p, TSEObject a, TSEGraph g)
   {
      // get edge
      double hitTolerance = (new TSInteractivePreferenceTailor(((TSBaseSwingCanvas) getSwingCanvas()).getPreferenceData())).getHitTolerance() / 2;
      // Edges get a square as wide as the hit tolerance around p, while nodes, labels, connectors
      // and path nodes are searched with a zero-size rectangle at p.
      return ((TSEEdge) ((TSDGraph) g).getLastEdgeTouchingBounds(
         new TSConstRect(p.getX() - hitTolerance, p.getY() - hitTolerance, p.getX() + hitTolerance, p.getY() + hitTolerance),
         a));
   }

   /**
    * Returns the label of an edge at point <code>p</code> in the currently
    * active graph.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @return the first edge label <code>TSEEdgeLabel</code> found that
    *  contains the given point, or <code>null</code> if no such label is
    *  found.
    */
   public TSEEdgeLabel getEdgeLabelAt(TSConstPoint p, TSEObject a)
   {
      return getEdgeLabelAt(p, a, getGraph());
   }

   /**
    * Returns the label of an edge at point <code>p</code> from a graph
    * <code>g</code>.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @param g the graph containing the edges to search. Can be an
    *  intergraph, too.
    * @return the first edge label <code>TSEEdgeLabel</code> found that
    *  contains the given point, or <code>null</code> if no such label is
    *  found.
    */
   public TSEEdgeLabel getEdgeLabelAt(TSConstPoint p, TSEObject a, TSEGraph g)
   {
      // get label
      return (TSEEdgeLabel) (((TSDGraph) g).getLastEdgeLabelTouchingBounds(new TSConstRect(p.getX(), p.getY(), p.getX(), p.getY()), a));
   }

   /**
    * Returns the path node at point <code>p</code> in the currently active
    * graph.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @return the first path node <code>TSEPNode</code> found that contains
    *  the given point, or <code>null</code> if no such path node is found.
    */
   public TSEPNode getPathNodeAt(TSConstPoint p, TSEObject a)
   {
      return getPathNodeAt(p, a, getGraph());
   }

   /**
    * Returns the path node at point <code>p</code> from a graph
    * <code>g</code>.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @param g the graph containing the path nodes to search. Can be an
    *  intergraph, too.
    * @return the first path node <code>TSEPNode</code> found that contains
    *  the given point, or <code>null</code> if no such path node is found.
    */
   public TSEPNode getPathNodeAt(TSConstPoint p, TSEObject a, TSEGraph g)
   {
      // get path node
      return (TSEPNode) (((TSDGraph) g).getLastPathNodeTouchingBounds(new TSConstRect(p.getX(), p.getY(), p.getX(), p.getY()), a));
   }

   /**
    * Returns the path edge at point <code>p</code> in the currently active
    * graph.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @return the first path edge <code>TSPEdge</code> found that
    *  contains the given point, or <code>null</code> is no such path edge is
    *  found.
    */
   public TSPEdge getPathEdgeAt(TSConstPoint p, TSEObject a)
   {
      return getPathEdgeAt(p, a, getGraph());
   }

   /**
    * Returns the path edge at point <code>p</code> from a graph <code>
    * g</code>.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from/include after in the (top-down)
    *  search. If <code>null</code>, then the search is started from the top.
    * @param g the graph containing the path edges to search. Can be an
    *  intergraph, too.
    * @return the first path edge <code>TSPEdge</code> found that
    *  contains the given point, or <code>null</code> is no such path edge is
    *  found.
    */
   public TSPEdge getPathEdgeAt(TSConstPoint p, TSEObject a, TSEGraph g)
   {
      // get path edge
      double hitTolerance = (new TSInteractivePreferenceTailor(((TSBaseSwingCanvas) getSwingCanvas()).getPreferenceData())).getHitTolerance() / 2;
      // Path edges use the same tolerance square as edges.
      return (((TSDGraph) g).getLastPathEdgeTouchingBounds(
         new TSConstRect(p.getX() - hitTolerance, p.getY() - hitTolerance, p.getX() + hitTolerance, p.getY() + hitTolerance),
         a));
   }

   /**
    * Returns the connector object in the passed node that is closest to the
    * given point.  The connector must be within the specified tolerance.
    * The default tolerance is 10. However, the tolerance can be changed by
    * the <code>setConnectorHitTolerance()</code> method.
    *
    * @param n the given base node that contains a connector object closest
    *  to the given hit point.
    * @param p the point where the hit is taking place.
    * @return the connector object nearest the given hit point, if it's
    *  within the specified tolerance.
    * @see #getConnectorHitTolerance()
    * @see #setConnectorHitTolerance(double)
    */
   public TSEConnector getClosestConnector(TSENode n, TSConstPoint p)
   {
      // A missing node or point gives no connector.
      if ((n == null) || (p == null))
      {
         return null;
      }

      java.util.List conns = n.connectors();
      TSEConnector closestConnector = null;
      double diff;
      double tol = getConnectorHitTolerance();
      int numItems = conns.size();

      for (int i = 0; i < numItems; i++)
      {
         TSEConnector con = (TSEConnector) conns.get(i);
         // The tolerance shrinks to each accepted distance, so only a closer or equally close
         // connector replaces the current one, and ties go to the later connector. Example with
         // tolerance 10 and distances 8, 12, 8: the first is taken, the second rejected, and the
         // third replaces the first.
         if ((diff = p.distance(con.getCenterX(), con.getCenterY())) <= tol )
         {
            tol = diff;
            closestConnector = con;
         }
      }

      return closestConnector;
   }

   /**
    * Returns the connector hit tolerance value.
    *
    * @return the connector hit tolerance value.
    */
   public double getConnectorHitTolerance()
   {
      return connectorHitTolerance;
   }

   /**
    * Sets the value of the connector hit tolerance. <tt>value</tt> must
    * be greater than 0.
    *
    * @param value the connector hit tolerance value.
    */
   public void setConnectorHitTolerance(double value)
   {
      // Zero, negative and NaN values are ignored, and the previous tolerance stays.
      if (value > 0)
      {
         connectorHitTolerance = value;
      }
   }

   /**
    * Returns the graph object at point <code>p</code> in the currently
    * active graph.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @return the first graph object <code>TSEGraphObject</code> found
    *  that contains the given point, or <code>null</code> if no such object
    *  is found.
    */
   public TSEObject getObjectAt(TSConstPoint p)
   {
      // getObjectAt with null TSEObject
      return getObjectAt(p, null);
   }

   /**
    * Returns the graph object at point <code>p</code> in the currently
    * active graph.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from in the (top-down) search. If
    *  <code>null</code>, then the search is started from the top.
    * @return the first graph object <code>TSEGraphObject</code> found
    *  that contains the given point, or <code>null</code> if no such object
    *  is found.
    */
   public TSEObject getObjectAt(TSConstPoint p, TSEObject a)
   {
      // getObjectAt in this graph
      return getObjectAt(p, a, getGraph());
   }

   /**
    * Returns the graph object at point <code>p</code> for graph
    * <code>g</code>.
    *
    * @param p the point to use for the test. In internal graph coordinates.
    * @param a the graph object to start from in the (top-down) search. If
    *  <code>null</code>, then the search is started from the top.
    * @param g the graph to search in.
    * @return the first graph object <code>TSEGraphObject</code> found
    *  that contains the given point, or <code>null</code> if no such object
    *  is found.
    */
   public TSEObject getObjectAt(TSConstPoint p, TSEObject a, TSEGraph g)
   {
      TSEObject result = null;
      TSENode node = null;
      TSEEdge edge = null;
      TSEConnector con = null;
      TSEPNode pathNode = null;
      // With no marker object every hit is eligible. Otherwise hits are skipped until a itself has
      // been matched, and only the next hit after it is taken, so repeated calls step down through
      // stacked objects.
      boolean haveMarker = a == null;

      // transform point
      TSRect pointRect = new TSRect(p.getX(), p.getY(), p.getX(), p.getY());
      ((TSDGraph) g).inverseExpandedTransformRect(pointRect);

      // adjust for tolerance (for edges)
      double hitTolerance = (new TSInteractivePreferenceTailor(((TSBaseSwingCanvas) getSwingCanvas()).getPreferenceData())).getHitTolerance() / 2;
      // Half the preference tolerance on each side gives a square as wide as the tolerance. For a
      // tolerance of 6 and p = (10, 10) the square spans 7 to 13 on both axes. This square is used
      // for edge hits only; labels, path nodes, connectors and nodes are tested against the
      // zero-size pointRect.
      TSRect edgeTestRect = new TSRect(p.getX() - hitTolerance, p.getY() - hitTolerance, p.getX() + hitTolerance, p.getY() + hitTolerance);

      // first check for intergraph edges
      if (((TSDGraph) g).getOwnerGraphManager().queryIntergraph() != null)
      {
         java.util.List intEdges = ((TSDGraph) g).getOwnerGraphManager().intergraphEdges();
         ListIterator itEdges = intEdges.listIterator(intEdges.size());
         while (itEdges.hasPrevious())
         {
            TSEEdge e = (TSEEdge) itEdges.previous();
            // Only intergraph edges drawn in g count, so a search of a nested graph does not pick
            // up intergraph edges placed in another graph.
            if (((TSGEdge) e).getTransformGraph() == g)
            {
               if (result == null)
               {
                  result = (TSEObject) (((TSDEdge) e).getLocalLastLabelTouchingBounds(pointRect, a));
               }
               if ((result == null) && (pathNode == null))
               {
                  pathNode = (TSEPNode) (((TSDEdge) e).getLocalLastPathNodeTouchingBounds(pointRect, a));
                  if (pathNode != null)
                  {
                     // check if any of the path edges attached to this node are visible
                     // if not, don't return a pathNode.
                     int first = ((TSDEdge) e).pathEdges().indexOf(((TSDEdge) e).getFirstDrawablePEdge());
                     int last = ((TSDEdge) e).pathEdges().indexOf(((TSDEdge) e).getLastDrawablePEdge());
                     int index = ((TSDEdge) e).pathNodes().indexOf(pathNode);
                     // Path node k is kept only when first <= k < last. Example: drawable path
                     // edges at indexes 2 to 5 keep path nodes 2, 3 and 4 and drop node 5.
                     if (index < first || index >= last)
                     {
                        pathNode = null;
                     }
                  }
               }
               // Intergraph edges must be both visible and viewable, and are tested with
               // intersects on the unconverted tolerance square. Graph edges below are tested with
               // locallyIntersects after conversion.
               if (result == null && pathNode == null && edge == null && (((TSDEdge) e).isVisible() && ((TSDEdge) e).isViewable())
                  && e.intersects(edgeTestRect) )
               {
                  if (haveMarker)
                  {
                     edge = e;
                  }
                  // Example with a = B and hits met in order A, B, C: A is skipped, matching B
                  // arms the marker, and C becomes the candidate. Only a itself re-arms the flag,
                  // so at most one hit after a is accepted.
                  haveMarker = e.equals(a);
               }
            }
         }

         // Within one pass a label beats a path node, and a path node beats an edge, whatever
         // their order in the list.
         if (result == null)
         {
            result = pathNode;
         }
         if (result == null)
         {
            result = edge;
         }

         // Clear the intergraph candidates so they cannot block the graph-edge and node passes
         // that follow.
         edge = null;
         pathNode = null;
      }

      // The tolerance square is converted to local coordinates only in this pass. The intergraph
      // loop above must keep using it unconverted, so the conversion has to stay after that loop.
      if (result == null)
      {
         // search edges
         ListIterator itEdges = ((TSGraph) g).edges().listIterator(((TSGraph) g).edges().size());

         // transform the tolerance rectangle into local coordinates
         g.inverseExpandedTransformRect(edgeTestRect);

         while (itEdges.hasPrevious())
         {
            TSEEdge e = (TSEEdge) itEdges.previous();
            if (result == null)
            {
               result = (TSEObject) (((TSDEdge) e).getLocalLastLabelTouchingBounds(pointRect, a));
            }
            if ((result == null) && (pathNode == null))
            {
               pathNode = (TSEPNode) (((TSDEdge) e).getLocalLastPathNodeTouchingBounds(pointRect, a));

               if (pathNode != null)
               {
                  // check if any of the path edges attached to this node are visible
                  // if not, don't return a pathNode.
                  int first = ((TSDEdge) e).pathEdges().indexOf(((TSDEdge) e).getFirstDrawablePEdge());
                  int last = ((TSDEdge) e).pathEdges().indexOf(((TSDEdge) e).getLastDrawablePEdge());
                  int index = ((TSDEdge) e).pathNodes().indexOf(pathNode);
                  // Same drawable-range rule as for intergraph edges above.
                  if (index < first || index >= last)
                  {
                     pathNode = null;
                  }
               }
            }
            if (result == null && pathNode == null && edge == null && e.locallyIntersects(edgeTestRect))
            {
               if (haveMarker)
               {
                  edge = e;
               }

               haveMarker = e.equals(a);
            }
         }

         if (result == null)
         {
            result = pathNode;
         }

         if (result == null)
         {
            result = edge;
         }
      }

      if (result == null)
      {
         // search nodes and corresponding connectors & labels
         ListIterator itNodes = ((TSGraph) g).nodes().listIterator(((TSGraph) g).nodes().size());

         while (itNodes.hasPrevious())
         {
            TSENode node2 = (TSENode) itNodes.previous();

            if (result == null)
            {
               // search connectors and corresponding labels
               ListIterator itConnectors = ((TSDNode) node2).connectors().listIterator(((TSDNode) node2).connectors().size());

               while (itConnectors.hasPrevious())
               {
                  TSEConnector c = (TSEConnector) itConnectors.previous();
                  if (result == null)
                  {
                     result = (TSEObject) (((TSConnector) c).getLocalLastLabelTouchingBounds(pointRect, a));
                  }
                  if ((result == null) && (con == null))
                  {
                     // Connectors are hit only by the exact point, with no tolerance, and only
                     // when visible.
                     if (((TSConnector) c).isVisible() && ((TSConnector)c).locallyIntersects(pointRect) )
                     {
                        if (haveMarker)
                        {
                           con = c;
                        }

                        haveMarker = c.equals(a);
                     }
                  }
               }

               // The node's own label is checked before its connector is returned, so the
               // precedence here is connector label, node label, connector, node.
               if (result == null)
               {
                  result = (TSEObject) (((TSDNode) node2).getLocalLastLabelTouchingBounds(pointRect, a));
               }

               if (result == null)
               {
                  result = con;
               }

               // also check this node
               if ((result == null) && (node == null))
               {
                  if (((TSDNode) node2).isVisible() && ((TSGNode) node2).locallyIntersects(pointRect) )
                  {
                     if (haveMarker)
                     {
                        node = node2;
                     }

                     haveMarker = node2.equals(a);
                  }
               }

               if (result == null)
               {
                  result = node;
               }

               // With nested editing on, the first node found ends the search. An expanded node
               // passes the original p to its nested graph, and that recursive call converts the
               // point itself.
               if ((getSwingCanvas().isNestedGraphEditingEnabled()) && (node != null))
               {
                  if (((TSDNode) node).isExpanded())
                  {
                     TSEGraph nestedGraph = (TSEGraph) TSNestingManager.getNestedGraph(node);
                     TSEObject nestedResult = getObjectAt(p, a, nestedGraph);

                     if (nestedResult != null)
                     {
                        // inside nested graph ...
                        return nestedResult;
                     }
                     else if (!((TSDNode) node).intersectsNodeFrame(p))
                     {
                        // A point inside an expanded node that is neither on its frame nor on
                        // anything nested counts as no hit.
                        return null;
                     }
                  }

                  // The node itself is returned when it is collapsed, or when the point lies on
                  // its frame.
                  return result;
               }
            }
         }
     }

      return result;
   }

   /**
    * Returns grapple hit at point <code>p</code> or <code>0</code> if no
    * grapple is hit.
    *
    * @param p a point to test in world coordinates
    * @return the positive value according to the hit grapple and <code>0</code>
    *  if no grapple is hit.
    */
   public int getGrappleAt(TSConstPoint p)
   {
      // Grapples are tested in device space. p becomes a 1 by 1 pixel rectangle, and each owner's
      // local-to-main transform is composed with the canvas transform.
      TSEGraphManager gm = ((TSBaseSwingCanvas) swingCanvas).getGraphManager();

      // hit rectangle in device coordinates
      Rectangle r = new Rectangle(((TSBaseTransform) ((TSBaseSwingCanvas) swingCanvas).transform).xToDevice(p.getX()),
         ((TSBaseTransform) ((TSBaseSwingCanvas) swingCanvas).transform).yToDevice(p.getY()), 1, 1);

      int grapple = 0;

      // Candidates are checked in a fixed order: selected nodes, free edge labels, node labels,
      // connector labels, then free path nodes. The first nonzero grapple wins.
      // getOwnerOfGrappleAt follows the same order and must be kept in step with it.
      if (gm.hasSelectedNodes())
      {
         java.util.List selNodes = gm.selectedNodes();

         for (Iterator it = selNodes.iterator(); it.hasNext();)
         {
            TSENode node = (TSENode) it.next();
            TSENodeUI nui = (TSENodeUI) node.getUI();
            // get transform from local orientation to main orientation
            TSExpTransform transform = ((TSDGraph) ((TSNode) nui.getOwnerNode()).getOwnerGraph()).getLocalToMainDisplayGraphTransform();
            // Objects without a local-to-main transform are skipped.
            if (transform == null)
            {
               continue;
            }

            // compose this transform with the cumulative transform of
            //  the graph
            transform = TSTransform.compose(((TSBaseSwingCanvas) swingCanvas).getTransform(), transform);

            grapple = ((TSERectangularUI) nui).getGrappleTouchingBounds(r, transform);

            if (grapple != 0)
            {
               return grapple;
            }
         }
      }

      // same for edge labels ...
      if ((((TSBaseSwingCanvas) swingCanvas).getGraphManager()).hasSelectedEdgeLabels(true /* free only */))
      {
         java.util.List selEdgeLabels = (((TSBaseSwingCanvas) swingCanvas).getGraphManager()).selectedEdgeLabels(true /* free only */);

         for (Iterator it = selEdgeLabels.iterator(); it.hasNext();)
         {
            TSEEdgeLabel edgeLabel = (TSEEdgeLabel) it.next();
            TSELabelUI eli = (TSELabelUI) edgeLabel.getUI();
            // get transform from local orientation to main orientation
            TSExpTransform transform = eli.getOwnerLabel().getTransformGraph().getLocalToMainDisplayGraphTransform();
            if (transform == null)
            {
               continue;
            }
            // compose this transform with the cumulative transform of
            //  the graph
            transform = TSTransform.compose(((TSBaseSwingCanvas) swingCanvas).getTransform(), transform);

            grapple = ((TSERectangularUI) eli).getGrappleTouchingBounds(r, transform);

            if (grapple != 0)
            {
               return grapple;
            }
         }
      }

      // .. and for node labels
      if ((((TSBaseSwingCanvas) swingCanvas).getGraphManager()).hasSelectedNodeLabels())
      {

         java.util.List selNodeLabels = (((TSBaseSwingCanvas) swingCanvas).getGraphManager()).selectedNodeLabels();

         for (Iterator it = selNodeLabels.iterator(); it.hasNext();)
         {
            TSENodeLabel nodeLabel = (TSENodeLabel) it.next();
            TSELabelUI nli = (TSELabelUI) nodeLabel.getUI();
            // get transform from local orientation to main orientation
            TSExpTransform transform = ((TSDGraph) nli.getOwnerLabel().getOwnerGraph()).getLocalToMainDisplayGraphTransform();
            if (transform == null)
            {
               continue;
            }
            // compose this transform with the cumulative transform of
            //  the graph
            transform = TSTransform.compose(((TSBaseSwingCanvas) swingCanvas).getTransform(), transform);

            grapple = ((TSERectangularUI) nli).getGrappleTouchingBounds(r, transform);

            if (grapple != 0)
            {
               return grapple;
            }
         }

      }

      // .. and for connector labels
      if ((((TSBaseSwingCanvas) swingCanvas).getGraphManager()).hasSelectedConnectorLabels())
      {
         java.util.List selConnectorLabels = (((TSBaseSwingCanvas) swingCanvas).getGraphManager()).selectedConnectorLabels();
         for (Iterator it = selConnectorLabels.iterator(); it.hasNext();)
         {
            TSEConnectorLabel conLabel = (TSEConnectorLabel) it.next();
            TSELabelUI cli = (TSELabelUI) conLabel.getUI();
            // get transform from local orientation to main orientation
            TSExpTransform transform = ((TSDGraph) cli.getOwnerLabel().getOwnerGraph()).getLocalToMainDisplayGraphTransform();
            if (transform == null)
            {
               continue;
            }
            // compose this transform with the cumulative transform of
            //  the graph
            transform = TSTransform.compose(((TSBaseSwingCanvas) swingCanvas).getTransform(), transform);

            grapple = ((TSERectangularUI) cli).getGrappleTouchingBounds(r, transform);

            if (grapple != 0)
            {
               return grapple;
            }
         }

      }

      // ... and for path nodes
      if (gm.hasSelectedPathNodes(true /* free only */))
      {

         java.util.List selPathNodes = (((TSBaseSwingCanvas) swingCanvas).getGraphManager()).selectedPathNodes(true /* free only */);

         for (Iterator it = selPathNodes.iterator(); it.hasNext();)
         {
            TSEPNode pathNode = (TSEPNode) it.next();
            ar pni = (ar) pathNode.getUI();
            // get transform from local orientation to main orientation
            TSExpTransform transform = null;
            // A path node without a transform graph is skipped, the same as one without a
            // transform.
            TSDGraph g = pathNode.getTransformGraph();

            if (g != null)
            {
               transform = g.getLocalToMainDisplayGraphTransform();
            }

            if (transform == null)
            {
               continue;
            }
            // compose this transform with the cumulative transform of
            //  the graph
            transform = TSTransform.compose(((TSBaseSwingCanvas) swingCanvas).getTransform(), transform);

            grapple = pni.getGrappleTouchingBounds(r, transform);

            if (grapple != 0)
            {
               return grapple;
            }
         }
      }
      return 0;
   }

   /**
    * Returns solid graph object which the current grapple point corresponds
    * to.
    *
    * @param p the point to use for the test. In world coordinates.
    * @return the <code>TSESolidObject</code> corresponding to the grapple
    *  point, or <code>null</code> if no grapple is hit.
    */
   public TSESolidObject getOwnerOfGrappleAt(TSConstPoint p)
   {
      // Same search and order as getGrappleAt, but this returns the owner of the first hit instead
      // of its grapple code.
      TSEGraphManager gm = ((TSBaseSwingCanvas) swingCanvas).getGraphManager();

      // hit rectangle in device coordinates
      Rectangle r = new Rectangle(((TSBaseTransform) ((TSBaseSwingCanvas) swingCanvas).transform).xToDevice(p.getX()),
         ((TSBaseTransform) ((TSBaseSwingCanvas) swingCanvas).transform).yToDevice(p.getY()), 1, 1);

      int grapple = 0;

      if (gm.hasSelectedNodes())
      {
         java.util.List selNodes = gm.selectedNodes();

         for (Iterator it = selNodes.iterator(); it.hasNext();)
         {
            TSENode node = (TSENode) it.next();
            TSENodeUI nui = (TSENodeUI) node.getUI();
            // get transform from local orientation to main orientation
            TSExpTransform transform = ((TSDGraph) ((TSNode) nui.getOwnerNode()).getOwnerGraph()).getLocalToMainDisplayGraphTransform();
            if (transform == null)
            {
               continue;
            }
            // compose this transform with the cumulative transform of
            //  the graph
            transform = TSTransform.compose(((TSBaseSwingCanvas) swingCanvas).getTransform(), transform);

            grapple = ((TSERectangularUI) nui).getGrappleTouchingBounds(r, transform);

            if (grapple != 0)
            {
               return node;
            }
         }

      }

      // same for edge labels ...
      if ((((TSBaseSwingCanvas) swingCanvas).getGraphManager()).hasSelectedEdgeLabels(true /* free only */))
      {
         java.util.List selEdgeLabels = (((TSBaseSwingCanvas) swingCanvas).getGraphManager()).selectedEdgeLabels(true /* free only */);

         for (Iterator it = selEdgeLabels.iterator(); it.hasNext();)
         {
            TSEEdgeLabel edgeLabel = (TSEEdgeLabel) it.next();
            TSELabelUI eli = (TSELabelUI) edgeLabel.getUI();
            // get transform from local orientation to main orientation
            TSExpTransform transform = eli.getOwnerLabel().getTransformGraph().getLocalToMainDisplayGraphTransform();
            if (transform == null)
            {
               continue;
            }
            // compose this transform with the cumulative transform of
            //  the graph
            transform = TSTransform.compose(((TSBaseSwingCanvas) swingCanvas).getTransform(), transform);
            grapple = ((TSERectangularUI) eli).getGrappleTouchingBounds(r, transform);

            if (grapple != 0)
            {
               return edgeLabel;
            }
         }

      }

      // .. and for node labels
      if ((((TSBaseSwingCanvas) swingCanvas).getGraphManager()).hasSelectedNodeLabels())
      {
         java.util.List selNodeLabels = (((TSBaseSwingCanvas) swingCanvas).getGraphManager()).selectedNodeLabels();

         for (Iterator it = selNodeLabels.iterator(); it.hasNext();)
         {
            TSENodeLabel nodeLabel = (TSENodeLabel) it.next();
            TSELabelUI nli = (TSELabelUI) nodeLabel.getUI();

            // get transform from local orientation to main orientation
            TSExpTransform transform = ((TSDGraph) nli.getOwnerLabel().getOwnerGraph()).getLocalToMainDisplayGraphTransform();

            if (transform == null)
            {
               continue;
            }

            // compose this transform with the cumulative transform of
            //  the graph
            transform = TSTransform.compose(((TSBaseSwingCanvas) swingCanvas).getTransform(), transform);

            grapple = ((TSERectangularUI) nli).getGrappleTouchingBounds(r, transform);

            if (grapple != 0)
            {
               return nodeLabel;
            }
         }
      }

      // .. and for connector labels
      if ((((TSBaseSwingCanvas) swingCanvas).getGraphManager()).hasSelectedConnectorLabels())
      {
         java.util.List selConnectorLabels = (((TSBaseSwingCanvas) swingCanvas).getGraphManager()).selectedConnectorLabels();
         for (Iterator it = selConnectorLabels.iterator(); it.hasNext();)
         {
            TSEConnectorLabel conLabel = (TSEConnectorLabel) it.next();
            TSELabelUI cli = (TSELabelUI) conLabel.getUI();

            // get transform from local orientation to main orientation
            TSExpTransform transform = ((TSDGraph) cli.getOwnerLabel().getOwnerGraph()).getLocalToMainDisplayGraphTransform();

            if (transform == null)
            {
               continue;
            }

            // compose this transform with the cumulative transform of
            //  the graph
            transform = TSTransform.compose(((TSBaseSwingCanvas) swingCanvas).getTransform(), transform);

            grapple = ((TSERectangularUI) cli).getGrappleTouchingBounds(r, transform);

            if (grapple != 0)
            {
               return conLabel;
            }
         }

      }

      // ... and for path nodes
      if (gm.hasSelectedPathNodes(true /* free only */))
      {
         java.util.List selPathNodes = gm.selectedPathNodes(true /* free only */);

         for (Iterator it = selPathNodes.iterator(); it.hasNext();)
         {
            TSEPNode pathNode = (TSEPNode) it.next();
            ar pni = (ar) pathNode.getUI();


            // get transform from local orientation to main orientation
            TSExpTransform transform = null;
            TSDGraph g = pathNode.getTransformGraph();

            if (g != null)
            {
               transform = g.getLocalToMainDisplayGraphTransform();
            }

            if (transform == null)
            {
               continue;
            }
            // compose this transform with the cumulative transform of
            //  the graph
            transform = TSTransform.compose(((TSBaseSwingCanvas) swingCanvas).getTransform(), transform);

            grapple = pni.getGrappleTouchingBounds(r, transform);

            if (grapple != 0)
            {
               return pathNode;
            }
         }

      }

      return null;
   }

   /**
    * Translates the given grapple mode to the appropriate (resize) mode
    *  for nodes.
    * @param mode the <code>int</code> representing the grapple mode
    * @return the <code>int</code> mode corresponding to the resize
    *  mode for nodes.
    */
   public int getResizeMode(int mode)
   {
      // known grapple codes map to the same resize codes, all others to 0
      int resizeMode = TSResizeControl.MODE_INVALID;

      // Codes 3 and 7, 0, and any other value outside the listed cases all give 0.
      switch (mode)
      {
         case TSResizeControl.GRAPPLE_N:
            resizeMode = TSResizeControl.MODE_TOP;
            break;
         case TSResizeControl.GRAPPLE_S:
            resizeMode = TSResizeControl.MODE_BOTTOM;
            break;
         case TSResizeControl.GRAPPLE_E:
            resizeMode = TSResizeControl.MODE_RIGHT;
            break;
         case TSResizeControl.GRAPPLE_NE:
            resizeMode = TSResizeControl.MODE_TOP_RIGHT;
            break;
         case TSResizeControl.GRAPPLE_SE:
            resizeMode = TSResizeControl.MODE_BOTTOM_RIGHT;
            break;
         case TSResizeControl.GRAPPLE_W:
            resizeMode = TSResizeControl.MODE_LEFT;
            break;
         case TSResizeControl.GRAPPLE_NW:
            resizeMode = TSResizeControl.MODE_TOP_LEFT;
            break;
         case TSResizeControl.GRAPPLE_SW:
            resizeMode = TSResizeControl.MODE_BOTTOM_LEFT;
            break;

         default:
            break;
      }

      return resizeMode;
   }

   /**
    * Sets the cursor in the current viewing region.
    *
    * @param c the new cursor.
    */
   public void setCursor(Cursor c)
   {
      // Does nothing until a canvas is attached.
      if (swingCanvas != null)
      {
         ((TSBaseSwingCanvas) swingCanvas).setCursorOnInnerCanvas(c);
      }
   }

   /**
    * Scrolls the visible area towards point <tt>p</tt>.
    * <code>p</code> must be in internal world coordinates.
    *
    * @param p the point in internal world coordinates to be included in the
    *           viewing region.
    * @param test flag passed on to the canvas when scrolling.
    * @return <code>true</code> if the visible area was scrolled by this
    *         method, <code>false</code> otherwise.
    */
   public boolean updateVisibleArea(TSConstPoint p, boolean test)
   {
      TSTransform t = ((TSBaseSwingCanvas) swingCanvas).transform;

      // return if no update is necessary
      if (t.getWorldBounds().contains(p))
      {
         // A point already inside the world bounds causes no scroll and returns false.
         return false;
      }

      // compute scroll values
      int widthToScroll = 0;
      int heightToScroll = 0;

      // get world bounds
      TSConstRect r = t.getWorldBounds();

      // compute width to scroll
      if (p.getX() < r.getLeft())
      {
         int vr = ((TSBaseTransform) t).widthToDevice(r.getLeft() - p.getX());
         // Scroll by a fifth of the device distance past the edge, but never less than the
         // scrolling step. Example with a step of 10: a point 100 pixels left of the view scrolls
         // by -20, and one 30 pixels left scrolls by -10.
         widthToScroll = -Math.max(vr / 5, scrollingStep);
      }
      else if (p.getX() > r.getRight())
      {
         int vr = ((TSBaseTransform) t).widthToDevice(p.getX() - r.getRight());
         widthToScroll = Math.max(vr / 5, scrollingStep);
      }

      // compute height to scroll
      if (p.getY() < r.getBottom())
      {
         int vr = ((TSBaseTransform) t).heightToDevice(r.getBottom() - p.getY());
         // Signs here are the reverse of the x case: a point below the bottom edge gives a
         // positive amount, and one above the top gives a negative amount.
         heightToScroll = Math.max(vr / 5, scrollingStep);
      }
      else if (p.getY() > r.getTop())

      {
         int vr = ((TSBaseTransform) t).heightToDevice(p.getY() - r.getTop());
         heightToScroll = -Math.max(vr / 5, scrollingStep);
      }

      // update viewing region
      ((TSBaseSwingCanvas) swingCanvas).scrollBy(widthToScroll, heightToScroll, test);

      // True is returned whenever the point was outside, even if both amounts came out as 0. That
      // happens with a step of 0 or less and a point under 5 pixels away.
      return true;
   }

   /**
    * Adds a region to the current 'dirty' region which is to be painted.
    * Any calls to <tt>paintDirtyRegion</tt> should specifically paint
    * only the current dirty region and not the whole canvas. Regions outside
    * the visible world bounds are ignored.
    *
    * @param r a new region to consider in the dirty region which is to be
    *           painted.
    */
   public void addDirtyRegion(TSConstRect r)
   {
      // Null regions and regions wholly outside the visible world bounds are dropped. The rest are
      // merged into one bounding rectangle.
      if ((r != null) && r.intersects(((TSBaseSwingCanvas) getSwingCanvas()).getTransform().getWorldBounds()))
      {
         if (this.dirtyRegion == null)
         {
            this.dirtyRegion = new TSRect(r);
         }
         else
         {
            this.dirtyRegion.merge(r);
         }
      }
   }

   /**
    * Adds a region to the current 'dirty' region which is to be painted.
    * Any calls to <tt>paintDirtyRegion</tt> should specifically paint
    * only the current dirty region and not the whole canvas.
    *
    * @param g the graph object used to obtain the region to be managed as the
    *           dirty region.
    */
   public void addDirtyRegion(TSEObject g)
   {
      // get the graph the object belongs to.
      TSDGraph graph = (TSDGraph) getGraph();
      TSEEdge edge = null;
      // Objects without an owner graph are measured in the displayed graph.
      if (((TSAbstractGraphObject) g).getOwnerGraph() != null)
      {
         graph = (TSDGraph) ((TSAbstractGraphObject) g).getOwnerGraph();
         if (((TSGraph) graph).isIntergraph())
         {
            // An object in an intergraph is measured in the transform graph of its edge. A
            // non-edge object here is cast to an edge through its owner, and nothing is added when
            // that edge is not viewable.
            if (g instanceof TSEEdge)
            {
               edge = (TSEEdge) g;
            }
            else
            {
               edge = (TSEEdge) (((TSAbstractGraphObject) g).getOwner());
            }

            if (!((TSDEdge) edge).isViewable())
            {
               return;
            }

            graph = edge.getTransformGraph();
         }
         else
         {
            // Objects in a hide graph are measured in the graph returned by hideFromGraph.
            if (graph.isHideGraph())
            {
               graph = graph.hideFromGraph();
            }
         }
      }

      // With no graph or no local-to-main transform, nothing is added.
      if (graph != null)
      {
         TSExpTransform lt = graph.getLocalToMainDisplayGraphTransform();
         if (lt != null)
         {
            addDirtyRegion(g.getUI().getInvalidRegion(((TSBaseSwingCanvas) getSwingCanvas()).getTransform(), lt));
         }
      }
   }

   /**
    * Adds a region to the current 'dirty' region which is to be painted.
    * Any calls to <tt>paintDirtyRegion</tt> should specifically paint
    * only the current dirty region and not the whole canvas.
    *
    * @param objects a <code>java.util.List</code> of <tt>TSEObject</tt>s
    *    or <tt>TSConstRect</tt>s used to obtain the region to be managed
    *    as the dirty region.
    */
   public void addDirtyRegion(java.util.List objects)
   {
      // The list must not be null. Elements that are neither rectangles nor graph objects are
      // skipped.
      if (!objects.isEmpty())
      {
         Object obj;

         for (Iterator i = objects.iterator(); i.hasNext();)
         {
            obj = i.next();
            if (obj instanceof TSConstRect)
            {
               addDirtyRegion((TSConstRect) obj);
            }
            else if (obj instanceof TSEObject)
            {
               addDirtyRegion((TSEObject) obj);
            }
         }
      }
   }

   /**
    * Adds a point to the current 'dirty' region.
    *
    * @param p a new point to consider in the dirty region which is to be
    *           painted.
    */
   public void addDirtyRegion(TSConstPoint p)
   {
      addDirtyRegion(p, 0.0D);
   }

   /**
    * Adds a point to the current 'dirty' region.
    *
    * @param p a new point to consider in the dirty region that is to be
    *           painted.
    * @param cushion extra size in every direction
    */
   public void addDirtyRegion(TSConstPoint p, double cushion)
   {
      // Unlike the rectangle version, points are not checked against the visible world bounds.
      if (p != null)
      {
         double x = p.getX();
         double y = p.getY();

         if (this.dirtyRegion == null)
         {
            // Example: p = (10, 20) with a cushion of 2 starts the region at left 8, right 12,
            // bottom 18, top 22.
            this.dirtyRegion = new TSRect(x - cushion, y - cushion, x + cushion, y + cushion);
         }
         else
         {
            if ((x - cushion) < this.dirtyRegion.getLeft())
            {
               this.dirtyRegion.setLeft(x - cushion);
            }
            else if((x + cushion) > this.dirtyRegion.getRight())
            {
               this.dirtyRegion.setRight(x + cushion);
            }

            if ((y - cushion) < this.dirtyRegion.getBottom())
            {
               this.dirtyRegion.setBottom(y - cushion);
            }
            else if ((y + cushion) > this.dirtyRegion.getTop())
            {
               this.dirtyRegion.setTop(y + cushion);
            }
         }
      }
   }

   /**
    * Returns the current 'dirty' region.
    *
    * @return a reference to the current dirty region.
    */
   public TSRect getDirtyRegion()
   {
      return this.dirtyRegion;
   }

   /**
    * Sets the current dirty region to a given <tt>TSRect</tt> region.
    *
    * @param r the rectangular region that serves as the new dirty region.
    */
   public void setDirtyRegion(TSRect r)
   {
      this.dirtyRegion = r;
   }

   /**
    * Repaints the rectangular region that is managed by this tool as the
    *  dirty region. If there is no dirty region, the whole canvas is
    *  repainted.
    *
    * @param reset a reset flag. This flag is set to <code>true</code> if the
    *           method should reset the current dirty region to null, <code>
    *           false</code> otherwise.
    */
   public void paintDirtyRegion(boolean reset)
   {
      // Without a pending region the whole canvas is repainted instead.
      if (this.dirtyRegion != null)
      {
         TSBaseTransform t = ((TSBaseSwingCanvas) swingCanvas).transform;

         // leave extra space around the region to cover rounding to device pixels
         int l = t.xToDevice(this.dirtyRegion.getLeft()) - 5;
         // Example: a region whose left and top map to device (100, 50), and whose size maps to 40
         // by 20, repaints 95, 45, 50, 30, adding 5 pixels on every side.
         int top = t.yToDevice(this.dirtyRegion.getTop()) - 5;
         int width = t.widthToDevice(this.dirtyRegion.getWidth()) + 10;
         int height = t.heightToDevice(this.dirtyRegion.getHeight()) + 10;

         ((TSBaseSwingCanvas) swingCanvas).getInnerCanvas().repaint(l, top, width, height);

         // With reset false the region is kept, and later additions keep growing it.
         if (reset)
         {
            this.dirtyRegion = null;
         }
      }
      else
      {
         ((TSBaseSwingCanvas) getSwingCanvas()).fastRepaint();
      }
   }

   /**
    *  Cancels current action.
    */
   public void cancelAction()
   {
      // do nothing
   }

   /**
    * Finalizes the tool.
    */
   public void finalizeTool()
   {
      // if the tool is a child tool ... then return to the parent tool
      if (this instanceof TSChildTool)
      {
         // A child tool hands control back to its parent. setTool ignores null, so for any other
         // tool the active tool is left as it is.
         setTool(((TSChildTool) this).getParentTool());
      }
      else
      {
         setTool(null);
      }
   }

   /**
    * Resets the tool.
    */
   public void resetTool()
   {
      // setTool calls this on every tool it activates.
      setCursor(defaultCursor);
   }

   /**
    * Sets the current tool.
    *
    * @param t a tool to activate.
    */
   public void setTool(TSEWindowTool t)
   {
      if (t != null)
      {
         // The new tool is activated first, then its cursor is reset to its default. A null tool
         // is ignored.
         swingCanvas.getToolManager().setActiveTool(t);
         t.resetTool();
      }
   }

   /**
    * Gets the action cursor.
    *
    * @return action cursor.
    */
   public Cursor getActionCursor()
   {
      return actionCursor;
   }

   /**
    * Sets the action cursor.
    *
    * @param c a new action cursor.
    */
   public void setActionCursor(Cursor c)
   {
      this.actionCursor = c;
   }

   /**
    * Gets the default cursor.
    *
    * @return default cursor.
    */
   public Cursor getDefaultCursor()
   {
      return defaultCursor;
   }

   /**
    * Sets the default cursor.
    *
    * @param c a new default cursor.
    */
   public void setDefaultCursor(Cursor c)
   {
      this.defaultCursor = c;
   }

   /**
    * Returns the scrolling step in pixels.
    *
    * @return the scrolling step in pixels.
    */
   public int getScrollingStep()
   {
      return scrollingStep;
   }

   /**
    * Sets the scrolling step in <tt>s</tt> pixels.
    *
    * @param s the scrolling step to set.
    */
   public void setScrollingStep(int s)
   {
      // The value is not checked. It is the minimum scroll amount in updateVisibleArea, so 0 or a
      // negative step lets small overshoots produce no scroll.
      scrollingStep = s;
   }

   /**
    * Returns the graph displayed in the canvas of this tool.
    *
    * @return the graph displayed in the canvas of this tool.
    */
   protected TSEGraph getGraph()
   {
      return ((TSBaseSwingCanvas) swingCanvas).getGraph();
   }

   /**
    * Returns the canvas to which this tool is attached.
    *
    * @return the canvas to which this tool is attached.
    * @see #getInnerCanvas()
    */
   protected JComponent getCanvas()
   {
      return getInnerCanvas();
   }

   /**
    * Returns the inner canvas of the <code>TSBaseSwingCanvas</code>.
    *
    * @return the inner canvas of the <code>TSBaseSwingCanvas</code>.
    */
   protected JComponent getInnerCanvas()
   {
      return this.innerCanvas;
   }

   /**
    * Returns the event manager of the current graph.
    *
    * @return the event manager of the current graph.
    */
   public TSEEventManager getEventManager()
   {
      return (TSEEventManager) getSwingCanvas().getGraphManager().getEventManager();
   }

   /**
    * Returns the canvas painted by this tool.
    *
    * @return the canvas painted by this tool.
    * @see #getSwingCanvas()
    */
   public TSSwingCanvas getGraphWindow()
   {
      return getSwingCanvas();
   }

   /**
    * Returns the canvas painted by this tool.
    *
    * @return the canvas painted by this tool.
    */
   public TSSwingCanvas getSwingCanvas()
   {
      return swingCanvas;
   }

   /**
    * Sets the canvas painted by this tool.
    *
    * @param value the canvas painted by this tool.
    * @see #setSwingCanvas(TSSwingCanvas)
    */
   public void setGraphWindow(TSSwingCanvas value)
   {
      setSwingCanvas(value);
   }

   /**
    * Sets the canvas painted by this tool.
    *
    * @param value the canvas painted by this tool.
    */
   public void setSwingCanvas(TSSwingCanvas value)
   {
      this.swingCanvas = value;

      // The inner canvas is cached here for getInnerCanvas and getCanvas. value must not be null,
      // and assigning swingCanvas directly would leave this cache out of step.
      this.innerCanvas = ((TSBaseSwingCanvas) this.swingCanvas).getInnerCanvas();
   }

   /**
    * Sets the name of this tool.
    *
    * @param value the name of this tool.
    */
   public void setName(String value)
   {
      this.toolName = value;
   }

   /**
    * Returns the name of this tool.
    *
    * @return the name of this tool.
    */
   public String getName()
   {
      return this.toolName;
   }

   /**
    * Returns the event context of this tool. This implementation
    * returns <code>0</code>.
    *
    * @return the event context.
    */
   public int getEventContext()
   {
      return 0;
   }
}
