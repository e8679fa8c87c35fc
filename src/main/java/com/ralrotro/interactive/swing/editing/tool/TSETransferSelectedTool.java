package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.interactive.TSHitTesting;
import com.ralrotro.interactive.command.editing.TSEMoveGroupCommand;
import com.ralrotro.interactive.command.editing.TSETransferGroupCommand;
import com.ralrotro.interactive.swing.TSECursorManager;
import com.ralrotro.interactive.swing.tool.TSToolPreferenceTailor;
import com.ralrotro.util.FeatureGate;

import java.awt.Cursor;
import java.util.List;

/**
 * Transfers multiple graph objects under the same parent.
 */
public class TSETransferSelectedTool extends TSEMoveSelectedTool {

    /**
     * Initializes the cursor.
     */
    public TSETransferSelectedTool() {
        FeatureGate.require(FeatureGate.TRANSFER_SELECTED_TOOL);
        
        setDefaultCursor(TSECursorManager.getCursor(
            "TransferSelected.32x32",
            Cursor.MOVE_CURSOR));
        setActionCursor(TSECursorManager.getCursor(
            "TransferSelected.32x32",
            Cursor.MOVE_CURSOR));
    }

    /**
     * The drop point decides the new parent. With nested interactions, the graph under the point
     * is used; otherwise the tool's graph is used.
     */
    public void commitMove(TSConstPoint p) {

        TSHitTesting hitTesting = getHitTesting();

        TSGraphObject owner = null;
        TSEGraph ownerGraph = getGraph();

        // find the graph at the drop point
        // Preferences
        TSToolPreferenceTailor pf =
            new TSEditingToolPreferenceTailor(
                getSwingCanvas().getPreferenceData());

        boolean nestedInteractions = pf.isNestedGraphInteractionEnabled();
        if (nestedInteractions) {
            ownerGraph = hitTesting.getGraphAt(p, getGraph());
        }
        // find the new parent at the drop point

        if (movingNodes.size() == 0 && movingPathNodes.size() == 0) {
          owner =
              hitTesting.getGraphObjectAt(p, getGraph(), nestedInteractions);
        }

        // identify the parent graph of the new owner graph
        if (owner == null) {
            owner = ownerGraph;

            while (TSNestingManager.isNested(ownerGraph)) {
                if (movingNodes.contains(
                        TSNestingManager.nestedWithinNode(ownerGraph))) {
                    // if the selected node's parent subtree set contains
                    // its new parent
                    owner = TSNestingManager.nestedWithinGraph(ownerGraph);
                }

                ownerGraph =
                    (TSEGraph)TSNestingManager.nestedWithinGraph(ownerGraph);
            }
        }

        // The context is switched only around the transmit and then restored.
        int ctx = getEventManager().getContext();
        getEventManager().setContext(getEventContext());
        // Built through newTransferCommand so that a subclass can supply another command.
        TSEMoveGroupCommand cmd =
            newTransferCommand(graphsWithMovingObjects, movingNodes, 
                movingPathNodes, movingEdgeLabels, movingNodeLabels,
                movingConnectorLabels, owner, startPoint, p);
        cmd.setMarginLists(graphs, margins);
        getSwingCanvas().getCommandManager().transmit(cmd);
        getEventManager().setContext(ctx);
    }

    /**
     * Gets a new transfer command.
     *
     * @param graphsWithMovingObjects Graphs moving objects.
     * @param movingNodes             The moving nodes.
     * @param movingPathNodes         The moving path nodes.
     * @param movingEdgeLabels        The moving edge labels.
     * @param movingNodeLabels        The moving node labels.
     * @param movingConnectorLabels   The moving connector labels.
     * @param owner                   The parent of the moving group.
     * @param start                   The start point.
     * @param end                     The end point.
     * @return The transfer group command.
     */
    @SuppressWarnings("unchecked")
	protected TSETransferGroupCommand newTransferCommand(
            List graphsWithMovingObjects, List movingNodes, 
            List movingPathNodes, List movingEdgeLabels,
            List movingNodeLabels, List movingConnectorLabels, TSGraphObject owner, 
            TSConstPoint start, TSConstPoint end) {

        return
            new TSETransferGroupCommand(graphsWithMovingObjects, movingNodes, 
                movingPathNodes, movingEdgeLabels, movingNodeLabels,
                movingConnectorLabels, owner, start, end);
    }
    
    // gets event context
    public int getEventContext() {
        // Event context set while the transfer command is transmitted.
        return 20;
    }
}
