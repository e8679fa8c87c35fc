package com.ralrotro.graphicaldrawing;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graph.TSGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph of the drawing layer. Besides the selection of its objects it has
 * a selected state of its own, a viewability that can be switched off, and
 * the world bounds that were visible when it was last left.
 */
public class TSEGraph extends TSDGraph
{
    private boolean selected;
    private boolean viewability = true;
    private TSConstRect originalVisibleBounds;

    /**
     * Tells whether the graph itself is selected.
     */
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Selects or deselects the graph itself; its objects keep their state.
     */
    public void setSelected(boolean s)
    {
        selected = s;
    }

    /**
     * Allows or forbids showing this graph; a graph that is not allowed is
     * not viewable, nor is anything in it.
     */
    public void setViewability(boolean v)
    {
        viewability = v;
    }

    public boolean isViewable()
    {
        return viewability && super.isViewable();
    }

    /**
     * Returns the world bounds that were visible when the canvas last showed
     * this graph, or null.
     */
    public TSConstRect getOriginalVisibleBounds()
    {
        return originalVisibleBounds;
    }

    public void setOriginalVisibleBounds(TSConstRect r)
    {
        originalVisibleBounds = r == null ? null : new TSConstRect(r);
    }

    /**
     * Returns the selected nodes of this graph.
     */
    public List selectedNodes()
    {
        List result = new ArrayList();
        for (Object node : nodes())
        {
            if (((TSEObject) node).isSelected())
            {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Returns the selected edges of this graph.
     */
    public List selectedEdges()
    {
        List result = new ArrayList();
        for (Object edge : edges())
        {
            if (((TSEObject) edge).isSelected())
            {
                result.add(edge);
            }
        }
        return result;
    }

    public boolean hasSelectedNodes()
    {
        return !selectedNodes().isEmpty();
    }

    /**
     * Tells whether any object of this graph is selected: a node, an edge, a
     * bend, a connector or a label.
     */
    public boolean hasSelected()
    {
        for (TSEObject o : drawingObjects(this))
        {
            if (o.isSelected())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Deselects every object of this graph and of the graphs nested in it.
     */
    public void deselectAll()
    {
        List graphs = new ArrayList();
        graphs.add(this);
        buildAllChildGraphList(graphs);
        for (Object graph : graphs)
        {
            for (TSEObject o : drawingObjects((TSGraph) graph))
            {
                o.setSelected(false);
            }
        }
    }

    /**
     * Returns the drawn objects of the graph: its nodes with their labels,
     * connectors and connector labels, then its edges with their bends and
     * labels.
     */
    static List<TSEObject> drawingObjects(TSGraph g)
    {
        List<TSEObject> result = new ArrayList<>();
        for (Object node : g.nodes())
        {
            result.add((TSEObject) node);
            addAll(result, ((TSDNode) node).labels());
            for (Object connector : ((TSDNode) node).connectors())
            {
                result.add((TSEObject) connector);
                addAll(result, ((TSConnector) connector).labels());
            }
        }
        for (Object edge : g.edges())
        {
            result.add((TSEObject) edge);
            addAll(result, ((TSDEdge) edge).pathNodes());
            addAll(result, ((TSDEdge) edge).labels());
        }
        return result;
    }

    private static void addAll(List<TSEObject> result, List objects)
    {
        for (Object o : objects)
        {
            result.add((TSEObject) o);
        }
    }
}
