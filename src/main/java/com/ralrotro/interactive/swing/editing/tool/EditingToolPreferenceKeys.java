/*
 * Option names, each in the 'editingTool:' namespace, under which the editing tool preference
 * tailor stores and reads its settings.
 */
package com.ralrotro.interactive.swing.editing.tool;

public class EditingToolPreferenceKeys
{
    // Option names
    public static String drawInvisibleObjectsOnDragging = "editingTool:drawInvisibleObjectsOnDragging";
    public static String resizeInversionAllowed = "editingTool:resizeInversionAllowed";
    public static String reconnectEdgeSensitivity = "editingTool:reconnectEdgeSensitivity";
}
