package com.ralrotro.interactive.swing;

import java.awt.Cursor;

/**
 * Hands out the cursors of the editing tools. The tools name a cursor image and give a
 * predefined cursor beside it; no cursor images are shipped, so the predefined cursor is
 * answered.
 */
public class TSECursorManager
{
    /**
     * Returns the cursor for the given image name.
     *
     * @param name the name of the cursor image.
     * @param type the predefined cursor (a <code>Cursor</code> type constant) used in its place.
     * @return the cursor to show.
     */
    public static Cursor getCursor(String name, int type)
    {
        return Cursor.getPredefinedCursor(type);
    }
}
