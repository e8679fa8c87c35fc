/*
 * Checks how the select tool finds grapples of selected objects under a zoomed transform. It maps
 * world points to device pixels and allows a few pixels of slack. getGrappleAt returns an int
 * code: 0 where there is no grapple, 1 | 4 at the node's upper right corner, 8 at the middle of
 * its left side and 16 on a selected bend. getOwnerOfGrappleAt reports the object the grapple
 * belongs to.
 */
package com.ralrotro.graphicaldrawing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSEPNode;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.interactive.swing.TSSwingCanvas;
import com.ralrotro.interactive.swing.viewing.tool.TSESelectTool;
import com.ralrotro.util.preference.TSPreferenceData;
import org.junit.jupiter.api.Test;

class TSERectangularUITest
{
    @Test
    void theWindowToolFindsTheGrappleOfASelectedObjectAtAZoom()
    {
        TSEGraphManager manager = new TSEGraphManager();
        TSEGraph graph = (TSEGraph) manager.addGraph();
        TSENode node = (TSENode) graph.addNode();
        node.setLocalCenter(0, 0);
        TSENode other = (TSENode) graph.addNode();
        other.setLocalCenter(0, 200);
        TSEEdge edge = (TSEEdge) graph.addEdge(node, other);
        TSPEdge segment = (TSPEdge) ((TSDEdge) edge).pathEdges().get(0);
        // The bend at (50, 100) lies between the nodes at (0, 0) and (0, 200).
        TSEPNode bend = (TSEPNode) ((TSDEdge) edge).addPathNode(segment, new TSConstPoint(50, 100));

        TSSwingCanvas canvas = new TSSwingCanvas(manager, new TSPreferenceData());
        // world (-100, 100) at device (0, 0), 2 pixels per world unit
        canvas.transform = new TSTransform(-100, 100, 2, 2);
        TSESelectTool tool = new TSESelectTool();
        tool.setSwingCanvas(canvas);

        // the 60 x 40 node's upper right corner, world (30, 20), is device (260, 160)
        TSConstPoint corner = new TSConstPoint(30, 20);
        assertEquals(0, tool.getGrappleAt(corner), "only selected objects have grapples");
        node.setSelected(true);
        // The corner (30, 20) is half of the node's 60 x 40 size away from its center at the
        // origin.
        assertEquals(1 | 4, tool.getGrappleAt(corner));
        assertSame(node, tool.getOwnerOfGrappleAt(corner));
        // three device pixels off the corner still hits; four do not
        assertEquals(1 | 4, tool.getGrappleAt(new TSConstPoint(31.5, 21.5)));
        assertEquals(0, tool.getGrappleAt(new TSConstPoint(32, 20)));
        // (-30, 0) is the middle of the node's left side.
        assertEquals(8, tool.getGrappleAt(new TSConstPoint(-30, 0)));

        bend.setSelected(true);
        // Once the bend is selected, its own position hits its grapple.
        assertEquals(16, tool.getGrappleAt(new TSConstPoint(50, 100)));
    }
}
