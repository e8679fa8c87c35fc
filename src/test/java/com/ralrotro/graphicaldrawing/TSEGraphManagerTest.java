/*
 * Checks the graphical layer on top of the drawing model. Nodes, edges, bends, connectors and
 * labels created through the model each get a UI of the expected type, bound to that object.
 * Copies and shared UIs are cloned so that no UI serves two objects. Labels size themselves to
 * their text. Selection queries cover every graph and the intergraph, and their flags decide
 * whether intergraph edges and bends outside the main display graph are counted. addBend inserts a
 * path node at (0, 50) into an edge's first segment.
 */
package com.ralrotro.graphicaldrawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graphicaldrawing.event.TSEEventManager;
import com.ralrotro.graphicaldrawing.ui.TSEConnectorUI;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.graphicaldrawing.ui.TSELabelUI;
import com.ralrotro.graphicaldrawing.ui.TSENodeUI;
import com.ralrotro.graphicaldrawing.ui.ar;
import com.ralrotro.interactive.editing.TSEEdgeCreator;
import com.ralrotro.interactive.editing.TSENodeCreator;
import java.util.List;
import org.junit.jupiter.api.Test;

class TSEGraphManagerTest
{
    private final TSEGraphManager manager = new TSEGraphManager();
    private final TSEGraph graph = (TSEGraph) manager.addGraph();

    private TSEPNode addBend(TSEEdge edge)
    {
        // A new edge has one straight segment, and inserting the path node splits it in two.
        TSPEdge segment = (TSPEdge) ((TSDEdge) edge).pathEdges().get(0);
        return (TSEPNode) ((TSDEdge) edge).addPathNode(segment, new TSConstPoint(0, 50));
    }

    @Test
    void theModelCreatesDrawingObjectsEachWithItsOwnDefaultUI()
    {
        TSENode a = new TSENodeCreator().addNode(graph);
        TSENode b = new TSENodeCreator().addNode(graph);
        TSEEdge edge = new TSEEdgeCreator().addEdge(manager, a, b);
        TSEConnector connector = (TSEConnector) ((TSDNode) a).addConnector();

        // Each UI reports the object that owns it, and the two nodes hold separate UI instances.
        assertSame(a, ((TSENodeUI) a.getUI()).getOwnerNode());
        assertNotSame(a.getUI(), b.getUI());
        assertInstanceOf(TSEEdgeUI.class, edge.getUI());
        assertInstanceOf(ar.class, addBend(edge).getUI());
        assertInstanceOf(TSEConnectorUI.class, connector.getUI());
        TSENodeLabel nodeLabel = (TSENodeLabel) ((TSDNode) a).addLabel();
        assertSame(nodeLabel, ((TSELabelUI) nodeLabel.getUI()).getOwnerLabel());
        assertInstanceOf(TSELabelUI.class, ((TSEEdgeLabel) ((TSDEdge) edge).addLabel()).getUI());
        assertInstanceOf(TSELabelUI.class, ((TSEConnectorLabel) ((TSConnector) connector).addLabel()).getUI());
        // A graphical manager supplies an event manager of the graphical type through the base
        // getEventManager.
        assertInstanceOf(TSEEventManager.class, ((TSGraphManager) manager).getEventManager());

        // a copy draws with a clone of the UI, and a UI set on a second object is cloned for it
        TSENode copy = (TSENode) a.clone();
        // The clone gets its own copy of the UI, and that copy names the clone as its owner.
        assertNotSame(a.getUI(), copy.getUI());
        assertSame(copy, copy.getNodeUI().getOwnerNode());
        // Setting a's UI on b gives b a clone of it, so a's UI keeps a as its owner.
        b.setUI(a.getUI());
        assertNotSame(a.getUI(), b.getUI());
        assertSame(a, a.getNodeUI().getOwnerNode());
    }

    @Test
    void labelsTakeTheSizeOfTheirText()
    {
        TSENodeLabel label = (TSENodeLabel) ((TSDNode) graph.addNode()).addLabel();
        label.setText("x");
        double narrow = label.getSize().getWidth();
        label.setText("a much longer text");
        // The longer text has 18 characters against 1, and the test asks only for more than three
        // times the width.
        assertTrue(label.getSize().getWidth() > 3 * narrow);
    }

    @Test
    void selectionQueriesCoverAllGraphsAndTheIntergraph()
    {
        TSEGraph other = (TSEGraph) manager.addGraph();
        TSENode a = (TSENode) graph.addNode();
        TSENode b = (TSENode) graph.addNode();
        TSENode c = (TSENode) other.addNode();
        TSENode d = (TSENode) other.addNode();
        TSEEdge inGraph = (TSEEdge) graph.addEdge(a, b);
        // a and c lie in different graphs, so this edge goes to the intergraph; the other two
        // edges stay in their own graphs.
        TSEEdge intergraphEdge = (TSEEdge) manager.addEdge(a, c);
        TSEEdge hiddenEdge = (TSEEdge) other.addEdge(c, d);
        a.setSelected(true);
        addBend(inGraph).setSelected(true);
        intergraphEdge.setSelected(true);
        // other is not the main display graph, so its edge is not viewable and its bend not free
        addBend(hiddenEdge).setSelected(true);
        // The graph object itself is selected too, apart from its nodes and edges.
        graph.setSelected(true);

        assertEquals(List.of(a), manager.selectedNodes());
        // The only selected edge is an intergraph edge: with false it is not reported, and with
        // true it is.
        assertEquals(List.of(), manager.selectedEdges(false));
        assertEquals(List.of(intergraphEdge), manager.selectedEdges(true));
        // With false, both selected bends are counted; with true, only the bend of the edge in
        // graph is counted.
        assertEquals(2, manager.selectedPathNodes(false).size());
        assertEquals(((TSDEdge) inGraph).pathNodes(), manager.selectedPathNodes(true));
        // graphsWithSelectedObjects lists graph, then other, then the intergraph.
        assertEquals(List.of(graph, other, manager.queryIntergraph()), manager.graphsWithSelectedObjects());

        manager.selectAll(false);
        assertFalse(manager.hasSelectedNodes() || manager.hasSelectedPathNodes(false));
        assertEquals(List.of(), manager.graphsWithSelectedObjects());
        // selectAll(false) clears the selection of nodes, bends and edges but leaves the graph's
        // own selected flag set.
        assertTrue(graph.isSelected());
    }
}
