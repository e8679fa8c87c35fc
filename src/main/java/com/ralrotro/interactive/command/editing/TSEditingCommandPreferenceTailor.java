package com.ralrotro.interactive.command.editing;

import com.ralrotro.util.option.OptionHelper;
import com.ralrotro.util.preference.TSPreferenceData;
import com.ralrotro.util.preference.TSPreferenceTailor;

/**
 * Tailoring class for the editing command preference.
 *
 * <p>This class relies on the background support provided by the
 * class {@link com.ralrotro.util.preference.TSPreferenceData}.</p>
 */
public class TSEditingCommandPreferenceTailor extends TSPreferenceTailor {

    /**
     * Default constructor.
     *
     * @param data the preference data to be associated with this object.
     */
    public TSEditingCommandPreferenceTailor(TSPreferenceData data) {
        super(data);
    }

    // Javadoc inherited from TSPreferenceTailor.
    protected String getDescriptionFilePath() {
        // Names preferences.xml in this package's directory.
        return "/com/ralrotro/interactive/command/editing/preferences.xml";
    }

    /**
     * Sets the option of applying geometric adjustment after making changes
     * to the diagram.
     *
     * @param value true if geometric adjustment is applied to the drawing
     *        after changes are made.
     */
    public void setApplyGeometricAdjustment(boolean value) {
            // The null first argument matches the getter below, so both address the same option
            // entry.
            getPreferenceData().setOption(null,
                EditingCommandKeys.applyGeometricAdjustmentKey, value);
    }

    /**
     * Returns the option of applying geometric adjustment after making changes
     * to the diagram.
     *
     * @return true if geometric adjustment is applied to the drawing
     *         after making changes.
     */
    public boolean isApplyGeometricAdjustment() {
        // The helper must be an OptionHelper, or this cast throws ClassCastException.
        return ((OptionHelper) getPreferenceHelper()).getBooleanOption(getPreferenceData(),
            null, EditingCommandKeys.applyGeometricAdjustmentKey);
    }

    /**
     * Sets the option of whether meta edges are compressed or not.
     *
     * @param value true if meta edges are compressed.
     */
    public void setCompressMetaEdges(boolean value) {
        getPreferenceData().setOption(null,
            EditingCommandKeys.compressMetaEdgesKey, value);
    }

    /**
     * Returns true if meta edges are compressed.
     *
     * @return true if meta edges are compressed.
     */
    public boolean isCompressMetaEdges() {
        // Reads the entry written by setCompressMetaEdges, under the same null first argument.
        return ((OptionHelper) getPreferenceHelper()).getBooleanOption(getPreferenceData(),
            null, EditingCommandKeys.compressMetaEdgesKey);
    }
}
