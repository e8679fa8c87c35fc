package com.ralrotro.drawing.complexity;

import java.util.List;
import java.util.Vector;

/**
 * The base of the managers that reduce the complexity of a drawing by
 * nesting, folding or hiding. Each operation puts the nodes and edges it
 * changed in the result lists, which it empties first. The meta edges that
 * show the intergraph edges the operation hid are brought up to date by the
 * graph manager's checkMetaEdges and updateMetaEdges, which the commands call.
 */
public class TSComplexityManager {

    /**
     * The nodes changed by the last operation.
     */
    private final List resultNodes = new Vector();

    /**
     * The edges changed by the last operation.
     */
    private final List resultEdges = new Vector();

    /**
     * Empties both result lists.
     */
    public void clearResultLists() {
        resultNodes.clear();
        resultEdges.clear();
    }

    /**
     * Returns the edges changed by the last operation.
     * @return the list of result edges.
     */
    public List getResultEdgeList() {
        return resultEdges;
    }

    /**
     * Returns the nodes changed by the last operation.
     * @return the list of result nodes.
     */
    public List getResultNodeList() {
        return resultNodes;
    }
}
