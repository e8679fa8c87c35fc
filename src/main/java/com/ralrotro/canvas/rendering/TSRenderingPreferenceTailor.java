package com.ralrotro.canvas.rendering;

import com.ralrotro.util.option.PreferenceOptionHelper;
import com.ralrotro.util.preference.TSPreferenceData;
import com.ralrotro.util.preference.TSPreferenceTailor;

/**
 * Typed accessors for the rendering options, all under the 'rendering:'
 * namespace.
 */
public class TSRenderingPreferenceTailor extends TSPreferenceTailor {

    private static final String opaqueMovement = "rendering:opaqueMovement";

    public TSRenderingPreferenceTailor(TSPreferenceData d) {
        super(d);
    }

    protected String getDescriptionFilePath() {
        return "/com/ralrotro/canvas/rendering/preferences.xml";
    }

    /**
     * Returns true if moved objects are drawn in full while they are dragged,
     * false if only their outlines are.
     */
    public boolean isOpaqueMovement() {
        return ((PreferenceOptionHelper) getPreferenceHelper()).getBoolean(getPreferenceData(), null,
            opaqueMovement);
    }
}
