package com.ralrotro.service.layout.client;

import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.service.TSServiceInputData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Prepares the input data sent to the layout service: the options that are
 * global (no key) or set for the graph manager named by the option
 * <code>all:all:none:graphManager</code>, its graphs, nodes and edges. Options
 * set for objects that are no longer in the graph manager are left out.
 */
public class TSLayoutInputFilter {

    /**
     * Creates a filter.
     */
    public TSLayoutInputFilter() {
    }


    /**
     * Copies the options of the layout from one input data to another.
     *
     * @param in  the input data to filter.
     * @param out the input data receiving the options.
     */
    public void execute(TSServiceInputData in, TSServiceInputData out) {
        out.setInternalServiceName(in.getInternalServiceName());
        copy(in, out, null);

        TSGraphManager graphManager = (TSGraphManager) in.getValue(null, "all:all:none:graphManager");
        copy(in, out, graphManager);

        for (Iterator it = graphManager.graphs().iterator(); it.hasNext();) {
            TSGraph graph = (TSGraph) it.next();
            copy(in, out, graph);
            copyAll(in, out, graph.nodes());
            copyAll(in, out, graph.edges());
        }
        copyAll(in, out, graphManager.intergraphEdges());
    }


    /**
     * Copies the options of each of the given objects.
     */
    private static void copyAll(TSServiceInputData in, TSServiceInputData out, List keys) {
        for (Iterator it = keys.iterator(); it.hasNext();) {
            copy(in, out, it.next());
        }
    }


    /**
     * Copies the options of one object.
     */
    private static void copy(TSServiceInputData in, TSServiceInputData out, Object key) {
        Map values = in.getValues(key);

        if (values != null && !values.isEmpty()) {
            out.setOption(key, new HashMap(values));
        }
    }
}
