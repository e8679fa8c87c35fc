/*
 * Copies, cuts and pastes a small fixed drawing through a control bound to a clipboard of the
 * test's own. The drawing has two nodes, an edge with a bend at 50,40, a node label and an edge
 * label. Each paste goes through a helper that aims at the clipboard graph's center plus the
 * control's shift amount, so each copy is expected at x+10, y-10 from its original. The pasted
 * nodes and edges are gathered in the test's vectors, and the last test puts on the clipboard text
 * that is not a stored graph manager.
 */
package com.ralrotro.interactive.editing.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class TSCutCopyPasteControlTest
{
    /**
     * Field initializers run in order, so the graph exists before node() uses it, and each piece
     * exists before the next is attached to it. JUnit makes a fresh set for each test.
     */
    private final TSEGraphManager manager = new TSEGraphManager();
    private final TSEGraph graph = (TSEGraph) manager.addGraph();
    private final TSDNode a = node(0, 0);
    private final TSDNode b = node(100, 0);
    private final TSDEdge edge = (TSDEdge) graph.addEdge(a, b);
    private final TSNodeLabel nodeLabel = a.addLabel();
    private final TSEdgeLabel edgeLabel = edge.addLabel();
    /**
     * The bend sits on the edge's first path edge at 50,40, off the straight line between the
     * nodes.
     */
    private final TSPNode bend = edge.addPathNode((TSPEdge) edge.pathEdges().get(0), new TSConstPoint(50, 40));
    /**
     * The clipboard name matters: the last test shows that text is read only from one named
     * System.
     */
    private final Clipboard clipboard = new Clipboard("test");
    private final TSCutCopyPasteControl control = new TSCutCopyPasteControl(clipboard);
    /**
     * The paste adds the new nodes and edges to these lists.
     */
    private final List<TSDNode> nodes = new Vector<>();
    private final List<TSDEdge> edges = new Vector<>();

    private TSDNode node(double x, double y)
    {
        TSDNode node = (TSDNode) graph.addNode();
        node.setLocalCenter(x, y);
        return node;
    }

    /** Pastes so that the copy lands shiftAmount away from the originals. */
    private void paste(TSEGraph target) throws IOException
    {
        // Adding shiftAmount to the clipboard graph's center, truncated to long, gives the point
        // the paste aims at.
        TSConstPoint center = control.getCenterOfClipboardGraph(true, false, false, false);
        control.paste(target, (long) (center.getX() + TSCutCopyPasteControl.shiftAmount.getWidth()),
            (long) (center.getY() + TSCutCopyPasteControl.shiftAmount.getHeight()),
            nodes, edges, new Vector(), new Vector(), new Vector());
    }

    private void assertShiftedCopy(TSDNode original, TSDNode copy)
    {
        assertNotSame(original, copy);
        // The expected shift is +10 in x and -10 in y, so a at 0,0 should have its copy at 10,-10.
        assertEquals(original.getCenterX() + 10, copy.getCenterX(), 1e-9);
        assertEquals(original.getCenterY() - 10, copy.getCenterY(), 1e-9);
        for (int i = 0; i < original.labels().size(); i++)
        {
            TSNodeLabel label = (TSNodeLabel) original.labels().get(i);
            TSNodeLabel copiedLabel = (TSNodeLabel) copy.labels().get(i);
            assertEquals(label.getCenterX() + 10, copiedLabel.getCenterX(), 1e-9);
            assertEquals(label.getCenterY() - 10, copiedLabel.getCenterY(), 1e-9);
        }
        // The loop only walks the original's labels, so this check also catches a copy with extra
        // labels.
        assertEquals(original.labels().size(), copy.labels().size());
    }

    @Test
    void copiedNodesWithTheirEdgeAndLabelsPasteShiftedIntoTheSameAndAnotherGraph() throws IOException
    {
        // Nothing has been copied to the new clipboard yet.
        assertFalse(control.canPaste());
        control.copy(manager, List.of(a, b), List.of(edge), List.of(nodeLabel), List.of(), List.of(edgeLabel));
        assertTrue(control.canPaste());

        paste(graph);
        // The graph now holds the two originals plus two copies.
        assertEquals(4, graph.numberOfNodes());
        assertEquals(1, edges.size());
        assertShiftedCopy(a, nodes.get(0));
        assertShiftedCopy(b, nodes.get(1));
        TSDEdge copy = edges.get(0);
        assertSame(nodes.get(0), copy.getSourceNode());
        assertSame(nodes.get(1), copy.getTargetNode());
        TSPNode copiedBend = (TSPNode) copy.pathNodes().get(0);
        // The bend moves with the shift: 50,40 becomes 60,30.
        assertEquals(60, copiedBend.getCenterX(), 1e-9);
        assertEquals(30, copiedBend.getCenterY(), 1e-9);
        TSEdgeLabel copiedLabel = (TSEdgeLabel) copy.labels().get(0);
        assertEquals(edgeLabel.getCenterX() + 10, copiedLabel.getCenterX(), 1e-9);
        assertEquals(edgeLabel.getCenterY() - 10, copiedLabel.getCenterY(), 1e-9);

        // a second paste makes new copies again, and a paste into another drawing lands there
        paste(graph);
        // Each paste adds two more nodes, because the clipboard still holds the copy.
        assertEquals(6, graph.numberOfNodes());
        TSEGraph other = (TSEGraph) new TSEGraphManager().addGraph();
        paste(other);
        // A graph of another manager gets only the copied pair and its edge.
        assertEquals(2, other.numberOfNodes());
        assertEquals(1, other.numberOfEdges());
        assertShiftedCopy(a, nodes.get(0));
    }

    @Test
    void anEdgeToAnUnselectedNodeIsPastedOnceAndKeepsThatEnd() throws IOException
    {
        // Only a is copied, together with its edge to b, which is not in the copy.
        control.copy(manager, List.of(a), List.of(edge), List.of(), List.of(), List.of());
        paste(graph);
        assertEquals(1, edges.size());
        assertEquals(2, graph.numberOfEdges());
        assertSame(nodes.get(0), edges.get(0).getSourceNode());
        // The pasted edge leaves a's copy and ends at the original b, which gives the graph a
        // second edge.
        assertSame(b, edges.get(0).getTargetNode());
        // the clipboard's copy of the edge is not listed at the node of the drawing
        assertEquals(List.of(edge, edges.get(0)), b.inEdges());
    }

    @Test
    void cutRemovesTheOriginalsAndPastesThemBack() throws IOException
    {
        List removedNodes = new Vector();
        List removedEdges = new Vector();
        control.cut(manager, List.of(a, b), List.of(edge), List.of(), List.of(), List.of(),
            removedNodes, removedEdges, new Vector(), new Vector(), new Vector());
        // cut reports what it took out, in the order given.
        assertEquals(List.of(a, b), removedNodes);
        assertEquals(List.of(edge), removedEdges);
        assertEquals(0, graph.numberOfNodes());
        assertEquals(0, graph.numberOfEdges());

        // The clipboard keeps the cut pieces, so pasting after a cut rebuilds two nodes and their
        // edge.
        paste(graph);
        assertEquals(2, graph.numberOfNodes());
        assertEquals(1, graph.numberOfEdges());
    }

    @Test
    void clipboardTextThatIsNotAStoredGraphManagerIsRefused()
    {
        // Plain text is put on the clipboard named test.
        clipboard.setContents(new StringSelection("some text"), null);
        assertFalse(control.canPaste());
        assertThrows(IOException.class, () -> control.paste(graph, 0, 0,
            nodes, edges, new Vector(), new Vector(), new Vector()));

        // text is read only on a clipboard named "System" with the XML tools present
        TSCutCopyPasteControl xmlControl = new TSCutCopyPasteControl(new Clipboard("System"))
        {
            // Forces the XML path on for this control.
            protected boolean isXMLPackagesAvailable()
            {
                return true;
            }
        };
        xmlControl.getClipboard().setContents(new StringSelection("some text"), null);
        assertFalse(xmlControl.canPaste());
        IOException e = assertThrows(IOException.class, () -> xmlControl.paste(graph, 0, 0,
            nodes, edges, new Vector(), new Vector(), new Vector()));
        // On this clipboard the text is read, and it fails as a graph manager.
        assertEquals("Graph Manager reading error", e.getMessage());

        // a stored text may only name a graph manager class
        xmlControl.getClipboard().setContents(
            new StringSelection("k12rOD_a_334Si_S45EtaG:1\njava.lang.String\nnull\n"), null);
        // canPaste answers true for this text, yet fetching it fails because the class it names is
        // no graph manager, so canPaste alone does not promise that a paste will work.
        assertTrue(xmlControl.canPaste());
        e = assertThrows(IOException.class, () -> xmlControl.fetchClipboardGraphManager(null));
        assertEquals("Class cast error", e.getMessage());
    }
}
