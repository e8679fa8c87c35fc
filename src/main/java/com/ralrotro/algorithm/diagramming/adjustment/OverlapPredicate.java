package com.ralrotro.algorithm.diagramming.adjustment;

import com.ralrotro.drawing.TSGNode;

/**
 * Decides whether two overlapping nodes are to be separated.
 */
interface OverlapPredicate
{
    /**
     * @return true when nodeA and nodeB must not overlap.
     */
    boolean test(TSGNode nodeA, TSGNode nodeB);
}
