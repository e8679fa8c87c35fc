/*
 * Tests in-place label editing. A double click on a node's label opens the edit text tool, and its
 * text component changes the label as the text is set. Enter keeps the text as an undoable
 * command, Escape brings back the old text, and both return to the default tool. The helpers share
 * the c and label fields, so editLabel must run before key in each test.
 */
package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSEEditTextToolTest
{
    private Canvas c;
    private TSENodeLabel label;

    /** Double-clicks the label of a node and types the text into the editor that opens. */
    private void editLabel(String text)
    {
        c = new Canvas();
        label = (TSENodeLabel) ((TSDNode) c.node(100, -100)).addLabel();
        label.setText("old");
        // A real double click sends a press and a release before the CLICKED event with a count of
        // 2, so both are sent here in that order.
        c.click(100, -100);
        c.mouse(MouseEvent.MOUSE_CLICKED, 100, -100, 0, 2);
        TSEEditTextTool tool = TSEditingToolHelper.getEditTextTool(c.tools);
        assertSame(tool, c.tools.getActiveTool());
        tool.textCompo.setText(text);
        assertEquals(text, label.getText(), "the label shows the text while it is typed");
    }

    private void key(int code, char character)
    {
        JTextComponent editor = TSEditingToolHelper.getEditTextTool(c.tools).textCompo;
        // The event's source is the editor, as it would be if the editor had the keyboard focus.
        KeyEvent e = new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0L, 0, code, character);
        // headless, nothing has the focus to route key events, so the editor's listeners get it
        for (KeyListener l : editor.getKeyListeners())
        {
            l.keyPressed(e);
        }
    }

    @Test
    void enterCommitsTheTypedTextAsAnUndoableCommand()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            editLabel("new");
            key(KeyEvent.VK_ENTER, '\n');

            assertEquals("new", label.getText());
            assertSame(c.tools.getDefaultTool(), c.tools.getActiveTool());
            // Undo brings back "old", so Enter committed the change as one command through the
            // canvas's command manager.
            c.canvas.getCommandManager().undo();
            assertEquals("old", label.getText());
        }
    }

    @Test
    void escapeCancelsTheEdit()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            editLabel("new");
            key(KeyEvent.VK_ESCAPE, (char) KeyEvent.VK_ESCAPE);

            // The live text "new" is thrown away and the old text is back.
            assertEquals("old", label.getText());
            assertSame(c.tools.getDefaultTool(), c.tools.getActiveTool());
        }
    }

    @Test
    void theEditorIsPaintedWhereItSits()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            editLabel("new");
            TSEEditTextTool tool = TSEditingToolHelper.getEditTextTool(c.tools);
            // A red background makes the editor's pixels easy to tell apart from the canvas.
            tool.textCompo.setBackground(Color.RED);
            BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
            // The tool paints with the canvas transform into an image of the canvas's size, so the
            // editor's component bounds are read as image pixels.
            tool.paint(new TSEGraphics(image.createGraphics(), c.canvas.transform));

            Rectangle r = tool.textCompo.getBounds();
            // r.x + r.width lies one pixel past the right edge, so stepping back 2 samples a pixel
            // inside the editor's lower right corner; this shows the editor is painted at its own
            // bounds.
            assertEquals(Color.RED.getRGB(), image.getRGB(r.x + r.width - 2, r.y + r.height - 2));
        }
    }
}
