package com.ralrotro.drawing;

/**
 * The part of a node that matters while it is expanded: where its child
 * graph sits relative to the node's center.
 */
public class TSExpandedNodeExtension
{
    private final TSDNode node;

    TSExpandedNodeExtension(TSDNode node)
    {
        this.node = node;
    }

    /**
     * Places this node's child graph relative to the node the way the other
     * extension's child graph sits relative to its node.
     */
    public void copy(TSExpandedNodeExtension other)
    {
        TSDGraph child = (TSDGraph) node.getChildGraph();
        TSDGraph otherChild = (TSDGraph) other.node.getChildGraph();
        if (child == null || otherChild == null)
        {
            return;
        }
        child.assignOffset(
            node.getLocalCenterX() + otherChild.getOffsetX() - other.node.getLocalCenterX(),
            node.getLocalCenterY() + otherChild.getOffsetY() - other.node.getLocalCenterY());
    }
}
