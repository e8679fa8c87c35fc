package com.ralrotro.graphicaldrawing;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSConnectorLabel;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.graphicaldrawing.event.TSEEventManager;
import com.ralrotro.util.event.TSBaseEventManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The graph manager of the drawing layer. Its factory creates the drawing
 * layer's graphs, nodes, edges, bends, connectors and labels, each with a
 * default UI of its own (see their constructors), and its event manager is a
 * TSEEventManager. It answers the selection queries over all its graphs, the
 * intergraph included.
 */
public class TSEGraphManager extends TSDGraphManager
{
    private TSECloningManager cloningManager = new TSECloningManager();
    private TSENestingManager nestingManager;

    public TSEGraphManager()
    {
    }

    public TSECloningManager getCloningManager()
    {
        return cloningManager;
    }

    public void setCloningManager(TSECloningManager m)
    {
        cloningManager = m;
    }

    /**
     * Returns the nesting manager of this graph manager, a TSENestingManager
     * created on first use.
     */
    public TSNestingManager getNestingManager()
    {
        if (nestingManager == null)
        {
            nestingManager = new TSENestingManager();
        }
        return nestingManager;
    }

    /**
     * Meta edges are compressed: the hidden edges between two shown nodes
     * are stood for by one meta edge.
     */
    public boolean getCompressMetaEdges()
    {
        return true;
    }

    /**
     * Returns the meta edge that stands for the edge while the edge is not
     * viewable: the meta edge between the nearest viewable nodes holding its
     * ends, in either direction. Returns null when there is none.
     */
    public TSEdge getMetaEdge(TSEdge e)
    {
        TSNode source = viewableHolder(e.getSourceNode());
        TSNode target = viewableHolder(e.getTargetNode());
        if (source == null || target == null)
        {
            return null;
        }
        for (TSGraph graph : drawnGraphs())
        {
            for (Object o : graph.edges())
            {
                TSDEdge edge = (TSDEdge) o;
                if (edge.isMetaEdge()
                    && (edge.getSourceNode() == source && edge.getTargetNode() == target
                        || edge.getSourceNode() == target && edge.getTargetNode() == source))
                {
                    return edge;
                }
            }
        }
        return null;
    }

    /**
     * Returns the node itself when it is viewable, else the nearest node
     * whose nested graphs hold it and that is viewable; null if none is.
     */
    private static TSNode viewableHolder(TSNode node)
    {
        while (node != null && !node.isViewable())
        {
            TSGraphMember parent = node.getOwnerGraph() == null ? null : node.getOwnerGraph().getParent();
            node = parent instanceof TSNode ? (TSNode) parent : null;
        }
        return node;
    }

    public List selectedNodes()
    {
        return selected(TSENode.class, true, false);
    }

    public boolean hasSelectedNodes()
    {
        return !selectedNodes().isEmpty();
    }

    /**
     * Returns the selected edges, those of the intergraph only when
     * withIntergraph is set.
     */
    public List selectedEdges(boolean withIntergraph)
    {
        return selected(TSEEdge.class, withIntergraph, false);
    }

    /**
     * Returns the selected bends; with freeOnly, only those of viewable
     * edges, which can be moved.
     */
    public List selectedPathNodes(boolean freeOnly)
    {
        return selected(TSEPNode.class, true, freeOnly);
    }

    public boolean hasSelectedPathNodes(boolean freeOnly)
    {
        return !selectedPathNodes(freeOnly).isEmpty();
    }

    /**
     * Returns the selected edge labels; with freeOnly, only those of viewable
     * edges, which can be moved.
     */
    public List selectedEdgeLabels(boolean freeOnly)
    {
        return selected(TSEEdgeLabel.class, true, freeOnly);
    }

    public boolean hasSelectedEdgeLabels(boolean freeOnly)
    {
        return !selectedEdgeLabels(freeOnly).isEmpty();
    }

    public List selectedNodeLabels()
    {
        return selected(TSENodeLabel.class, true, false);
    }

    public boolean hasSelectedNodeLabels()
    {
        return !selectedNodeLabels().isEmpty();
    }

    public List selectedConnectors()
    {
        return selected(TSEConnector.class, true, false);
    }

    public List selectedConnectorLabels()
    {
        return selected(TSEConnectorLabel.class, true, false);
    }

    public boolean hasSelectedConnectorLabels()
    {
        return !selectedConnectorLabels().isEmpty();
    }

    /**
     * Selects or deselects every node, edge, bend, connector and label of
     * every graph. The graphs' own selected states are left alone.
     */
    public void selectAll(boolean s)
    {
        for (TSGraph graph : drawnGraphs())
        {
            for (TSEObject o : TSEGraph.drawingObjects(graph))
            {
                o.setSelected(s);
            }
        }
    }

    /**
     * Returns the graphs, the intergraph included, that hold a selected
     * object.
     */
    public List graphsWithSelectedObjects()
    {
        List result = new ArrayList();
        for (TSGraph graph : drawnGraphs())
        {
            for (TSEObject o : TSEGraph.drawingObjects(graph))
            {
                if (o.isSelected())
                {
                    result.add(graph);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the graphs whose objects can be drawn and selected: all graphs
     * and the intergraph, but no hide graph.
     */
    private List<TSGraph> drawnGraphs()
    {
        List<TSGraph> result = new ArrayList<>(graphs());
        if (queryIntergraph() != null)
        {
            result.add(queryIntergraph());
        }
        return result;
    }

    /**
     * Returns the selected objects of the given kind in all graphs.
     */
    private List selected(Class<?> kind, boolean withIntergraph, boolean freeOnly)
    {
        List result = new ArrayList();
        for (TSGraph graph : drawnGraphs())
        {
            if (graph.isIntergraph() && !withIntergraph)
            {
                continue;
            }
            for (TSEObject o : TSEGraph.drawingObjects(graph))
            {
                if (kind.isInstance(o) && o.isSelected() && (!freeOnly || o.getOwner().isViewable()))
                {
                    result.add(o);
                }
            }
        }
        return result;
    }

    protected TSGraph newGraph()
    {
        return new TSEGraph();
    }

    protected TSNode newNode()
    {
        return new TSENode();
    }

    protected TSEdge newEdge()
    {
        return new TSEEdge();
    }

    protected TSPNode newPathNode()
    {
        return new TSEPNode();
    }

    protected TSNodeLabel newNodeLabel()
    {
        return new TSENodeLabel();
    }

    protected TSEdgeLabel newEdgeLabel()
    {
        return new TSEEdgeLabel();
    }

    protected TSConnector newConnector()
    {
        return new TSEConnector();
    }

    protected TSConnectorLabel newConnectorLabel()
    {
        return new TSEConnectorLabel();
    }

    protected TSBaseEventManager newEventManager()
    {
        return new TSEEventManager();
    }
}
