package com.ralrotro.graph;

/**
 * The common interface of every object of a graph manager: graphs, nodes,
 * edges, labels, connectors and the graph manager itself.
 */
public interface TSGraphObject
{
    /**
     * Returns the object that owns this one: the graph manager for a graph,
     * the graph for a node or edge, the node, edge or connector for a label.
     */
    TSGraphObject getOwner();

    /**
     * Returns the graph this object belongs to.
     */
    TSGraph getOwnerGraph();

    /**
     * Returns the graph manager this object belongs to.
     */
    TSGraphManager getOwnerGraphManager();

    Object getTag();

    Object getUtilityObject();

    /**
     * Tells whether this object has been discarded; it cannot be inserted
     * again.
     */
    boolean isDiscarded();

    boolean isMarked();

    /**
     * Tells whether this object is currently held by its owner. A removed
     * object keeps its owner reference but is not owned.
     */
    boolean isOwned();

    /**
     * Tells whether this object lies in a part of the drawing that can be
     * shown: an owned object in a graph reachable from the main display graph
     * through expanded nodes.
     */
    boolean isViewable();

    boolean isVisible();

    void nullifyUtilityObject();

    void setMarked(boolean marked);

    /**
     * While set, every clone made by clone() is also stored in the utility
     * object of the object it was cloned from.
     */
    static void setStoreCloneInUtilityObject(boolean store)
    {
        TSAbstractGraphObject.storeCloneInUtilityObject = store;
    }

    void setTag(Object tag);

    void setUtilityObject(Object o);
}
