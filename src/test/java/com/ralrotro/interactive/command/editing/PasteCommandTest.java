/*
 * Copies two connected nodes and a label on the first node to a clipboard, then pastes them
 * through a command manager and checks undo and redo against the graph's own node, edge and label
 * lists. The licensing gate is held open for the whole test and closed by the try block.
 */
package com.ralrotro.interactive.command.editing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.interactive.command.TSCommandManager;
import com.ralrotro.interactive.editing.control.TSCutCopyPasteControl;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import java.awt.datatransfer.Clipboard;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class PasteCommandTest
{
    @Test
    void undoRemovesWhatWasPastedAndRedoPutsItBack()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            TSEGraphManager manager = new TSEGraphManager();
            TSEGraph graph = (TSEGraph) manager.addGraph();
            TSDNode a = (TSDNode) graph.addNode();
            TSDNode b = (TSDNode) graph.addNode();
            b.setLocalCenter(100, 0);
            TSDEdge edge = (TSDEdge) graph.addEdge(a, b);
            TSENodeLabel label = (TSENodeLabel) a.addLabel();
            TSCutCopyPasteControl control = new TSCutCopyPasteControl(new Clipboard("test"));
            control.copy(manager, List.of(a, b), List.of(edge), List.of(label), List.of(), List.of());
            TSCommandManager commands = new TSCommandManager();

            // The copied pair is centered on 50,0, halfway between a at the origin and b at 100,0,
            // so placing that center at 200,-100 puts a's copy at 150,-100.
            commands.transmit(new TSEPasteCommand(graph, control, new TSPoint(200, -100)));
            // The copy of a comes third in the node list, after the two originals, and the copied
            // edge comes second in the edge list.
            TSENode copy = (TSENode) graph.nodes().get(2);
            TSEdge copiedEdge = (TSEdge) graph.edges().get(1);
            assertEquals(150, copy.getCenterX(), 1e-9);
            assertEquals(-100, copy.getCenterY(), 1e-9);
            assertTrue(copy.isSelected());
            assertFalse(((TSENode) a).isSelected());

            // Undo must leave exactly the original lists, not just the right counts.
            commands.undo();
            assertEquals(List.of(a, b), graph.nodes());
            assertEquals(List.of(edge), graph.edges());

            commands.redo();
            // Redo puts back the very same copy objects rather than new ones; only the first three
            // nodes are compared.
            assertEquals(List.of(a, b, copy), graph.nodes().subList(0, 3));
            assertEquals(List.of(edge, copiedEdge), graph.edges());
            assertSame(copy, copiedEdge.getSourceNode());

            // labels pasted onto a node go away on undo and come back on redo
            commands.transmit(new TSEPasteCommand(b, control, new TSPoint(0, 0)));
            // Node b starts with no labels, so the one label from the clipboard is its only label.
            assertEquals(1, b.labels().size());
            commands.undo();
            assertEquals(0, b.labels().size());
            commands.redo();
            assertEquals(1, b.labels().size());
        }
    }
}
