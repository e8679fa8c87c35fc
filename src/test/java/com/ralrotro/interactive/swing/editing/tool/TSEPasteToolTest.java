/*
 * Tests the paste tool. After a node is copied onto a clipboard, a click with the tool pastes a
 * copy centred on the click and switches back to the default tool, and one undo removes the copy.
 */
package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralrotro.graph.TSGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import java.awt.datatransfer.Clipboard;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSEPasteToolTest
{
    @Test
    void aClickPastesTheClipboardThereAndReturnsToTheDefaultTool()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSENode node = c.node(50, -50);
            // A private Clipboard is used because the system clipboard is not available when
            // running headless.
            c.canvas.setClipboard(new Clipboard("test"));
            // Only the first list holds anything, so the copy carries the node alone.
            c.canvas.getCutCopyPasteControl().copy(c.manager, List.of(node), List.of(), List.of(), List.of(), List.of());
            c.tools.switchTool(TSEditingToolHelper.getPasteTool(c.tools));

            c.click(300, -200);

            // The original node is at index 0, so the pasted copy is the second node.
            TSENode pasted = (TSENode) ((TSGraph) c.graph).nodes().get(1);
            assertEquals(300, pasted.getCenterX(), 1e-9);
            assertEquals(-200, pasted.getCenterY(), 1e-9);
            assertSame(c.tools.getDefaultTool(), c.tools.getActiveTool());
            c.canvas.getCommandManager().undo();
            assertEquals(1, ((TSGraph) c.graph).numberOfNodes());
        }
    }
}
