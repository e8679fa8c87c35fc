/*
 * Moves the selected parts of a small graph through the move control in the move tool's order:
 * init from the manager's current selection, then start, drag and drop. The applied offset is the
 * drop point minus the start point, and the drag in between does not change it. The checks cover
 * selected nodes, bends and labels, the bends of an edge whose two ends both move, an unselected
 * end that stays put, and the refusal of a discarded node.
 */
package com.ralrotro.interactive.editing.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.TSSolidGeometricObject;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.graphicaldrawing.TSEPNode;
import java.util.List;
import org.junit.jupiter.api.Test;

class TSMoveControlTest
{
    private final TSEGraphManager manager = new TSEGraphManager();
    private final TSEGraph graph = (TSEGraph) manager.addGraph();
    private final TSMoveControl control = new TSMoveControl();

    private TSENode node(double x, double y)
    {
        TSENode node = (TSENode) graph.addNode();
        ((TSDNode) node).setLocalCenter(x, y);
        return node;
    }

    private TSEPNode bend(TSDEdge edge, double x, double y)
    {
        return (TSEPNode) edge.addPathNode((TSPEdge) edge.pathEdges().get(0), new TSConstPoint(x, y));
    }

    /** Drives the control as the move tool does: from the selection, a start, a drag and a drop. */
    private void move(double dx, double dy)
    {
        // The selection is read from the manager when this runs, so it must be set before move is
        // called.
        control.init(manager.graphsWithSelectedObjects(), manager.selectedNodes(), manager.selectedPathNodes(true),
            manager.selectedEdgeLabels(true), manager.selectedNodeLabels(), manager.selectedConnectorLabels());
        control.onStartAt(10, 10);
        control.onDragTo(13, 14);
        // The start is 10,10, so a drop at 10+dx, 10+dy moves everything by dx, dy. The drag to
        // 13,14 is only an intermediate point.
        control.onDropAt(10 + dx, 10 + dy);
    }

    private static void assertAt(double x, double y, Object o)
    {
        assertEquals(x, ((TSSolidGeometricObject) o).getCenterX(), 1e-9);
        assertEquals(y, ((TSSolidGeometricObject) o).getCenterY(), 1e-9);
    }

    @Test
    void selectedNodesTheirBendsAndLabelsMoveByTheDragOffset()
    {
        TSENode a = node(0, 0);
        TSENode b = node(100, 0);
        TSENode c = node(300, 0);
        TSDEdge between = (TSDEdge) graph.addEdge((TSDNode) a, (TSDNode) b);
        TSDEdge outgoing = (TSDEdge) graph.addEdge((TSDNode) b, (TSDNode) c);
        TSEPNode bend = bend(between, 50, 40);
        TSEPNode fixedBend = bend(outgoing, 200, 40);
        TSENodeLabel nodeLabel = (TSENodeLabel) ((TSDNode) a).addLabel();
        TSEEdgeLabel edgeLabel = (TSEEdgeLabel) between.addLabel();
        TSConstPoint nodeLabelAt = nodeLabel.getCenter();
        TSConstPoint edgeLabelAt = edgeLabel.getCenter();
        a.setSelected(true);
        b.setSelected(true);
        bend.setSelected(true);

        // With an offset of 20,-30, a goes from 0,0 to 20,-30 and the bend goes from 50,40 to
        // 70,10.
        move(20, -30);

        assertAt(20, -30, a);
        assertAt(120, -30, b);
        assertAt(70, 10, bend);
        // Labels are compared with their own starting centers, taken before the move.
        assertAt(nodeLabelAt.getX() + 20, nodeLabelAt.getY() - 30, nodeLabel);
        assertAt(edgeLabelAt.getX() + 20, edgeLabelAt.getY() - 30, edgeLabel);
        // the edge to the unselected node keeps its other end and its bend
        assertAt(300, 0, c);
        assertAt(200, 40, fixedBend);
        // After the drop the control reports that something moved and is in the DONE state.
        assertTrue(control.isSomethingMoved());
        assertEquals(TSMoveControl.DONE, control.getState());
    }

    @Test
    void theBendsOfAnEdgeBetweenTwoMovedNodesMoveWithThem()
    {
        TSENode a = node(0, 0);
        TSENode b = node(100, 0);
        TSEPNode bend = bend((TSDEdge) graph.addEdge((TSDNode) a, (TSDNode) b), 50, 40);
        // Only the nodes are selected; the bend is not.
        a.setSelected(true);
        b.setSelected(true);

        move(20, -30);

        // The bend still moves by the full offset because both ends of its edge moved.
        assertAt(70, 10, bend);
    }

    @Test
    void aDiscardedNodeCannotBeMoved()
    {
        TSENode a = node(0, 0);
        node(50, 0);
        // a is discarded but is still passed in as a node to move.
        graph.discard(a);
        assertThrows(RuntimeException.class, () -> control.init(List.of(graph), List.of(a),
            List.of(), List.of(), List.of(), List.of()));
    }
}
