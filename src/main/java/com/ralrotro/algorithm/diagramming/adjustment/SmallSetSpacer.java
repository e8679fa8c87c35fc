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
        // In the right pass, spaceRight is the largest gap needed by any overlapping node whose
        // cheapest escape is rightward, and extremeRight is their smallest center X. With no such
        // node, extremeRight stays +MAX_VALUE and nothing moves right.
        double spaceRight = 0.0;
        double extremeRight = +Double.MAX_VALUE;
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
            spaceRight = Math.max(spaceRight, gapInDirection(DIRECTION_RIGHT, nodeA, nodeB));
            if (testNode == null || testNode.getLocalCenterX() > nodeB.getLocalCenterX())
            {
                testNode = nodeB;
            }
        }
        if (testNode != null)
        {
            extremeRight = testNode.getLocalCenterX();
        }
        // The left pass mirrors the right one. extremeLeft is the largest center X, and -MAX_VALUE
        // when no node qualifies, so the left test below never holds.
        double spaceLeft = 0.0;
        double extremeLeft = -Double.MAX_VALUE;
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
            spaceLeft = Math.max(spaceLeft, gapInDirection(DIRECTION_LEFT, nodeA, nodeB));
            if (testNode == null || testNode.getLocalCenterX() < nodeB.getLocalCenterX())
            {
                testNode = nodeB;
            }
        }
        if (testNode != null)
        {
            extremeLeft = testNode.getLocalCenterX();
        }
        // The top pass works the same way on Y; Y grows upward, as the overlap and gap tests
        // assume.
        double spaceTop = 0.0;
        double extremeTop = +Double.MAX_VALUE;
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
            spaceTop = Math.max(spaceTop, gapInDirection(DIRECTION_TOP, nodeA, nodeB));
            if (testNode == null || testNode.getLocalCenterY() > nodeB.getLocalCenterY())
            {
                testNode = nodeB;
            }
        }
        if (testNode != null)
        {
            extremeTop = testNode.getLocalCenterY();
        }
        // The bottom pass takes the largest center Y; -MAX_VALUE means nothing moves down.
        double spaceBottom = 0.0;
        double extremeBottom = -Double.MAX_VALUE;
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
            spaceBottom = Math.max(spaceBottom, gapInDirection(DIRECTION_BOTTOM, nodeA, nodeB));
            if (testNode == null || testNode.getLocalCenterY() < nodeB.getLocalCenterY())
            {
                testNode = nodeB;
            }
        }
        if (testNode != null)
        {
            extremeBottom = testNode.getLocalCenterY();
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
                // extremeRight <= extremeLeft, moves right only.
                if (extremeRight <= node.getLocalCenterX())
                {
                    node.setLocalCenter(node.getLocalCenterX() + spaceRight, node.getLocalCenterY());
                }
                else if (node.getLocalCenterX() <= extremeLeft)
                {
                    node.setLocalCenter(node.getLocalCenterX() - spaceLeft, node.getLocalCenterY());
                }
                if (extremeTop <= node.getLocalCenterY())
                {
                    node.setLocalCenter(node.getLocalCenterX(), node.getLocalCenterY() + spaceTop);
                }
                else
                {
                    if (node.getLocalCenterY() <= extremeBottom)
                    {
                        node.setLocalCenter(node.getLocalCenterX(), node.getLocalCenterY() - spaceBottom);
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
