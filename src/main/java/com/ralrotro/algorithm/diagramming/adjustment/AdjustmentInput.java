package com.ralrotro.algorithm.diagramming.adjustment;

import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.geometry.TSConstRect;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Input data passed to the DiagramAdjuster gadget.
 */

public class AdjustmentInput
    implements Serializable
{
    private TSDGraphManager graphManager = null;
    /**
     * Defaults are an empty node list, spacing 10, mode 0, and no manager.
     */
    private List nodes = Collections.EMPTY_LIST;
    private Map nodeBounds = new HashMap();
    private double spacing = 10.0;
    private int mode = 0;

    /**
     * Default constructor.
     */
    public AdjustmentInput()
    {
    }

    /**
     * Request a graph manager to be adjusted.
     */
    public void setGraphManager(TSDGraphManager gm)
    {
        graphManager = gm;
    }

    /**
     * Point this input data to the specified list of nodes.
     * Old data gets discarded.
     */
    public void setNodes(List fixed)
    {
        // The caller's list itself is stored, so later changes to it are seen by the next run. A
        // null list is accepted here but fails the assertion in run.
        nodes = fixed;
    }

    /**
     * Associate the specified bounds with a node; they are used instead of
     * the node's local bounds.
     */
    public void putNodeBounds(TSDNode node, TSConstRect bounds)
    {
        // A new rectangle is stored per node. Putting bounds for the same node again replaces the
        // earlier entry.
        nodeBounds.put(node, new TSConstRect(bounds));
    }

    /**
     * Set the minimum distance to keep between any two objects.
     */
    public void setSpacing(double space)
    {
        // The value is not checked. It becomes the margin on each side in the overlap and gap
        // tests.
        spacing = space;
    }

    /**
     * Set the adjustment mode. It selects the predicate used by the
     * adjustment; mode 4 leaves the diagram unchanged.
     */
    public void setMode(int scenario)
    {
        // The value is not validated. Modes 0, 1, 2, 3 and 5 select predicates, 4 makes run return
        // at once, and any other value sets no predicate.
        mode = scenario;
    }

    /**
     * Retrieve the graph to be adjusted.
     */
    TSDGraphManager getGraphManager()
    {
        return graphManager;
    }

    /**
     * Retrieve the list of nodes.
     */
    List getNodes()
    {
        return nodes;
    }

    /**
     * Retrieve the position and size of the specified node's bounds.
     * @param node Local bounds of this node will be returned by this method.
     * @return Returns the bounding rectangle (defaults to [node.getLocalBounds]
     * if no bounds were specified).
     */
    TSConstRect getBounds(TSGNode node)
    {
        // Without explicitly put bounds, the node's current local bounds are used.
        TSConstRect result = (TSConstRect)nodeBounds.get(node);
        if (result == null)
        {
            result = node.getLocalBounds();
        }
        return result;
    }

    /**
     * Retrieve the minimum distance between any two objects to be kept during
     * an adjustment step.
     * @return the minimum spacing to retain between objects.
     */
    double getSpacing()
    {
        return spacing;
    }

    /**
     * Retrieve the adjustment mode.
     * @return the adjustment mode.
     */
    int getMode()
    {
        return mode;
    }
}
