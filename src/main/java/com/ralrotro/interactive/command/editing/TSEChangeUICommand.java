package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.EdgeClippingState;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.ui.TSEConnectorUI;
import com.ralrotro.graphicaldrawing.ui.TSENodeUI;
import com.ralrotro.graphicaldrawing.ui.TSERectangularUI;
import com.ralrotro.interactive.command.TSCommand;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Command to change the UI of a node or connector.
 */

 public class TSEChangeUICommand extends TSCommand
 {
    /**
     * Exactly one of node and connector is set, by whichever constructor ran.
     */
    private TSENode node;
    private TSEConnector connector;

    private TSERectangularUI newUI;
    private TSERectangularUI oldUI;
    
    private List oldClippingList;

    /**
     * Instantiates a command for the specified node.
     */
    public TSEChangeUICommand(TSENode node, TSENodeUI newUI) {

	// Allocated before the argument check; each doAction appends entries to this list.
	oldClippingList = new LinkedList();

        if (node == null || newUI == null)
            throw new IllegalArgumentException();
        this.node = node;
        this.newUI = newUI;
    }

    /**
     * Instantiates a command for the specified connector.
     */
    public TSEChangeUICommand(TSEConnector connector, TSEConnectorUI newUI) {

	oldClippingList = new LinkedList();

        if (connector == null || newUI == null)
            throw new IllegalArgumentException();
        this.connector = connector;
        this.newUI = newUI;
    }


    /**
     * Sets the new UI and adjusts the clippings of the attached edges.
     */
    protected void doAction() throws Throwable {

        // An expanded node is left alone. undoAction makes the same test, so nothing happens in
        // either direction. The node branch takes precedence; when it fails for a node command,
        // the connector branch is skipped because connector is null.
        if (node != null && !node.isExpanded()) {

            // Save UI info
	    storeOldClippings();
            oldUI = node.getNodeUI();
            // Make change
            node.setUI(newUI);
            // Adjust the clippings of the incident edges
            node.adjustIncidentClippings();
        } else if (connector != null) {

            // Save UI info
	    storeOldClippings();
            oldUI = connector.getConnectorUI();
            // Make change and adjust the clippings of the incident edges
            connector.setUI(newUI);
            connector.adjustIncidentClippings();
        }
    }


    /**
     * Restores the old UI and the old clippings of the attached edges.
     */
    protected void undoAction() throws Throwable {
        if (node != null && !node.isExpanded()) {
            // Make change
            node.setUI(oldUI);
	    // The clippings are written after the UI, so the stored values are the last ones set.
	    restoreOldClippings();
        } else if (connector != null) {
            // Make change
            connector.setUI(oldUI);
	    restoreOldClippings();
        }
    }


    /**
     * Returns the affected objects: the node or connector, its incident
     * edges and their labels.
     */
    public List getAffectedObjects() {
        List list = new Vector();

        // Recompute the list of edges
        List edges = new Vector();
        if (node != null) {
            list.add(node);
            edges = node.buildInOutEdges(16);
        } else if (connector != null) {
            list.add(connector);
            edges = connector.buildIncidentEdges(16);
        }
        // Each edge's labels are added before the edges themselves.
        for (Iterator iter = edges.iterator(); iter.hasNext(); )
            list.addAll(((TSEEdge) iter.next()).labels());
        list.addAll(edges);

        return list;
    }

    /**
     * Store the clipping information for each edge attached to the
     * node or connector so that the edge clipping can be reset if this
     * command gets undone.
     */
    private void storeOldClippings() {

	List edges = new Vector();

	if (node != null) {
	    // Disconnected edges are included, so their clippings are also restored on undo.
	    edges.addAll(node.inEdges());
	    edges.addAll(node.outEdges());
	    edges.addAll(node.disconnectedEdges());
	} else if (connector != null) {
	    edges.addAll(connector.incidentEdges());
	    edges.addAll(connector.disconnectedEdges());
	}

	Iterator iter = edges.iterator();
	while (iter.hasNext()) {
	    TSEEdge e = (TSEEdge) iter.next();
	    // Record the clipping at the end attached to the node or connector.
	    if ((node != null && e.getSourceNode() == node) ||
		(connector != null && e.getSourceConnector() == connector)) {

		List clipInfo = new LinkedList();
		clipInfo.add(e);
		clipInfo.add(new EdgeClippingState(e.getSourceClipping()));
		clipInfo.add(new Boolean(true) /* is source clipping */);

		oldClippingList.add(clipInfo);

	    }
	    // A self-loop has both ends here, so its target end is recorded too.
	    if ((node != null && e.getTargetNode() == node) ||
		       (connector != null && e.getTargetConnector() == connector)) {


		List clipInfo = new LinkedList();
		clipInfo.add(e);
		clipInfo.add(new EdgeClippingState(e.getTargetClipping()));
		clipInfo.add(new Boolean(false) /* is source clipping */);

		oldClippingList.add(clipInfo);		
	    }
	}
    }

    /**
     * Restore the edge clipping information for each edge attached to
     * the node or connector.
     */
    private void restoreOldClippings() {
	
	Iterator iter = oldClippingList.iterator();
	while (iter.hasNext()) {
	    List clippingInfo = (List) iter.next();
	    // The entry layout matches storeOldClippings: edge, clipping state, then a Boolean that is
	    // true for the source end.
	    TSDEdge edge = (TSEEdge) clippingInfo.get(0);
	    EdgeClippingState oldClipping = (EdgeClippingState) clippingInfo.get(1);
	    boolean isSource = ((Boolean) clippingInfo.get(2)).booleanValue();

	    if (isSource) {
		edge.setSourceClipping(oldClipping);
	    } else {
		edge.setTargetClipping(oldClipping);
	    }
	}

    }


    /**
     * Returns the node.
     */
    public TSENode getNode() {
        return node;
    }

    /**
     * Returns the connector.
     */
    public TSEConnector getConnector() {
        return connector;
    }

    /**
     * Returns the new UI.
     */
    public TSERectangularUI getNewUI(){
        return newUI;
    }
 };
