package com.ralrotro.interactive.editing;

import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;

public class TSEEdgeCreator {

  /**
   * Create an edge connecting two graph nodes within the same graph
   * manager.
   * @param graphManager The graph manager that the edge is added to.
   * @param sn           A node object that is a source node of
   *                     the added edge
   * @param tn           A node object that is a target node of
   *                     the added edge
   * @return             The added edge object.
   */
  public TSEEdge addEdge(TSEGraphManager graphManager,
        TSENode sn, TSENode tn) {
    // The manager's addEdge returns the base edge type; this cast throws ClassCastException if the
    // manager does not create TSEEdge objects.
    return (TSEEdge)
      graphManager.addEdge(sn, tn);
  }
  
}
