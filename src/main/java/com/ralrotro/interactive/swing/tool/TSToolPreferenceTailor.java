package com.ralrotro.interactive.swing.tool;

import com.ralrotro.util.option.PreferenceOptionHelper;
import com.ralrotro.util.preference.TSPreferenceData;
import com.ralrotro.util.preference.TSPreferenceTailor;

/**
 * Typed accessors for the options shared by all tools, under the 'tool:'
 * namespace. Subclasses name their own description file; the defaults of
 * this one are added as well.
 */
public class TSToolPreferenceTailor extends TSPreferenceTailor {

    private static final String descriptionFilePath = "/com/ralrotro/interactive/swing/tool/preferences.xml";
    private static final String nestedGraphInteractionEnabled = "tool:nestedGraphInteractionEnabled";

    protected TSToolPreferenceTailor(TSPreferenceData d) {
        super(d);
        loadDefaults(descriptionFilePath);
    }

    protected String getDescriptionFilePath() {
        return descriptionFilePath;
    }

    /**
     * Returns true if tools act on the objects of nested graphs too, false if
     * they act on the objects of the displayed graph only.
     */
    public boolean isNestedGraphInteractionEnabled() {
        return ((PreferenceOptionHelper) getPreferenceHelper()).getBoolean(getPreferenceData(), null,
            nestedGraphInteractionEnabled);
    }
}
