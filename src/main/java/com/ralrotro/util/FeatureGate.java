package com.ralrotro.util;

import java.util.Collections;
import java.util.Set;

/**
 * The toolkit's licence check. The editing commands and tools call it before
 * they work. The constants name the features; the five entry points are one
 * check under several names.
 */
public class FeatureGate {

    public static final int BROWSER = 21;
    public static final int CREATE_PNODE_TOOL = 20;
    public static final int CREATE_TOOLS_FLAG = 22;
    public static final int EDIT_COMMANDS = 3;
    public static final int EDIT_FLAG = 2;
    public static final int EDIT_TEXT = 15;
    public static final int EDIT_TEXT_FLAG = 23;
    public static final int EDITING = 1;
    public static final int editingFeature = 5;
    public static final int EXPAND_COMMAND = 8;
    public static final int FEATURE = 4;
    public static final int FEATURE_PASTE = 7;
    public static final int INSERT_NODE_COMMAND = 9;
    public static final int MOVE_GROUP_COMMAND = 10;
    public static final int MOVE_SELECTED_FLAG = 24;
    public static final int PASTE_FLAG = 26;
    public static final int PASTE_TOOL = 16;
    public static final int RECONNECT_EDGE = 11;
    public static final int RECONNECT_EDGE_FLAG = 27;
    public static final int RECONNECT_EDGE_TOOL = 17;
    public static final int REQUIRED_FEATURE = 6;
    public static final int RESIZE_GRAPH_OBJECT = 12;
    public static final int RESIZE_GRAPH_OBJECT_FLAG = 28;
    public static final int RESIZE_GRAPH_OBJECT_TOOL = 18;
    public static final int SET_TAG = 13;
    public static final int TRANSFER_GROUP = 14;
    public static final int TRANSFER_SELECTED_FLAG = 25;
    public static final int TRANSFER_SELECTED_TOOL = 19;

    /**
     * The features this build holds a licence for: none.
     */
    private static final Set<Integer> LICENSED = Collections.emptySet();

    /**
     * Checks the licence for the given feature.
     * @return 0 when the feature is licensed
     * @throws TSLicenseRuntimeException when it is not
     */
    public static int check(int feature) {
        if (!LICENSED.contains(feature)) {
            throw new TSLicenseRuntimeException("no licence for feature " + feature);
        }
        return 0;
    }

    public static void require(int feature) {
        check(feature);
    }

    public static void requireFeature(int feature) {
        check(feature);
    }

    public static void ensureEnabled(int feature) {
        check(feature);
    }

    public static void enable(int feature) {
        check(feature);
    }
}
