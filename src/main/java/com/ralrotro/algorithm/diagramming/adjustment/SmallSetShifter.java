package com.ralrotro.algorithm.diagramming.adjustment;

import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.geometry.TSConstRect;

import java.util.Iterator;
import java.util.List;

/**
 * Move the other nodes and path nodes of a graph out of the way of one
 * adjusted node. Whatever lies beyond a side of the node's former bounds, and
 * beyond the node's center, moves away from it as far as the node has grown or
 * moved past that side into the spacing of the objects there, and no farther
 * than that; so the node comes no closer to them than it was, and an object it
 * overlapped before is not overlapped more. Objects are only moved away from
 * each other, so no new overlap appears.
 */
class SmallSetShifter extends AdjustmentStep
{
    /**
     * The data must be a SmallSetShiftData.
     */
    protected void applyAdjustment()
    {
        SmallSetShiftData data = (SmallSetShiftData)getData();
        TSGNode node = data.getNode();
        TSConstRect former = sides(node, data.getNodeBounds());
        List allPNodes = AdjustmentUtil.collectPathNodes(data.getGraph());
        double[] room = room(node, former, allPNodes, data.getSpacing());
        Iterator it = allPNodes.iterator();
        while (it.hasNext())
        {
            TSGNode other = (TSGNode)it.next();
            double dx = shiftX(former, room, other);
            double dy = shiftY(former, room, other);
            if (other != node && (dx != 0.0 || dy != 0.0))
            {
                other.setLocalCenter(other.getLocalCenterX() + dx, other.getLocalCenterY() + dy);
            }
        }
    }

    /**
     * The former bounds, stretched on each side to the node's center where the
     * node, moved by the spacer or an earlier shift, now lies past them: so an
     * object beyond a side lies beyond the node too, and is not moved into it.
     */
    static TSConstRect sides(TSGNode node, TSConstRect former)
    {
        return new TSConstRect(Math.min(former.getLeft(), node.getLocalCenterX()),
            Math.max(former.getTop(), node.getLocalCenterY()),
            Math.max(former.getRight(), node.getLocalCenterX()),
            Math.min(former.getBottom(), node.getLocalCenterY()));
    }

    /**
     * Measure how far the node, with the spacing on both sides, reaches into
     * the objects beyond each side of its former bounds, up to how far that
     * side has moved outward.
     * @return the room to make to the right, top, left and bottom, each at
     * least 0.
     */
    static double[] room(TSGNode node, TSConstRect former, List allPNodes, double spacing)
    {
        double[] room = new double[4];
        Iterator it = allPNodes.iterator();
        while (it.hasNext())
        {
            TSGNode other = (TSGNode)it.next();
            if (other == node)
            {
                continue;
            }
            // Only objects facing the node across a side count, as in the overlap test of the
            // spacers: their extent on the other axis overlaps the node's, margins included.
            boolean facesHorizontally =
                other.getLocalBottom() - spacing < node.getLocalTop() + spacing &&
                node.getLocalBottom() - spacing < other.getLocalTop() + spacing;
            boolean facesVertically =
                other.getLocalLeft() - spacing < node.getLocalRight() + spacing &&
                node.getLocalLeft() - spacing < other.getLocalRight() + spacing;
            if (facesHorizontally && other.getLocalCenterX() >= former.getRight())
            {
                room[0] = Math.max(room[0], Math.min(node.getLocalRight() - former.getRight(),
                    node.getLocalRight() - other.getLocalLeft() + 2.0 * spacing));
            }
            if (facesHorizontally && other.getLocalCenterX() <= former.getLeft())
            {
                room[2] = Math.max(room[2], Math.min(former.getLeft() - node.getLocalLeft(),
                    other.getLocalRight() - node.getLocalLeft() + 2.0 * spacing));
            }
            if (facesVertically && other.getLocalCenterY() >= former.getTop())
            {
                room[1] = Math.max(room[1], Math.min(node.getLocalTop() - former.getTop(),
                    node.getLocalTop() - other.getLocalBottom() + 2.0 * spacing));
            }
            if (facesVertically && other.getLocalCenterY() <= former.getBottom())
            {
                room[3] = Math.max(room[3], Math.min(former.getBottom() - node.getLocalBottom(),
                    other.getLocalTop() - node.getLocalBottom() + 2.0 * spacing));
            }
        }
        return room;
    }

    /**
     * The horizontal shift of an object: the room on the side of the former
     * bounds that it lies beyond, or 0.
     */
    static double shiftX(TSConstRect former, double[] room, TSGNode other)
    {
        if (other.getLocalCenterX() >= former.getRight())
        {
            return room[0];
        }
        if (other.getLocalCenterX() <= former.getLeft())
        {
            return -room[2];
        }
        return 0.0;
    }

    /**
     * The vertical shift of an object, as shiftX.
     */
    static double shiftY(TSConstRect former, double[] room, TSGNode other)
    {
        if (other.getLocalCenterY() >= former.getTop())
        {
            return room[1];
        }
        if (other.getLocalCenterY() <= former.getBottom())
        {
            return -room[3];
        }
        return 0.0;
    }
}
