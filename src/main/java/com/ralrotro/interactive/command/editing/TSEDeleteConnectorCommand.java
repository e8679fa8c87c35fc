package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.EdgeClippingState;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A command to delete a connector from a node.
 *
 */
public class TSEDeleteConnectorCommand extends TSCommand {

    /** The node from which the connector is removed. */
    TSENode         node;

    /** The map of source clipping-info for edges. */
    Map             sourceEdgeClippingMap;

    /** The map of target clipping-info for edges. */
    Map             targetEdgeClippingMap;

    /** The connector labels. */
    List            connectorLabels;

    /** The connector to be removed. */
    TSEConnector    connector;

    /**
     * Creates a new instance of this command removing the specified connector.
     *
     * @param connector The connector to be removed from the node's connector list.
     */
    public TSEDeleteConnectorCommand(TSEConnector connector) {
        super();

        FeatureGate.check(FeatureGate.EDIT_FLAG);

        this.connector = connector;
        sourceEdgeClippingMap = new HashMap();
        targetEdgeClippingMap = new HashMap();
        connectorLabels = new Vector();
    }


    /**
     * Captures the owner node here because do, undo and redo all insert and remove through it.
     */
    @Override
    protected void init() {

        // Store the owner node.
        node = (TSENode) connector.getOwner();
    }


    /**
     * If listeners deny the event, nothing changes and the command stays out of undo history.
     * Otherwise clipping of every edge on the connector is saved per side before removal.
     */
    @Override
    protected void doAction() throws Throwable {

        // Fire a notification before removing the connector. The command
        // will be cancelled if the notification is "denied" by any one of the listeners.
        if (node.getOwnerGraph().fireEvent(
            new TSDrawingChangeEvent(64L, 
                    new TSDrawingChangeEventData(connector, node, null)), true)) {

            // Save the edge clipping information.
            for (Iterator iterator = connector.incidentEdges().iterator(); iterator.hasNext();) {
                TSDEdge edge = (TSEEdge) iterator.next();

                // An edge can use this connector at both ends; it is then recorded in both maps.
                if (edge.getSourceConnector() == connector) {
                    sourceEdgeClippingMap.put(edge, new EdgeClippingState(edge.getSourceClipping()));
                }

                if (edge.getTargetConnector() == connector) {
                    targetEdgeClippingMap.put(edge, new EdgeClippingState(edge.getTargetClipping()));
                }
            }

            // Save the edge clipping information.
            for (Iterator iterator = connector.disconnectedEdges().iterator(); iterator.hasNext();) {
                TSDEdge edge = (TSEEdge) iterator.next();

                // Disconnected edges are checked the same way; an edge seen in both lists only
                // overwrites its map entry.
                if (edge.getSourceConnector() == connector) {
                    sourceEdgeClippingMap.put(edge, new EdgeClippingState(edge.getSourceClipping()));
                }

                if (edge.getTargetConnector() == connector) {
                    targetEdgeClippingMap.put(edge, new EdgeClippingState(edge.getTargetClipping()));
                }
            }

            // Save any labels that exist.
            connectorLabels.addAll(connector.labels());

            // Finally remove the connector from the node.
            node.remove(connector);
        } else {
            setAddToUndoHistory(false);
        }
    }


    /**
     * Reinserts the connector first so the saved edges can be pointed back at it, then restores
     * each edge's saved clipping.
     */
    @Override
    protected void undoAction() throws Throwable {

        node.insert(connector);

        // Set the clipping-info for the affected edges on the source side.
        for (Iterator iterator = sourceEdgeClippingMap.keySet().iterator(); iterator.hasNext();) {
            TSDEdge edge = (TSEEdge) iterator.next();
            edge.setSourceConnector(connector);

            // Restore the edge clipping to original clipping.
            edge.setSourceClipping(((EdgeClippingState) sourceEdgeClippingMap.get(edge)));

        }

        // Set the clipping-info for the affected edges on the target side.
        for (Iterator iterator = targetEdgeClippingMap.keySet().iterator(); iterator.hasNext();) {
            TSDEdge edge = (TSEEdge) iterator.next();
            edge.setTargetConnector(connector);

            // Restore the edge clipping to original clipping.
            edge.setTargetClipping(((EdgeClippingState) targetEdgeClippingMap.get(edge)));

        }

        getConnector().setSelected(true);
    }


    /**
     * Only removes the connector; maps and labels from doAction are reused by a later undo.
     */
    @Override
    protected void redoAction() throws Throwable {

        node.remove(connector);
    }


    /**
     * Before doAction runs, the node is null and the maps and label list are empty, so this
     * returns an empty list.
     */
    @Override
    public List getAffectedObjects() {
        List affectedObjects = new Vector();

        // Add the owner node.
        if (node != null) {
            affectedObjects.add(node);
        }

        // Add connected edges from the source side.
        affectedObjects.addAll(sourceEdgeClippingMap.keySet());

        // Add connected edges from the target side.
        affectedObjects.addAll(targetEdgeClippingMap.keySet());

        // Add connector labels.
        affectedObjects.addAll(connectorLabels);

        // Return the list.
        return affectedObjects;
    }

    @Override
    protected void doCleanup() {
        // Disposed only when no node owns it, meaning the last step was not an undo.
        if( !connector.isOwned() )
        {
            connector.dispose();
        }
    }


    /**
     * @return the node
     */
    public TSENode getNode() {
        return node;
    }


    /**
     * @return the connector
     */
    public TSEConnector getConnector() {
        return connector;
    }
}
