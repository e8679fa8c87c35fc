/*
 * Creates new node labels through the owning drawing graph manager when there is one, so that
 * manager supplies the new instance.
 */
package com.ralrotro.drawing;

import com.ralrotro.graph.TSAbstractGraphObject;

/**
 * A label of a node.
 */
public class TSNodeLabel extends TSRectangularObjectLabel
{
    protected TSAbstractGraphObject newInstance()
    {
        TSDGraphManager manager = (TSDGraphManager) getOwnerGraphManager();
        // A label with no owning graph manager falls back to the inherited creation instead.
        return manager != null ? manager.newNodeLabel() : super.newInstance();
    }
}
