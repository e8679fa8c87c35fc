package com.ralrotro.canvas.swing;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.graphicaldrawing.TSEPNode;
import com.ralrotro.util.preference.TSPreferenceData;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A diagram built through the model API, for the canvas tests. Seen through the default
 * transform of a 400 x 300 canvas (world x 0..400, y 0..-300): node a at (60, -60) with a
 * connector on its right side, node b at (300, -60) labelled "B", an edge from a to b bent at
 * (180, -160) with the label "e" 30 above the bend, and the expanded node c, around (300, -220),
 * whose child graph holds node d.
 */
public class Scene
{
    public final TSEGraphManager manager = new TSEGraphManager();
    public final TSEGraph graph = (TSEGraph) manager.addGraph();
    public final TSENode a = node(graph, 60, -60);
    public final TSENode b = node(graph, 300, -60);
    public final TSEConnector connector = (TSEConnector) ((TSDNode) a).addConnector();
    public final TSENodeLabel label = (TSENodeLabel) ((TSDNode) b).addLabel();
    public final TSEEdge edge = (TSEEdge) manager.addEdge(a, b);
    public final TSEPNode bend;
    public final TSEEdgeLabel edgeLabel;
    public final TSENode c = node(graph, 300, -220);
    public final TSEGraph child = (TSEGraph) manager.addGraph();
    public final TSENode d = node(child, 0, 0);

    public Scene()
    {
        ((TSConnector) connector).setProportionalXOffset(0.5);
        label.setText("B");
        bend = (TSEPNode) ((TSDEdge) edge).addPathNode((TSPEdge) ((TSDEdge) edge).pathEdges().get(0),
            new TSConstPoint(180, -160));
        edgeLabel = (TSEEdgeLabel) ((TSDEdge) edge).addLabel();
        edgeLabel.setText("e");
        edgeLabel.setLocalOffset(new TSConstSize(0, 30));
        d.setSize(20, 20);
        c.setChildGraph(child);
        TSNestingManager.expand(c);
    }

    private static TSENode node(TSEGraph g, double x, double y)
    {
        TSENode node = (TSENode) g.addNode();
        node.setLocalCenter(x, y);
        return node;
    }

    /**
     * Paints the canvas into a new image of its size.
     */
    public static BufferedImage paint(TSBaseSwingCanvas canvas)
    {
        BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        canvas.paint(g);
        g.dispose();
        return image;
    }

    /**
     * Returns the color of the image at the device point of the world point.
     */
    public static int rgbAt(BufferedImage image, TSBaseSwingCanvas canvas, double x, double y)
    {
        return image.getRGB(canvas.transform.xToDevice(x), canvas.transform.yToDevice(y)) & 0xFFFFFF;
    }
}
