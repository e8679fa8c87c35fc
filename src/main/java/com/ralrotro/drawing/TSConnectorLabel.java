/*
 * Labels a connector; new instances come from the owning drawing manager's connector-label
 * factory, or from the superclass when no manager owns the label.
 */
package com.ralrotro.drawing;

import com.ralrotro.graph.TSAbstractGraphObject;

/**
 * A label of a connector.
 */
public class TSConnectorLabel extends TSRectangularObjectLabel
{
    protected TSAbstractGraphObject newInstance()
    {
        TSDGraphManager manager = (TSDGraphManager) getOwnerGraphManager();
        return manager != null ? manager.newConnectorLabel() : super.newInstance();
    }
}
