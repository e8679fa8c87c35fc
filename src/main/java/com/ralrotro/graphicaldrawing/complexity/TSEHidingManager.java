package com.ralrotro.graphicaldrawing.complexity;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.complexity.TSHidingManager;

/**
 * The hiding manager of a graphical graph manager.
 */
public class TSEHidingManager extends TSHidingManager {

    /**
     * Puts the nodes and edges hidden from the graph in the result lists,
     * which are emptied first.
     * @param g the graph whose hidden objects are listed.
     */
    public void getHiddenObjects(TSDGraph g) {
        clearResultLists();
        TSDGraph hideGraph = g.hideGraph();
        getResultNodeList().addAll(hideGraph.nodes());
        getResultEdgeList().addAll(hideGraph.edges());
    }
}
