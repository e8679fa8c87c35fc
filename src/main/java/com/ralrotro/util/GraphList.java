package com.ralrotro.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of graph objects.
 */
public class GraphList extends ArrayList {

    public GraphList() {
    }

    /**
     * Creates a list holding the elements of l, in its order.
     */
    public GraphList(List l) {
        super(l);
    }
}
