package com.ralrotro.util;

/**
 * A graph list that can also be walked as a chain of nodes.
 */
public class GraphListBase extends GraphList {

    public GraphListBase() {
    }

    /**
     * Returns the node of the first element, or null when the list is empty.
     * The chain reads the list as it is when each node is reached.
     */
    public GraphListNode getFirst() {
        return isEmpty() ? null : new GraphListNode(this, 0);
    }
}
