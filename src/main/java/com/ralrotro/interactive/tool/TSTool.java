package com.ralrotro.interactive.tool;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Base of the tools that interpret the user's input on a canvas. A canvas hands each of its mouse
 * and key events to the active tool of its tool manager through processMouseEvent and
 * processKeyEvent, which call the matching on... hook. The hooks do nothing here; tools override
 * the ones they need.
 */
public abstract class TSTool
{
    protected TSTool()
    {
    }

    /**
     * Called by the tool manager each time this tool becomes the active tool.
     */
    protected void activate()
    {
    }

    /**
     * Brings the tool back to its idle state. The tool manager calls it after switching to this
     * tool.
     */
    public void resetTool()
    {
    }

    /**
     * Passes a mouse event to the hook for its kind.
     *
     * @param e a mouse event of the canvas.
     */
    public void processMouseEvent(MouseEvent e)
    {
        switch (e.getID())
        {
            case MouseEvent.MOUSE_PRESSED:
                onMousePressed(e);
                break;
            case MouseEvent.MOUSE_RELEASED:
                onMouseReleased(e);
                break;
            case MouseEvent.MOUSE_CLICKED:
                onMouseClicked(e);
                break;
            case MouseEvent.MOUSE_DRAGGED:
                onMouseDragged(e);
                break;
            case MouseEvent.MOUSE_MOVED:
                onMouseMoved(e);
                break;
            case MouseEvent.MOUSE_ENTERED:
                onMouseEntered(e);
                break;
            case MouseEvent.MOUSE_EXITED:
                onMouseExited(e);
                break;
            default:
                break;
        }
    }

    /**
     * Passes a key event to the hook for its kind.
     *
     * @param e a key event of the canvas.
     */
    public void processKeyEvent(KeyEvent e)
    {
        switch (e.getID())
        {
            case KeyEvent.KEY_PRESSED:
                onKeyPressed(e);
                break;
            case KeyEvent.KEY_RELEASED:
                onKeyReleased(e);
                break;
            case KeyEvent.KEY_TYPED:
                onKeyTyped(e);
                break;
            default:
                break;
        }
    }

    public void onMousePressed(MouseEvent e)
    {
    }

    public void onMouseReleased(MouseEvent e)
    {
    }

    public void onMouseClicked(MouseEvent e)
    {
    }

    public void onMouseDragged(MouseEvent e)
    {
    }

    public void onMouseMoved(MouseEvent e)
    {
    }

    public void onMouseEntered(MouseEvent e)
    {
    }

    public void onMouseExited(MouseEvent e)
    {
    }

    public void onKeyPressed(KeyEvent e)
    {
    }

    public void onKeyReleased(KeyEvent e)
    {
    }

    public void onKeyTyped(KeyEvent e)
    {
    }
}
