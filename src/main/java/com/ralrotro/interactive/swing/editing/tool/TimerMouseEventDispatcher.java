/*
 * Replays an input tool's most recent mouse event whenever a Swing timer fires, so its move or
 * drag handling runs again without a new event from the mouse.
 */
package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.interactive.swing.tool.TSEWindowInputTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

class TimerMouseEventDispatcher implements ActionListener
{
    
    TSEWindowInputTool inputTool;
    
    TimerMouseEventDispatcher( TSEWindowInputTool inputTool )
    {
        this.inputTool = inputTool;
    }

    /**
     * When fired by a timer, passes the tool's last mouse event on to its
     * onMouseMoved() or onMouseDragged() method, depending on the event type.
     */
    public void actionPerformed(final ActionEvent e)
    {
        // Only timer ticks trigger a replay; actions from other sources are ignored.
        if ( e.getSource() instanceof Timer )
        {
            MouseEvent lastMouseEvent = inputTool.getMouseEvent();
            
            // No event has been recorded yet, so nothing is replayed.
            if (lastMouseEvent != null)
            {
                synchronized ( lastMouseEvent )
                {
                    // An exit is handled as a move; any other event ID, such as press or release,
                    // is dropped.
                    if ( lastMouseEvent.getID() == MouseEvent.MOUSE_MOVED ||
                        lastMouseEvent.getID() == MouseEvent.MOUSE_EXITED )
                    {
                        inputTool.onMouseMoved(lastMouseEvent);
                    }
                    else if ( lastMouseEvent.getID() ==
                        MouseEvent.MOUSE_DRAGGED )
                    {
                        inputTool.onMouseDragged(lastMouseEvent);
                    }
                }
            }
        }
    }
}
