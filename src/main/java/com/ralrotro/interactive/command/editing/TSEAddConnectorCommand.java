package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.ui.TSEConnectorUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Defines the command for adding a connector to a node.
 */
public class TSEAddConnectorCommand extends TSCommand {
    
    
    /**
     * Connector's width.
     */
    double width;

    
    /**
     * Connector's height.
     */
    double height;
    
    
    /**
     * Connector's constant x offset.
     */
    double x;
    
    
    /**
     * Connector's constant y offset.
     */
    double y;
    
    
    /**
     * Connector's proportional x offset.
     */
    double dx;
    
    
    /**
     * Connector's proportional y offset.
     */
    double dy;
    
    
    /**
     * Node on which a connector will be placed.
     */
    TSENode node;
    
    
    /**
     * List of edges that were disconnected from the connector on undo. This
     * list is used to reconnect the edges to the connector on redo.
     */
    List detachedEdges;
    
    
    /**
     * Reference to the connector that's added.
     */
    TSConnector connector;
    
    
    /**
     * Local reference to the graphs whose bounds may be affected due to the
     * change.
     */
    List graphs;
    
    
    /**
     * Local reference to the old margins.
     */
    List margins;
    
    
    /**
     * The connectors' UI.
     */
    TSEConnectorUI connectorUI;
    
    
    /**
     * Constructor.
     * 
     * @param   x           Constant x offset.
     * @param   y           Constant y offset.
     * @param   dx          Proportional x offset.
     * @param   dy          Proportional y offset.
     * @param   width       Connector's width.
     * @param   height      Connector's height.
     * @param   node        Node to which the connector is added.
     * @param   connectorUI Connector's UI.
     */
    public TSEAddConnectorCommand(TSENode node, double width,
        double height, double x, double y, double dx, double dy,
        TSEConnectorUI connectorUI) { 
        // The feature check runs before any field is stored.
        FeatureGate.check(FeatureGate.FEATURE);
        
        this.node = node;
        this.connector = null; 
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        // This starts empty and is replaced by the list captured on each undo.
        this.detachedEdges = new Vector();
        this.connectorUI = connectorUI;
    }
       
    
    /**
     * Does the action. Namely, it adds the connector. It does so in a way
     * that if the drawing change event is cancelled, the change is backed out.
     */
    protected void doAction() throws Throwable {
        TSGraph owner;
        
        // disable firing events on graph
        owner = node.getOwnerGraph();
        // The current firing state is saved so it can be restored as it was, not forced back on.
        boolean isFiringEvents = owner.isFiringEvents();
        
        owner.setFireEvents(false);

        // Margins are recorded before the connector exists, so undo can roll back any margin
        // change caused by adding it.
        storeOldMargins();

        // create the connector
        connector = node.addConnector();
        // Size and offsets are set while events are off, so listeners of the change event receive
        // a fully configured connector.
        connector.setLocalSize(width, height);
        connector.setLocalConstantXOffset(x);
        connector.setLocalConstantYOffset(y);
        connector.setProportionalXOffset(dx);
        connector.setProportionalYOffset(dy);
        
        // remove the connector from the node until the event is confirmed
        node.remove(connector);
        
        // re-enable firing event on graph
        owner.setFireEvents(isFiringEvents);
        
        // fire the drawing change event
        boolean fired = owner.fireEvent(new TSDrawingChangeEvent(
            8L,
            new TSDrawingChangeEventData(connector, null, node)), true);
        
        // On cancellation the command leaves undo history and the connector stays off the node.
        // The UI clone and selection that follow run in both cases.
        if (!fired) {
            setAddToUndoHistory(false);
        } else {
            node.insert(connector);
        }
        
        ((TSEConnector) getConnector()).setUI((TSEConnectorUI)connectorUI.clone());
        ((TSEConnector)getConnector()).setSelected(true);
    }
    
    
    /**
     * Undoes the command.
     */
    protected void undoAction() throws Throwable {
        // disconnect edges from connector
        detachedEdges = connector.disconnectedEdges();

        // remove connector
        node.remove(connector);
        
        // restore margins
        restoreMargins();
    }
    
    
    /**
     * Redoes the command.
     */
    protected void redoAction() throws Throwable {
        // add connector
        node.insert(connector);
        
        // reconnect edges
        for (java.util.Iterator iter = detachedEdges.iterator(); iter.hasNext();) {
            // This cast assumes that every detached edge is a TSEEdge.
            TSEEdge edge = (TSEEdge) iter.next();
            // An edge whose source node is this node gets the connector as its source connector;
            // every other edge gets it as its target connector.
            if (edge.getSourceNode() == node) {
                edge.setSourceConnector(connector);
            } else {
                edge.setTargetConnector(connector);
            }
        }
        
        ((TSEConnector)getConnector()).setSelected(true);
    }
    
  
    /**
     * Cleans up the command if it needs to be removed from the undo or redo
     * stacks.
     * <p>
     * This class disposes of the connector if no node owns it.
     */
    protected void undoCleanup() {
        // A connector still on the node is kept.
        if (!connector.isOwned()) {
            connector.dispose();
        }
    }
    
    
    /**
     * Returns the width of the connector.
     * 
     * @return      The width of the connector.
     */
    public double getWidth() {
        return width;
    }
    
    
    /**
     * Returns the height of the connector.
     * 
     * @return      The height of the connector.
     */
    public double getHeight() {
        return height;
    }
    
    
    /**
     * Returns the constant x offset of the connector.
     * 
     * @return      The constant x offset of the connector.
     */
    public double getConstantXOffset() {
        return x;
    }
    
    
    /**
     * Returns the constant y offset of the connector.
     * 
     * @return      The constant y offset of the connector.
     */
    public double getConstantYOffset() {
        return y;
    }
    
    
    /**
     * Returns the proportional x offset of the connector.
     * 
     * @return      The proportional x offset of the connector.
     */
    public double getProportionalXOffset() {
        return dx;
    }
    
    
    /**
     * Returns the proportional y offset of the connector.
     * 
     * @return      The proportional y offset of the connector.
     */
    public double getProportionalYOffset() {
        return dy;
    }    
    
    
    /**
     * Returns a reference to the node the connector was added to.
     * 
     * @return      A reference to the node the connector was added to.
     */
    public TSENode getNode() {
        return node;
    }
    
    
    /**
     * Returns the connector that was added. This method will return null
     * until after <code>doAction()</code> is called.
     * 
     * @return      The connector that was added.
     */
    public TSConnector getConnector() {
        return connector;
    }

