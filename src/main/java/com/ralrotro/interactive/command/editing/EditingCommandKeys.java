package com.ralrotro.interactive.command.editing;

/**
 * This class defines the static string identifiers for the editing command 
 * preferences.
 */
public class EditingCommandKeys {
    /**
     * The key for the option to apply the geometric adjustment.
     */
    public static String applyGeometricAdjustmentKey =
            "editingCommand:applyGeometricAdjustment";

    /**
     * The key for the option that indicates whether meta edges are compressed
     * or not.
     */
    public static String compressMetaEdgesKey =
            "editingCommand:compressMetaEdges";
}
