package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSESolidObject;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.graphicaldrawing.ui.TSEAnnotatedUI;
import com.ralrotro.interactive.command.editing.TSESetTagCommand;
import com.ralrotro.interactive.swing.TSECursorManager;
import com.ralrotro.interactive.swing.tool.TSChildTool;
import com.ralrotro.interactive.swing.tool.TSEWindowInputTool;
import com.ralrotro.interactive.swing.tool.TSEWindowTool;
import com.ralrotro.interactive.swing.viewing.tool.TSESelectTool;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.FeatureGate;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * This class extends TSEWindowInputTool by allowing text edit functions.
 *
 */
@SuppressWarnings("serial")
public class TSEEditTextTool
    extends TSEWindowInputTool
    implements TSChildTool, DocumentListener, ActionListener, KeyListener {

    public TSEEditTextTool() {
        FeatureGate.check(FeatureGate.EDIT_TEXT);
        setDefaultCursor(TSECursorManager.getCursor("EditText.32x32", Cursor.TEXT_CURSOR));
        setActionCursor(TSECursorManager.getCursor("EditText.32x32", Cursor.TEXT_CURSOR));
        // The maximum must be set before the minimum. Both fields start at 0, so the maximum (144)
        // passes the "greater than minimum" check, and then 10 passes the "less than maximum"
        // check. In the other order, 10 would be rejected because it is not below a maximum of 0.
        setMaximumFontSize(getDefaultMaximumFontSize());
        setMinimumFontSize(getDefaultMinimumFontSize());
    }

    /**
     * Creates the default text component.
     *
     *
     */
    protected JTextComponent createDefaultTextComponent() {
        JTextArea textComponent = new EditTextArea();
        Border border = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.black),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));
        textComponent.setBorder(border);
        return textComponent;
    }


    /**
     * Activates the edit text tool. Sets some of the objects' properties.
     *
     * @see com.ralrotro.interactive.swing.tool.TSEWindowTool#activate()
     */
    protected void activate() {
        TSSystem.tsAssert(getParentTool() != null, "The parent tool cannot be null.");
        TSSystem.tsAssert(getChangedGraphObject() != null, "The object to change cannot be null.");

        // First get the information on the label.
        object = getChangedGraphObject();
        objectUI = (TSEAnnotatedUI)object.getUI();
        oldTagValue = object.getTag();

        // Create the text component.
        textCompo = createDefaultTextComponent();
        textCompo.setText(object.getText());

        // Make sure that the text component isn't visible.
        textCompo.setLocation(-100, -100);
        textCompo.setSize(1, 1);

        // Remember the original size so the tag command can restore it.
        oldSize = object.getSize();

        super.activate();
    }


    /**
     * Initializes the tool. Important to set up the edit text component. Also
     * forces repainting.
     */
    protected void init() {
        super.init();
        getInnerCanvas().add(textCompo);
        textCompo.getDocument().addDocumentListener(this);
        textCompo.addKeyListener(this);
        textCompo.selectAll();

        // When the object has no tag yet, its own region is invalidated first.
        if (oldTagValue == null) getSwingCanvas().addInvalidRegion(object);

        affectedObjects = new Vector();
        affectedObjects.add(object);
        if (object instanceof TSENode) {
            affectedObjects.addAll(((TSENode)object).inEdges());
            affectedObjects.addAll(((TSENode)object).outEdges());
            // Edges attached to a node, including intergraph edges, are repainted with it.
            affectedObjects.addAll(((TSENode)object).buildIncidentIntergraphEdgeList(true, false, true, true));
        }

        // When either of the two low resizability bits is set and the object lives in a child
        // graph, the loop climbs to the outermost node whose owner graph is not a child graph.
        // That node is repainted too.
        if ((object.getResizability() & 1) != 0 || (object.getResizability() & 2) != 0) {
            TSEGraph graph = (TSEGraph)((TSAbstractGraphObject)object).getOwnerGraph();
            if (!graph.isMainDisplayGraph() && graph.isChildGraph()) {
                TSENode labeledNode;
                labeledNode = (TSENode)((TSAbstractGraphObject)object).getOwnerGraph().getParent();
                while (labeledNode.getOwnerGraph().isChildGraph()) {
                    labeledNode = (TSENode)(labeledNode.getOwnerGraph().getParent());
                }
                affectedObjects.add(labeledNode);
            }
        }

        getSwingCanvas().addInvalidRegion(affectedObjects);
        getSwingCanvas().updateInvalidRegion(true);
    }

    /**
     * The parent tool.
     *
     */
    public TSEWindowTool getParentTool() {
        return parentTool;
    }

    /**
     * The parent tool.
     *
     */
    public void setParentTool(TSEWindowTool parentTool) {
        this.parentTool = parentTool;
    }

    /**
     * When the mouse is pressed, the text component is finalized.
     *
     * @param e The mouse event.
     * @see com.ralrotro.interactive.swing.tool.TSEWindowInputTool#onMousePressed(MouseEvent)
     */
    public void onMousePressed(MouseEvent e) {
        // Clicking anywhere ends the edit, committing valid text or cancelling otherwise.
        if (validateText()) {
            commitChanges();
            finalizeTool();
        } else
            cancelAction();
    }

    /**
     * Mouse moved.
     *
     * @param e The mouse event.
     * @see com.ralrotro.interactive.swing.tool.TSEWindowInputTool#onMouseMoved(MouseEvent)
     */
    public void onMouseMoved(MouseEvent e) {
        // Under a parent other than TSESelectTool, the parent's action cursor is shown instead of
        // this tool's own handling.
        if (getParentTool() instanceof TSESelectTool)
            super.onMouseMoved(e);
        else
            setCursor(getParentTool().getActionCursor());
    }

    /**
     * If the user cancels out of the action, the tag is reset to its old value
     * and the tool is finalized.
     *
     * @see com.ralrotro.interactive.swing.tool.TSEWindowInputTool#cancelAction()
     */
    public void cancelAction() {
        getSwingCanvas().addInvalidRegion(affectedObjects);
        // The old tag is written back only if the text differs from it. A null old tag never
        // equals the text, so it is always restored as null.
        if (!textCompo.getText().equals(oldTagValue))
            object.setTag(oldTagValue);
        finalizeTool();
    }

    /**
     * Finalizes the tool.
     *
     * @see com.ralrotro.interactive.swing.tool.TSEWindowInputTool#finalizeTool()
     */
    public void finalizeTool() {
        objectUI = null;
        // The null check lets finalizeTool run again after the component is gone. Listeners are
        // detached first so the document stops writing into the object.
        if (textCompo != null) {
            textCompo.transferFocus();
            textCompo.getDocument().removeDocumentListener(this);
            textCompo.setKeymap(null);
            textCompo.removeKeyListener(this);
            getInnerCanvas().remove(textCompo);
            textCompo = null;
        }
        getInnerCanvas().requestFocus();
        getSwingCanvas().addInvalidRegion(affectedObjects);
        getSwingCanvas().updateInvalidRegion();
        getSwingCanvas().fastRepaint();
        // The parent tool is still needed for the cursor here, so it is cleared only afterwards.
        // All fields are reset so the next activation starts from nothing.
        super.finalizeTool();
        setCursor(getParentTool().getDefaultCursor());
        object = null;
        objectUI = null;
        parentTool = null;
        affectedObjects = null;
        oldBounds = null;
        oldTagValue = null;
    }

    /**
     * Updates the text component to adapt the size of the displayed text to the displayed
     * size of the object.
     */
    protected void updateComponent() {
        TSTransform transform = getSwingCanvas().getTransform();
        Font scaledFont = objectUI.getScaledFont(transform);
        // The scaled font is clamped to the configured range, so zooming far in or out keeps the
        // editor readable. Only the size is replaced; name and style are kept.
        if (scaledFont.getSize() > getMaximumFontSize()) {
            scaledFont = new Font(
                scaledFont.getName(), scaledFont.getStyle(), getMaximumFontSize());
        } else if (scaledFont.getSize() < getMinimumFontSize()) {
            scaledFont = new Font(
                scaledFont.getName(), scaledFont.getStyle(), getMinimumFontSize());
        }
        textCompo.setFont(scaledFont);
        int centerX = transform.xToDevice(object.getCenterX() + objectUI.getTextOffsetX());
        int centerY = transform.yToDevice(object.getCenterY() + objectUI.getTextOffsetY());
        int windowWidth = transform.getDeviceBounds().width;
        int windowHeight = transform.getDeviceBounds().height;
        // This is twice the distance from the text center to the nearer horizontal window edge, so
        // a box centered there stays inside the window. For example, centerX 100 with a right edge
        // at 800 gives min(200, 1400) = 200, which is then capped by the window width.
        int maxWidth = Math.min(
            Math.min(2 * centerX, 2 * ((int)transform.getDeviceBounds().getMaxX() - centerX)), windowWidth);
        int maxHeight = Math.min(
            Math.min(2 * centerY, 2 * ((int)transform.getDeviceBounds().getMaxY() - centerY)), windowHeight);
        // Once the box reaches the width limit, word wrapping is turned on. If it is already
        // wrapping and the text needs fewer than two rows, wrapping is turned off again so a short
        // label returns to a single line.
        if (textCompo.getSize().width >= maxWidth) {
            EditTextArea textArea = (EditTextArea)textCompo;
            if (!textArea.getLineWrap()) {
                textArea.setLineWrap(true);
                textArea.setWrapStyleWord(true);
            } else if (textArea.getLineWrap()) {
                double height = textArea.getPreferredSize().getHeight();
                if (height < 2 * textArea.getRowHeight()) {
                    textArea.setLineWrap(false);
                    textArea.setWrapStyleWord(false);
                }
            }
        } else {
            // Below the width limit, the area is shrunk before its preferred size is read, so the
            // box follows the text rather than keeping its previous size.
            textCompo.setSize(1, 1);
        }
        int width = Math.min(textCompo.getPreferredSize().width, maxWidth);
        int height = Math.min(textCompo.getPreferredSize().height, maxHeight);
        // Integer division centers the box with the extra pixel on the right. For example, a width
        // of 201 puts left at centerX - 100.
        int left = centerX - width / 2;
        int top = centerY - height / 2;
        textCompo.setBounds(left, top, width, height);
    }

    /**
     * Paints the component.
     *
     * @param g Graphics.
     */
    public void paint(TSEGraphics g) {
        if (textCompo != null) {
            updateComponent();
            // Focus is reclaimed on every paint so keystrokes keep going to the text area.
            if (!textCompo.hasFocus())
                textCompo.requestFocus();

            Rectangle bounds = textCompo.getBounds();
            Shape clip = g.getClip();
            g.translate(bounds.x, bounds.y);
            // The translation and clip are undone at the end. Otherwise everything painted after
            // the editor would be shifted and clipped.
            g.setClip(0, 0, bounds.width, bounds.height);
            getSwingCanvas().invalidate();
            textCompo.paint(g);
            textCompo.repaint();
            g.translate(-bounds.x, -bounds.y);
            g.setClip(clip);
        }
    }


    /**
     * Updates the label being edited when an attribute of the document has
     * been changed.
     *
     * @param e The DocumentEvent.
     * @see DocumentListener#changedUpdate(DocumentEvent)
     */
    public void changedUpdate(DocumentEvent e) {
        updateText();
    }


    /**
     * Updates the label being edited when an insertion is made.
     *
     * @see DocumentListener#insertUpdate(DocumentEvent)
     */
    public void insertUpdate(DocumentEvent e) {
        updateText();
    }


    /**
     * Updates the label being edited when a removal is made.
     *
     * @see DocumentListener#removeUpdate(DocumentEvent)
     */
    public void removeUpdate(DocumentEvent e) {
        updateText();
    }


    /**
     * Commits the edited text, or cancels the edit if the text is not valid.
     *
     * @see ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        if (validateText()) {
            commitChanges();
            finalizeTool();
        } else {
            cancelAction();
        }
    }

    /**
     * Used to capture a return keypress in order to mark the termination of the
     * typing of the text for the label, and an escape keypress to cancel it.
     *
     * @param e The key event.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyChar() == KeyEvent.VK_ENTER) {
            // The modifiers must match exactly. With the default SHIFT_MASK, Shift+Enter inserts a
            // line break, while Ctrl+Shift+Enter commits.
            if (e.getModifiers() == getNextLineModifiers())
                ((JTextArea)textCompo).insert("\n", textCompo.getCaretPosition());
            else {
                // A text holding only a line break counts as empty, so it commits as a null tag.
                if (textCompo.getText().equals("\n"))
                    textCompo.setText("");
                if (validateText()) {
                    commitChanges();
                    finalizeTool();
                } else
                    cancelAction();
            }
        } else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
            cancelAction();
        }
    }

    /**
     * Does nothing.
     *
     * @param e The key event.
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * Does nothing.
     *
     * @param e The key event.
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Used to determine which key combination, when pressed to enter a return,
     * will insert a new line in the displayed edit text center.  Defaults to
     * <CODE>KeyEvent.SHIFT_MASK</CODE>.
     *
     */
    public int getNextLineModifiers() {
        return nextLineModifiers;
    }

    /**
     * Used to determine which key combination, when pressed to enter a return,
     * will insert a new line in the displayed edit text center.  Defaults to
     * <CODE>KeyEvent.SHIFT_MASK</CODE>.
     *
     */
    public void setNextLineModifiers(int modifiers) {
        nextLineModifiers = modifiers;
    }


    /**
     * Updates the text of the object without firing events.
     */
    public void updateText() {
        String newText = textCompo.getText();

        // Text has really changed?
        if (!newText.equals(object.getTag())) {
            // An empty edit is stored as a single space while typing, so the tag is never empty
            // mid-edit. commitChanges turns the final empty text into null.
            if (newText.length() == 0) newText = " ";
            getSwingCanvas().addInvalidRegion(affectedObjects);
            // Events are suppressed for each keystroke and then put back to whatever state they
            // were in, not forced on. Only the committed command is meant to be seen by listeners.
            boolean firing = getEventManager().isFiringEvents();
            getEventManager().setFireEvents(false);
            object.setTag(newText);
            getEventManager().setFireEvents(firing);
            getSwingCanvas().addInvalidRegion(affectedObjects);
            getSwingCanvas().updateInvalidRegion(true);
            updateComponent();
            textCompo.repaint();
        }
    }

    /**
     * Validates a text for a node.  This method can be overriden to provide
     * more focused validation, such as a check on the length of the text, or
     * the validation that this text does not already exist for another label.
     *
     */
    public boolean validateText() {
        // Returning false makes every commit path cancel instead, restoring the old tag.
        return true;
    }

    /**
     * Makes sure changes to the text of a certain object are reflected in the active
     * command stack.
     */
    public void commitChanges() {
        // See if we have really changed the text content of the label, and if so,
        // issue a command to set it:
        String newTag = textCompo.getText();

        // A cleared text area commits as a null tag, not an empty string.
        if ("".equals(newTag))
            newTag = null;

        // The tag is put back to its pre-edit value, with events off, before the command is built.
        // This lets the command see the real original value and the size saved in activate, so
        // undoing it restores them. Without this, the command would see the text already written
        // by updateText and record it as the old value.
        if (oldTagValue != newTag &&
            (oldTagValue != null && !oldTagValue.equals(newTag) || oldTagValue == null)) {
            // Restore old tag value, so that we can issue a command to change it:
            boolean firing = getEventManager().isFiringEvents();
            getEventManager().setFireEvents(false);
            object.setTag(oldTagValue);
            getEventManager().setFireEvents(firing);
            // The event manager context is switched to getEventContext() only while the command is
            // transmitted, and is then restored.
            int oldContext = getEventManager().getContext();
            getEventManager().setContext(getEventContext());
            TSESetTagCommand cmd = new TSESetTagCommand(object, newTag);
            cmd.setOldSize(oldSize);
            getSwingCanvas().getCommandManager().transmit(cmd);
            getEventManager().setContext(oldContext);
        } else {
            // If the text was cleared, clear the tag without firing events.
            if (newTag == null && object.getTag() != null) {
                boolean firing = getEventManager().isFiringEvents();
                getEventManager().setFireEvents(false);
                object.setTag(null);
                getEventManager().setFireEvents(firing);
            }
            getSwingCanvas().drawGraph();
            getSwingCanvas().repaint();
        }
    }

    /**
     * Returns the tag value the object had before editing started.
     */
    public Object getOldTagValue() {
        return oldTagValue;
    }


    /**
     * Gives access to the new text for the label.  This can be used by the
     * <CODE>commitChanges</CODE> method in order to apply some logic to
     * the changing of the text.  For instance, a check could be done to see
     * if the text is already taken by another label.
     *
     */
    public String getNewText() {
        return textCompo.getText();
    }


    /**
     * Sets the object whose text should be changed.
     *
     */
    public void setChangedGraphObject(TSESolidObject object) {
        this.object = object;
    }


    /**
     * Returns the reference to the graph object whose text is being changed.
     *
     */
    public TSESolidObject getChangedGraphObject() {
        return object;
    }


    /**
     * The maximum font size, in points, for the text center of objects labels.
     * The initial value is the default for the application. If you wish to change it,
     * ensure that the new value is greater than the minimum font size.
     *
     */
    public int getMaximumFontSize() {
        return maximumFontSize;
    }


    /**
     * The maximum font size, in points, for the text center of objects labels.
     * The initial value is the default for the application. If you wish to change it,
     * ensure that the new value is greater than the minimum font size.
     *
     */
    public void setMaximumFontSize(int size) {
        // Values that are zero, negative, or not above the current minimum are ignored without
        // notice.
        if (size > 0 && size > getMinimumFontSize())
            this.maximumFontSize = size;
    }

    /**
     * Returns the default maximum font size, in points, for the object labels
     * text center.  Can be overriden by derived class in order to provide a custom
     * default value for the displayed objects's label text.
     *
     */
    public int getDefaultMaximumFontSize() {
        return 144; // Points
    }


    /**
     * The minimum font size, in points, for the text center of objects labels.
     *
     */
    public int getMinimumFontSize() {
        return minimumFontSize;
    }


    /**
     * The minimum font size, in points, for the text center of objects labels.
     * The initial value is the default for the application. If you wish to change it,
     * ensure that the new value is smaller than the maximum font size.
     *
     */
    public void setMinimumFontSize(int size) {
        // Values that are zero, negative, or not below the current maximum are ignored without
        // notice.
        if (size > 0 && size < getMaximumFontSize())
            this.minimumFontSize = size;
    }


    /**
     * Returns the default minimum font size, in points, for the object labels
     * text center.  Can be overriden by derived class in order to provide a custom
     * default value for the displayed objects's label text.
     *
     */
    public int getDefaultMinimumFontSize() {
        return 10; // Points
    }


    /**
     * Returns the event context to be applied to the event caused by this tool
     * when changing the tag of a selected object.
     *
     */
    public int getEventContext() {
        return 3;
    }

    TSEWindowTool parentTool = null;
    TSConstRect   oldBounds;
    TSESolidObject object;
    TSEAnnotatedUI     objectUI;
    JTextComponent textCompo;
    Object         oldTagValue;
    int            maximumFontSize;
    int            minimumFontSize;
    List           affectedObjects;
    TSConstSize    oldSize;
    int nextLineModifiers = KeyEvent.SHIFT_MASK;

    /**
     * Text area that exposes its row height.
     *
     */
    class EditTextArea extends JTextArea {
            /**
             * This widens getRowHeight to public so updateComponent can compare the preferred
             * height against two rows.
             */
            public int getRowHeight() {
                return super.getRowHeight();
            }
        }
    }
