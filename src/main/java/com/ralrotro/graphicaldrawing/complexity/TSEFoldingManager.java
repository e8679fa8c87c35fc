package com.ralrotro.graphicaldrawing.complexity;

import com.ralrotro.drawing.complexity.TSFoldingManager;
import com.ralrotro.graphicaldrawing.TSEObjectUI;
import com.ralrotro.graphicaldrawing.ui.TSENodeUI;

/**
 * The folding manager of a graphical graph manager. It gives the UI of the
 * folder nodes it creates.
 */
public class TSEFoldingManager extends TSFoldingManager {

    /**
     * The UI that each new folder node gets a clone of.
     */
    TSEObjectUI folderUI = new TSENodeUI();

    /**
     * Returns a new UI for a folder node.
     * @return a clone of the folder UI of this manager.
     */
    public TSEObjectUI getFolderUI() {
        return (TSEObjectUI) folderUI.clone();
    }
}
