package com.ralrotro.interactive.editing;

import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSENode;

public class TSENodeCreator {


  /**
  * Adds a new node to the given graph.
  * @return TSENode 
  */

  public TSENode addNode(TSEGraph eg){
   // The cast throws ClassCastException if the graph creates nodes that are not TSENode.
   return (TSENode) eg.addNode();
  }
}
