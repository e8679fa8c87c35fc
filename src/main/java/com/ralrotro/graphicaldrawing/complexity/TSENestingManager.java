package com.ralrotro.graphicaldrawing.complexity;

import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;

/**
 * The nesting manager of a graphical graph manager. It holds the UI that
 * the meta edges of collapsed nodes are drawn with.
 */
public class TSENestingManager extends TSNestingManager {

    /**
     * The UI that each new meta edge gets a clone of.
     */
    TSEEdgeUI currentMetaEdgeUI = new TSEEdgeUI();

    /**
     * Returns the UI that each new meta edge gets a clone of.
     * @return the current meta edge UI.
     */
    public TSEEdgeUI getCurrentMetaEdgeUI() {
        return currentMetaEdgeUI;
    }
}
