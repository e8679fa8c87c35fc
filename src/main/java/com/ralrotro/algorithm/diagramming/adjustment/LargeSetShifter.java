package com.ralrotro.algorithm.diagramming.adjustment;

import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.geometry.TSConstRect;

import java.util.Iterator;
import java.util.List;

/**
 * Move the other nodes and path nodes of a graph out of the way of all
 * adjusted nodes at once: the room each adjusted node needs is measured on the
 * drawing as it is, as SmallSetShifter measures it, and every object then
 * moves by the sum of the shifts the adjusted nodes other than itself give it.
 */
class LargeSetShifter extends AdjustmentStep
{
    /**
     * The data must be a LargeSetShiftData.
     */
    protected void applyAdjustment()
    {
        LargeSetShiftData data = (LargeSetShiftData)getData();
        List nodes = data.getNodes();
        List allPNodes = AdjustmentUtil.collectPathNodes(data.getGraph());
        TSConstRect[] former = new TSConstRect[nodes.size()];
        double[][] room = new double[nodes.size()][];
        for (int i = 0; i < nodes.size(); i++)
        {
            TSGNode node = (TSGNode)nodes.get(i);
            former[i] = SmallSetShifter.sides(node, (TSConstRect)data.getNodeBounds().get(node));
            room[i] = SmallSetShifter.room(node, former[i], allPNodes, data.getSpacing());
        }
        double[] dx = new double[allPNodes.size()];
        double[] dy = new double[allPNodes.size()];
        for (int j = 0; j < allPNodes.size(); j++)
        {
            TSGNode other = (TSGNode)allPNodes.get(j);
            for (int i = 0; i < nodes.size(); i++)
            {
                if (nodes.get(i) != other)
                {
                    dx[j] += SmallSetShifter.shiftX(former[i], room[i], other);
                    dy[j] += SmallSetShifter.shiftY(former[i], room[i], other);
                }
            }
        }
        for (int j = 0; j < allPNodes.size(); j++)
        {
            if (dx[j] != 0.0 || dy[j] != 0.0)
            {
                TSGNode other = (TSGNode)allPNodes.get(j);
                other.setLocalCenter(other.getLocalCenterX() + dx[j], other.getLocalCenterY() + dy[j]);
            }
        }
    }
}
