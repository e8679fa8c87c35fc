package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEConnectorLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.ui.TSELabelUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Defines the command for adding a label to a connector.
 */
public class TSEAddConnectorLabelCommand extends TSCommand {
    
    
    /**
     * Label's center x coordinate.
     */
    double x;
    
    
    /**
     * Label's center y coordinate.
     */
    double y;
    
    
    /**
     * Direction to offset the label from the connector.
     */
    String direction;
    
    
    /**
     * Label's distance from its location to the connector.
     */
    double distance;
    
    
    /**
     * Indicates whether the label is set by center.
     */
    boolean isSetByCenter;
    
    
    /**
     * Label's text.
     */
    String text;
    
    
    /**
     * Connector to which the label is added.
     */
    TSEConnector connector;
    
    
    /**
     * Reference to the label that's added.
     */
    TSEConnectorLabel label;
    
    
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
     * The label's UI.
     */
    TSELabelUI labelUI;
    
    
    /**
     * Constructor. Uses center coordinates.
     * 
     * @param   centerX     Center x coordinate of the label.
     * @param   centerY     Center y coordinate of the label.
     * @param   connector   Connector to which the label is added.
     * @param   text        Label text.
     * @param   labelUI     Label's UI.
     */
    public TSEAddConnectorLabelCommand(TSEConnector connector,
        double centerX, double centerY, String text, TSELabelUI labelUI) { 
        // This center-based form leaves direction null and distance at 0.
        FeatureGate.check(FeatureGate.FEATURE);
        
        this.connector = connector;
        this.x = centerX;
        this.y = centerY;
        this.text = text;
        // This flag selects which location fields doAction uses; only the fields set by this
        // constructor matter.
        this.isSetByCenter = true;
        this.labelUI = labelUI;
    }
    
    
    /**
     * Constructor. Uses distance coordinates.
     * 
     * @param   connector   Connector to which the label is added.
     * @param   direction   Direction to offset the label from the connector.
     * @param   distance    Label's distance from its location to the
     *                      connector.
     * @param   text        Label text.
     * @param   labelUI     Label's UI.
     */
    public TSEAddConnectorLabelCommand(TSEConnector connector,
        String direction, double distance, String text,
        TSELabelUI labelUI) { 
        // This direction-based form leaves x and y at 0, so getX and getY return 0.0 for such
        // commands.
        FeatureGate.check(FeatureGate.FEATURE);
        
        this.connector = connector;
        this.direction = direction;
        this.distance = distance;
        this.text = text;
        this.isSetByCenter = false;
        this.labelUI = labelUI;
    }
    
    
    /**
     * Does the action. Namely, it adds the label. It does so in a way
     * that if the drawing change event is cancelled, the change is backed out.
     */
    protected void doAction() throws Throwable {
        TSGraph owner;
        
        // disable firing events on graph
        owner = connector.getOwnerGraph();
        // The current firing state is saved so it can be restored as it was, not forced back on.
        boolean isFiringEvents = owner.isFiringEvents();

        owner.setFireEvents(false);

        // Margins are recorded before the label exists, so undo can roll back any margin change
        // caused by adding it.
        storeOldMargins();

        // create the label
        label = (TSEConnectorLabel) connector.addLabel();
        label.setText(text);
        
        // set the label's location
        if (isSetByCenter) {
            label.setCenter(x, y);
        } else {
            label.setOffset(direction, distance);
        }
        
        // remove the label from the connector until the event is confirmed
        connector.remove(label);
        
        // re-enable firing event on graph
        owner.setFireEvents(isFiringEvents);
        
        // fire the drawing change event
        TSDrawingChangeEvent evt = new TSDrawingChangeEvent(
            2L,
            new TSDrawingChangeEventData(label, null, connector));
        
        label.setUI((TSELabelUI)labelUI.clone());
        
        // The UI clone is assigned before firing, so listeners receive the label with its own UI
        // copy.
        boolean fired = owner.fireEvent(evt, true);
        // On cancellation the command leaves undo history and the label stays off the connector.
        if (!fired) {
            setAddToUndoHistory(false); 
        } else {
            connector.insert(label);
        }   
    }
    
    
    /**
     * Undoes the command.
     */
    protected void undoAction() throws Throwable {
        connector.remove(label);

        // Margins are restored only after the label has been removed from the connector.
        restoreMargins();
    }
    
    
    /**
     * Redoes the command.
     */
    protected void redoAction() throws Throwable {
        connector.insert(label);
        // Redo selects the label, but doAction does not.
        label.setSelected(true);
    }
    
    
    /**
     * Returns the list of objects affected by the command.
     * 
     * @return      A list of objects affected by the command.
     */
    public List getAffectedObjects() {
        List objects = new Vector();
        // Before doAction runs the label is null, so the list is empty.
        if (label != null) {
            objects.add(label);
        }
        return objects;
    }
    
    
    /**
     * Cleans up the command if it needs to be removed from the undo or redo
     * stacks.
     * <p>
     * This class disposes of the label.
     */
    protected void undoCleanup() {
        // if the label is not owned, then we will dispose it
        
        if (!label.isOwned()) {
            label.dispose();
        }
    }
    
    
    /**
     * Returns the x coordinate of the label's center.
     * 
     * @return      The x coordinate of the label's center.
     */
    public double getX() {
        // This value is meaningful only for a command created with center coordinates.
        return x;
    }
    
    
    /**
     * Returns the y coordinate of the label's center.
     * 
     * @return      The y coordinate of the label's center.
     */
    public double getY() {
        return y;
    }
    
    
    /**
     * Returns the label's text.
     * 
     * @return      The label's text.
     */
    public String getText() {
        return text;
    }
    
    
    /**
     * Returns a reference to the connector the label was added to.
     * 
     * @return      A reference to the connector the label was added to.
     */
    public TSEConnector getConnector() {
        return connector;
    }
    
    
    /**
     * Returns the label that was added. This method will return null
     * until after <code>doAction()</code> is called.
     * 
     * @return      The label that was added.
     */
    public TSEConnectorLabel getConnectorLabel() {
        return label;
    }
    
    
    /**
     * Returns the label's UI.
     * 
     * @return  The label's UI.
     */
    public TSELabelUI getUI() {
        return labelUI;
    }
    
    
    /**
     * Stores the current left/right/bottom/top margins for each nested graph
     * of the main display graph.
     */ 
    private void storeOldMargins() {
        TSDGraphManager graphManager;
        
        // The graph manager is reached through the owner of the connector's owner, so both levels
        // must be present; otherwise nothing is recorded and restoreMargins does nothing.
        if (connector.getOwner() != null &&
            connector.getOwner().getOwner() != null) {
            graphManager = ((TSEGraphManager)(connector.getOwner().getOwner().getOwnerGraphManager()));
            if(graphManager!=null) {
                graphs = new Vector();
                margins = new Vector();
                TSNestingManager.buildAllNestedGraphList(graphManager.getMainDisplayGraph(), graphs, false);
                if(graphs!=null){
                    for (Iterator it = graphs.iterator(); it.hasNext();) {
                        // Each entry holds left, right, bottom and top at indexes 0 to 3, and
                        // restoreMargins reads them in the same order.
                        double[] margin = new double[4];
                        TSGraphTailor tailor = ((TSEGraph)it.next()).getTailor();
                        margin[0] = tailor.getLeftMargin();
                        margin[1] = tailor.getRightMargin();
                        margin[2] = tailor.getBottomMargin();
                        margin[3] = tailor.getTopMargin();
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
            for(Iterator it = graphs.iterator(), it1 = margins.iterator(); it.hasNext();){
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
}
