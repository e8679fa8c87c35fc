package com.ralrotro.interactive;

import com.ralrotro.util.option.PreferenceOptionHelper;
import com.ralrotro.util.preference.TSPreferenceData;
import com.ralrotro.util.preference.TSPreferenceTailor;

/**
 * Typed accessors for the interaction options, all under the 'interactive:'
 * namespace.
 */
public class TSInteractivePreferenceTailor extends TSPreferenceTailor {

    private static final String hitTolerance = "interactive:hitTolerance";

    public TSInteractivePreferenceTailor(TSPreferenceData d) {
        super(d);
    }

    protected String getDescriptionFilePath() {
        return "/com/ralrotro/interactive/preferences.xml";
    }

    /**
     * Returns the width, in world units, of the square around the pointer in
     * which edges are hit.
     */
    public double getHitTolerance() {
        return ((PreferenceOptionHelper) getPreferenceHelper()).getDouble(getPreferenceData(), null,
            hitTolerance);
    }
}
