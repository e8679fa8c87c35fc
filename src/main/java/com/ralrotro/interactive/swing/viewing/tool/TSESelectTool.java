package com.ralrotro.interactive.swing.viewing.tool;

import com.ralrotro.canvas.swing.TSBaseSwingCanvas;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSEObject;
import com.ralrotro.graphicaldrawing.TSESolidObject;
import com.ralrotro.interactive.swing.editing.tool.TSECreatePNodeTool;
import com.ralrotro.interactive.swing.editing.tool.TSEEditTextTool;
import com.ralrotro.interactive.swing.editing.tool.TSEMoveSelectedTool;
import com.ralrotro.interactive.swing.editing.tool.TSEReconnectEdgeTool;
import com.ralrotro.interactive.swing.editing.tool.TSEResizeGraphObjectTool;
import com.ralrotro.interactive.swing.editing.tool.TSEditingToolHelper;
import com.ralrotro.interactive.swing.editing.tool.TSEditingToolPreferenceTailor;
import com.ralrotro.interactive.swing.tool.TSChildTool;
import com.ralrotro.interactive.swing.tool.TSEWindowInputTool;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * The default tool of a canvas. A left click selects the object under the pointer, adding it to
 * the selection while Shift or Ctrl is held, and a click on empty space clears the selection.
 * It starts the editing tools registered in the tool manager under the names that
 * TSEditingToolHelper uses, as their parent: the reconnect tool when the pointer is at an end of
 * an edge, and on a drag the resize tool from a grapple of a selected object, the create path
 * node tool from an edge, and the transfer tool, or else the move tool, from any other object. A
 * double click on a node or a label starts the edit text tool on it. Without the editing tools
 * the select tool only selects.
 */
public class TSESelectTool extends TSEWindowInputTool
{
    /**
     * World point of the last left press.
     */
    TSConstPoint pressPoint;

    /**
     * The child tool that takes over when the last left press turns into a drag, or null.
     */
    TSEWindowInputTool dragTool;

    /**
     * Starts the reconnect tool at an edge end; otherwise updates the selection and picks the tool
     * for a drag from the pressed point.
     */
    public void onMousePressed(MouseEvent e)
    {
        dragTool = null;

        if (((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) || e.isPopupTrigger())
        {
            return;
        }

        pressPoint = getNonalignedWorldPoint(e);

        if (getGrappleAt(pressPoint) != 0)
        {
            dragTool = TSEditingToolHelper.getResizeGraphObjectTool(getToolManager());
            if (dragTool != null)
            {
                return;
            }
        }

        TSEObject object = getObjectAt(pressPoint);

        if (startReconnectTool(object, pressPoint))
        {
            getToolManager().getActiveTool().onMousePressed(e);
            return;
        }

        if (!e.isShiftDown() && !e.isControlDown() && (object == null || !object.isSelected()))
        {
            ((TSBaseSwingCanvas) getSwingCanvas()).deselectAll(false);
        }
        if (object != null)
        {
            object.setSelected(true);
        }
        ((TSBaseSwingCanvas) getSwingCanvas()).fastRepaint();

        if (object instanceof TSEEdge)
        {
            dragTool = TSEditingToolHelper.getCreatePNodeTool(getToolManager());
        }
        else if (object != null)
        {
            dragTool = TSEditingToolHelper.getTransferSelectedTool(getToolManager());
            if (dragTool == null)
            {
                dragTool = TSEditingToolHelper.getMoveSelectedTool(getToolManager());
            }
        }
    }

    /**
     * Hands a drag from the pressed point to the tool picked on the press, which starts at that
     * point and receives this drag.
     */
    public void onMouseDragged(MouseEvent e)
    {
        TSEWindowInputTool tool = dragTool;
        dragTool = null;

        if (tool == null)
        {
            return;
        }

        if (tool instanceof TSEMoveSelectedTool)
        {
            ((TSEMoveSelectedTool) tool).setStartPoint(pressPoint);
        }
        else if (tool instanceof TSEResizeGraphObjectTool)
        {
            ((TSEResizeGraphObjectTool) tool).setStartPoint(pressPoint);
        }
        else
        {
            ((TSECreatePNodeTool) tool).setStartPoint(pressPoint);
        }
        ((TSChildTool) tool).setParentTool(this);
        setTool(tool);

        // A tool that found nothing to work on has already handed the input back.
        if (getToolManager().getActiveTool() == tool)
        {
            tool.onMouseDragged(e);
        }
    }

    public void onMouseReleased(MouseEvent e)
    {
        dragTool = null;
    }

    /**
     * Starts the reconnect tool when the pointer is at an edge end, and otherwise shows the
     * cursor for the object under the pointer.
     */
    public void onMouseMoved(MouseEvent e)
    {
        TSConstPoint p = getNonalignedWorldPoint(e);

        if (!startReconnectTool(getObjectAt(p), p))
        {
            super.onMouseMoved(e);
        }
    }

    /**
     * Starts the edit text tool on the node or label under a double click.
     */
    public void onMouseClicked(MouseEvent e)
    {
        if ((e.getClickCount() != 2) || ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0))
        {
            return;
        }

        TSEObject object = getObjectAt(getNonalignedWorldPoint(e));
        TSEEditTextTool editTextTool = TSEditingToolHelper.getEditTextTool(getToolManager());

        if ((editTextTool != null) && ((object instanceof TSENode) || (object instanceof TSLabel)))
        {
            editTextTool.setParentTool(this);
            editTextTool.setChangedGraphObject((TSESolidObject) object);
            setTool(editTextTool);
        }
    }

    /**
     * Makes the registered reconnect tool active, as a child of this tool, if the object is an
     * edge and the point lies within the reconnect sensitivity of one of its ends.
     *
     * @return whether the reconnect tool was started.
     */
    boolean startReconnectTool(TSEObject object, TSConstPoint p)
    {
        if (!(object instanceof TSEEdge))
        {
            return false;
        }

        TSEReconnectEdgeTool reconnectTool = TSEditingToolHelper.getReconnectEdgeTool(getToolManager());

        if (reconnectTool == null)
        {
            return false;
        }

        double sensitivity = new TSEditingToolPreferenceTailor(
            ((TSBaseSwingCanvas) getSwingCanvas()).getPreferenceData()).getReconnectEdgeSensitivity();
        TSConstPoint source = ((TSDEdge) object).getSourceClippingPoint();
        TSConstPoint target = ((TSDEdge) object).getTargetClippingPoint();

        if ((p.distance(source.getX(), source.getY()) > sensitivity)
            && (p.distance(target.getX(), target.getY()) > sensitivity))
        {
            return false;
        }

        reconnectTool.setParentTool(this);
        setTool(reconnectTool);
        return true;
    }
}
