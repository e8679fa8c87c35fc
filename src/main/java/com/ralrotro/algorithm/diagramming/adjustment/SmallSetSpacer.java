package com.ralrotro.algorithm.diagramming.adjustment;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSGNode;

import java.util.Iterator;
import java.util.List;

/**
 * Separate nodes by spreading them out in four directions around a pivot node.
 */
class SmallSetSpacer extends AdjustmentStep
{
    /**
     * These fields are reloaded from the data on every applyAdjustment, so the margin default of
     * 20 is always overwritten before use.
     */
    private TSDGraph graph = null;
    private TSGNode pivotNode = null;
    private double margin = 20.0;
    private OverlapPredicate predicate;
    private static final int DIRECTION_RIGHT = 1;
    private static final int DIRECTION_TOP = 2;
    private static final int DIRECTION_LEFT = 3;
    private static final int DIRECTION_BOTTOM = 4;


    /**
     * Implement this abstract method to perform an actual adjustment process.
     */
    protected void applyAdjustment()
    {
        // The data must be a NodeAdjustmentData. The step is reused with a new pivot for each run,
        // which is why the fields are refreshed here.
        NodeAdjustmentData adjData = (NodeAdjustmentData)getData();
        graph = adjData.getGraph();
        pivotNode = adjData.getPivotNode();
        margin = adjData.getSpacing();
        predicate = adjData.getPredicate();
        // Edge path nodes are included, so bends move together with the nodes around the pivot.
        List allPNodes = AdjustmentUtil.collectPathNodes(graph);
        spreadNodes(pivotNode, allPNodes);
    }

    /**
     * Spread out all nodes that overlap with nodeA in four directions.
     * @param nodeA Nodes overlapping with this node will be spread out.
     * @param allPNodes List of TSGNode objects representing all nodes of a graph
     * and path nodes of the graph's edges.
     */
    private void spreadNodes(TSGNode nodeA, List allPNodes)
    {
        // In the right pass, space is the largest gap needed by any overlapping node whose
        // cheapest escape is rightward, and extreme is their smallest center X. With no such node,
        // extreme stays +MAX_VALUE and nothing moves right.
        double space = 0.0;
        double extreme = +Double.MAX_VALUE;
        TSGNode testNode = null;
        Iterator it = allPNodes.iterator();
        while (it.hasNext())
        {
            TSGNode nodeB = (TSGNode)it.next();
            if (nodeB == nodeA || !overlaps(nodeA, nodeB))
                continue;
            // The checks run in order: overlap, cheapest direction, then the predicate. The
            // predicate is consulted only for real candidates.
            if (separationDirection(nodeA, nodeB) != DIRECTION_RIGHT)
                continue;
            if (!predicate.test(nodeA, nodeB))
                continue;
            double sep = gapInDirection(DIRECTION_RIGHT, nodeA, nodeB);
            space = Math.max(space, sep);
            if (testNode == null || testNode.getLocalCenterX() > nodeB.getLocalCenterX())
            {
                testNode = nodeB;
            }
        }
        if (testNode != null)
        {
            extreme = testNode.getLocalCenterX();
        }
        // The left pass mirrors the right one. extreme2 is the largest center X, and -MAX_VALUE
        // when no node qualifies, so the left test below never holds.
        double space2 = 0.0;
        double extreme2 = -Double.MAX_VALUE;
        testNode = null;
        it = allPNodes.iterator();
        while (it.hasNext())
        {
            TSGNode nodeB = (TSGNode)it.next();
            if (nodeB == nodeA || !overlaps(nodeA, nodeB))
                continue;
            if (separationDirection(nodeA, nodeB) != DIRECTION_LEFT)
                continue;
            if (!predicate.test(nodeA, nodeB))
                continue;
            double sep = gapInDirection(DIRECTION_LEFT, nodeA, nodeB);
            space2 = Math.max(space2, sep);
            if (testNode == null || testNode.getLocalCenterX() < nodeB.getLocalCenterX())
            {
                testNode = nodeB;
            }
        }
        if (testNode != null)
        {
            extreme2 = testNode.getLocalCenterX();
        }
        // The top pass works the same way on Y; Y grows upward, as the overlap and gap tests
        // assume.
        double space3 = 0.0;
        double extreme3 = +Double.MAX_VALUE;
        testNode = null;
        it = allPNodes.iterator();
        while (it.hasNext())
        {
            TSGNode nodeB = (TSGNode)it.next();
            if (nodeB == nodeA || !overlaps(nodeA, nodeB))
                continue;
            if (separationDirection(nodeA, nodeB) != DIRECTION_TOP)
                continue;
            if (!predicate.test(nodeA, nodeB))
                continue;
            double sep = gapInDirection(DIRECTION_TOP, nodeA, nodeB);
            space3 = Math.max(space3, sep);
            if (testNode == null || testNode.getLocalCenterY() > nodeB.getLocalCenterY())
            {
                testNode = nodeB;
            }
        }
        if (testNode != null)
        {
            extreme3 = testNode.getLocalCenterY();
        }
        // The bottom pass takes the largest center Y; -MAX_VALUE means nothing moves down.
        double space4 = 0.0;
        double extreme4 = -Double.MAX_VALUE;
        testNode = null;
        it = allPNodes.iterator();
        while (it.hasNext())
        {
            TSGNode nodeB = (TSGNode)it.next();
            if (nodeB == nodeA || !overlaps(nodeA, nodeB))
                continue;
            if (separationDirection(nodeA, nodeB) != DIRECTION_BOTTOM)
                continue;
            if (!predicate.test(nodeA, nodeB))
                continue;
            double sep = gapInDirection(DIRECTION_BOTTOM, nodeA, nodeB);
            space4 = Math.max(space4, sep);
            if (testNode == null || testNode.getLocalCenterY() < nodeB.getLocalCenterY())
            {
                testNode = nodeB;
            }
        }
        if (testNode != null)
        {
            extreme4 = testNode.getLocalCenterY();
        }
        // Every node beyond an extreme shifts by the full gap, not only the overlapping ones, so
        // relative order on that side is kept. Horizontal and vertical shifts are independent, so
        // a node may move diagonally.
        Iterator it2 = allPNodes.iterator();
        while (it2.hasNext())
        {
            TSGNode node = (TSGNode)it2.next();
            if (node != nodeA)
            {
                // The right test wins. A node satisfying both horizontal tests, possible only when
                // extreme <= extreme2, moves right only.
                if (extreme <= node.getLocalCenterX())
                {
                    node.setLocalCenter(node.getLocalCenterX() + space, node.getLocalCenterY());
                }
                else if (node.getLocalCenterX() <= extreme2)
                {
                    node.setLocalCenter(node.getLocalCenterX() - space2, node.getLocalCenterY());
                }
                if (extreme3 <= node.getLocalCenterY())
                {
                    node.setLocalCenter(node.getLocalCenterX(), node.getLocalCenterY() + space3);
                }
                else
                {
                    if (node.getLocalCenterY() <= extreme4)
                    {
                        node.setLocalCenter(node.getLocalCenterX(), node.getLocalCenterY() - space4);
                    }
                }
            }
        }
    }

