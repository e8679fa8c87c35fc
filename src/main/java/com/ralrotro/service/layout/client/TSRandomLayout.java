package com.ralrotro.service.layout.client;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.graphicaldrawing.TSEGraphManager;

import java.util.Iterator;
import java.util.Random;

/**
 * Places the nodes of each graph at random within the bounds that the graph's
 * drawing had before, and makes its edges straight.
 */
public class TSRandomLayout {

    /**
     * The source of the positions.
     */
    Random random = new Random();


    /**
     * Creates a random layout.
     */
    public TSRandomLayout() {
    }


    /**
     * Lays out every graph of the graph manager.
     *
     * @param gm the graph manager.
     */
    public void layout(TSEGraphManager gm) {
        for (Iterator it = gm.graphs().iterator(); it.hasNext();) {
            TSDGraph graph = (TSDGraph) it.next();

            if (graph.numberOfNodes() > 0) {
                // Taken before any node moves.
                TSConstRect bounds = new TSConstRect(graph.getLocalBounds());

                for (Iterator n = graph.nodes().iterator(); n.hasNext();) {
                    TSDNode node = (TSDNode) n.next();
                    TSConstSize size = node.getLocalSize();

                    // A node keeps inside the bounds where it fits.
                    double x = bounds.getLeft() + size.getWidth() / 2
                        + random.nextDouble() * Math.max(0, bounds.getWidth() - size.getWidth());
                    double y = bounds.getBottom() + size.getHeight() / 2
                        + random.nextDouble() * Math.max(0, bounds.getHeight() - size.getHeight());
                    node.setLocalCenter(x, y);
                }
            }
        }

        for (Iterator it = TSApplyLayoutResults.edges(gm).iterator(); it.hasNext();) {
            TSDEdge edge = (TSDEdge) it.next();
            edge.discardAllPathNodes();
            edge.ltUpdateBoundsOfLabels();
        }

        gm.updateBounds();
    }
}
