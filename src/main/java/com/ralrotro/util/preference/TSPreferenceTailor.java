package com.ralrotro.util.preference;

import com.ralrotro.util.option.PreferenceOptionHelper;

/**
 * Base of the typed accessors of a group of preferences. The defaults of the
 * group come from the description file that getDescriptionFilePath names.
 */
public abstract class TSPreferenceTailor {

    private static final PreferenceOptionHelper helper = new PreferenceOptionHelper();

    private final TSPreferenceData data;

    /**
     * Creates a tailor of the given preference data and adds the defaults of
     * its description file to the data.
     */
    protected TSPreferenceTailor(TSPreferenceData d) {
        data = d;
        loadDefaults(getDescriptionFilePath());
    }

    /**
     * Returns the classpath resource path of the description file.
     */
    protected abstract String getDescriptionFilePath();

    /**
     * Adds the defaults of another description file, for a tailor whose
     * subclasses name their own file.
     */
    protected void loadDefaults(String path) {
        data.loadDefaults(path);
    }

    protected TSPreferenceData getPreferenceData() {
        return data;
    }

    /**
     * Returns the helper that reads typed values: a PreferenceOptionHelper,
     * which is also an OptionHelper.
     */
    protected Object getPreferenceHelper() {
        return helper;
    }
}