    /**
     * Stores the current left/right/bottom/top margins for each nested graph
     * of the main display graph.
     */ 
    private void storeOldMargins(){
        TSDGraphManager graphManager;
        
        // For a node without an owner, nothing is recorded and graphs stays null, so
        // restoreMargins does nothing.
        if(node.getOwner()!=null){
            graphManager = ((TSEGraphManager)node.getOwner().getOwnerGraphManager());
            if(graphManager!=null) {
                graphs = new Vector();
                margins = new Vector();
                TSNestingManager.buildAllNestedGraphList(graphManager.getMainDisplayGraph(), graphs, false);
                if(graphs!=null){
                    for(Iterator it=graphs.iterator(); it.hasNext();){
                        // Each entry holds left, right, bottom and top at indexes 0 to 3, and
                        // restoreMargins reads them in the same order.
                        double[] margin = new double[4];
                        TSGraphTailor tailor = ((TSEGraph)it.next()).getTailor();
                        margin[0]=tailor.getLeftMargin();
                        margin[1]=tailor.getRightMargin();
                        margin[2]=tailor.getBottomMargin();
                        margin[3]=tailor.getTopMargin();
                        // margins stays parallel to graphs: entry i holds the margins of graph i.
                        margins.add(margin);
                    }
                }
            }
        }
    }
    
    /**
     * Restores the stored left/right/bottom/top margins for each stored graph,
     * keeping the original margins unchanged.
     */ 
    private void restoreMargins(){
        if(graphs!=null){
            // Both lists are walked in step, which relies on margins having exactly one entry per
            // graph.
            for(Iterator it=graphs.iterator(), it1 = margins.iterator(); it.hasNext();){
                TSDGraph graph = (TSEGraph)it.next();
                TSGraphTailor tailor = graph.getTailor();
                double[] margin = (double[])it1.next();
                // Original margins are read before the current margins are set and written back
                // afterward, so only the current margins revert whatever the setters do.
                double oldLeftMargin = tailor.getOriginalLeftMargin();
                double oldRightMargin = tailor.getOriginalRightMargin();
                double oldBottomMargin = tailor.getOriginalBottomMargin();
                double oldTopMargin = tailor.getOriginalTopMargin();
                
                tailor.setLeftMargin(margin[0]);
                tailor.setRightMargin(margin[1]);
                tailor.setBottomMargin(margin[2]);
                tailor.setTopMargin(margin[3]);
                
                tailor.setOriginalLeftMargin(oldLeftMargin);
                tailor.setOriginalRightMargin(oldRightMargin);
                tailor.setOriginalBottomMargin(oldBottomMargin);
                tailor.setOriginalTopMargin(oldTopMargin);
                // Bounds are recomputed once this graph's margins are back in place.
                graph.updateBounds();
            }
        }
    }
    
    /**
     * Returns the connector UI.
     * 
     * @return  The connector UI.
     */
    public TSEConnectorUI getUI() {
        return this.connectorUI;
    }
}
