package com.ralrotro.algorithm.diagramming.adjustment;

import com.ralrotro.util.TSRuntimeException;

/**
 * Container to store parameters and fixed data that an AdjustmentStep processes.
 * This base class declares no fields. Subclasses provide any additional fields
 * leaving an adjusting step to decide which fields an adjustment involves.
 */
class AdjustmentData
    implements Cloneable
{
    /**
     * Clone this object.
     */
    public Object clone()
    {
        try
        {
            // Object.clone copies field references only, so graph, predicate and pivot node are
            // shared with the copy.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new TSRuntimeException("Clone not supported");
        }
    }
}
