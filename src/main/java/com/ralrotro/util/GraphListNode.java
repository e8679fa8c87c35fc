package com.ralrotro.util;

import java.util.List;

/**
 * One element of a graph list, linked to the next one.
 */
public class GraphListNode {

    private final List list;
    private final int index;

    GraphListNode(List list, int index) {
        this.list = list;
        this.index = index;
    }

    public Object getValue() {
        return list.get(index);
    }

    /**
     * Returns the node of the following element, or null after the last one.
     */
    public GraphListNode getNext() {
        return index + 1 < list.size() ? new GraphListNode(list, index + 1) : null;
    }
}
