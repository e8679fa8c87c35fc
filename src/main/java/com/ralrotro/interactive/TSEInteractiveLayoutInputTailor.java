package com.ralrotro.interactive;

import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.service.TSServiceInputData;

/**
 * Reads the interactive layout settings of a graph from layout input data:
 * whether the aspect ratios of the layout follow the viewport. A setting of 1
 * makes the aspect ratio follow the viewport; for the orthogonal aspect ratio,
 * 0 means no aspect ratio. Other values leave the layout's own options alone.
 */
public class TSEInteractiveLayoutInputTailor {

    /**
     * The input data holding the settings.
     */
    TSServiceInputData inputData;

    /**
     * The graph whose settings are read.
     */
    TSEGraph graph;


    /**
     * Creates a tailor for the settings of a graph.
     *
     * @param d the layout input data.
     * @param g the graph.
     */
    public TSEInteractiveLayoutInputTailor(TSServiceInputData d, TSEGraph g) {
        inputData = d;
        graph = g;
    }


    /**
     * Returns the setting for the aspect ratio of the disconnected components.
     */
    public int getDisconnectedAspectRatio() {
        return getInt("interactive:all:graph:disconnectedAspectRatio");
    }


    /**
     * Returns the setting for the aspect ratio of the orthogonal layout.
     */
    public int getOrthogonalAspectRatio() {
        return getInt("interactive:all:graph:orthogonalAspectRatio");
    }


    /**
     * Returns whether the aspect ratio of the disconnected components is set.
     */
    public boolean isDisconnectedAspectRatioSet() {
        return inputData.getValue(graph, "interactive:all:graph:disconnectedAspectRatio") != null;
    }


    /**
     * Returns whether the aspect ratio of the orthogonal layout is set.
     */
    public boolean isOrthogonalAspectRatioSet() {
        return inputData.getValue(graph, "interactive:all:graph:orthogonalAspectRatio") != null;
    }


    /**
     * Returns the int value of a setting, 0 when it is not a number.
     */
    private int getInt(String name) {
        Object value = inputData.getValue(graph, name);

        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