    /**
     * Check whether the bounding rectangles of the two nodes overlap within
     * this adjustment step's margin.
     * @param a TSGNode object whose overlap with node b is checked.
     * @param b TSGNode object whose overlap with node a is checked.
     * @return Value of true will be returned when the two specified nodes overlap.
     */
    private boolean overlaps(TSGNode a, TSGNode b)
    {
        // The comparisons are strict. With margin 10, a right edge of 100 and b left edge of 120:
        // 120-10 < 100+10 is false, so nodes exactly 2*margin apart do not overlap.
        return a.getLocalLeft() - margin < b.getLocalRight() + margin &&
            b.getLocalLeft() - margin < a.getLocalRight() + margin &&
            a.getLocalBottom() - margin < b.getLocalTop() + margin &&
            b.getLocalBottom() - margin < a.getLocalTop() + margin;
    }

    /**
     * Find out the direction in which b has to be moved the least to clear a.
     * @param a A TSGNode object.
     * @param b Another TSGNode object.
     * @return The one of DIRECTION_RIGHT, DIRECTION_TOP, DIRECTION_LEFT and
     * DIRECTION_BOTTOM with the smallest gap.
     */
    private int separationDirection(TSGNode a, TSGNode b)
    {
        // Ties go to right over left, top over bottom, and horizontal over vertical.
        double bestH = 0.0;
        int bestHDir = 0;
        if (gapInDirection(DIRECTION_RIGHT, a, b) <= gapInDirection(DIRECTION_LEFT, a, b))
        {
            bestHDir = DIRECTION_RIGHT;
            bestH = gapInDirection(DIRECTION_RIGHT, a, b);
        }
        else
        {
            bestHDir = DIRECTION_LEFT;
            bestH = gapInDirection(DIRECTION_LEFT, a, b);
        }
        double bestV = 0.0;
        int bestVDir = 0;
        if (gapInDirection(DIRECTION_TOP, a, b) <= gapInDirection(DIRECTION_BOTTOM, a, b))
        {
            bestVDir = DIRECTION_TOP;
            bestV = gapInDirection(DIRECTION_TOP, a, b);
        }
        else
        {
            bestVDir = DIRECTION_BOTTOM;
            bestV = gapInDirection(DIRECTION_BOTTOM, a, b);
        }
        if (bestH <= bestV)
        {
            return bestHDir;
        }
        return bestVDir;
    }

    /**
     * Measure the gap between the two nodes in the specified direction,
     * including the margin on both sides.
     * @param dir Direction must be DIRECTION_RIGHT, DIRECTION_TOP,
     * DIRECTION_LEFT, or DIRECTION_BOTTOM.
     * @param a Measure the gap from b to a.
     * @param b Measure the gap from b to a.
     * @return The gap between a and b.
     */
    private double gapInDirection(int dir, TSGNode a, TSGNode b)
    {
        // Any dir other than the first three is treated as bottom. Moving b by the result puts it
        // 2*margin past a. For example, with a right 100, b left 80 and margin 10 the gap is 40,
        // leaving b's left edge at 120.
        if (dir == DIRECTION_RIGHT)
        {
            return a.getLocalRight() - b.getLocalLeft() + 2.0 * margin;
        }
        else if (dir == DIRECTION_TOP)
        {
            return a.getLocalTop() - b.getLocalBottom() + 2.0 * margin;
        }
        else if (dir == DIRECTION_LEFT)
        {
            return b.getLocalRight() - a.getLocalLeft() + 2.0 * margin;
        }
        else
        {
            return b.getLocalTop() - a.getLocalBottom() + 2.0 * margin;
        }
    }
}
