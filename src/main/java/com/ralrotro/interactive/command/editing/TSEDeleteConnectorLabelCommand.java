package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEConnectorLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Deletes a label from its owner connector and saves the margins of every nested graph so undo can
 * put them back.
 */
public class TSEDeleteConnectorLabelCommand extends TSCommand {

    /** The label being deleted. */
    TSEConnectorLabel label;

    /** The owner connectable object from this label. */
    TSEConnector      connector;

    /**
     * The list of graphs
     */
    List graphs;

    /**
     * The list of graph margins to be used to restore margins of the nested graphs during undo
     * / redo action.
     */
    List margins;


    /**
     * Creates a new command object to delete the specified label from its owner connector.
     *
     * @param label The label to be deleted.
     */
    public TSEDeleteConnectorLabelCommand(TSEConnectorLabel label) {
        super();

        FeatureGate.check(FeatureGate.EDIT_FLAG);

        // The label must be owned because init takes its owner as the connector.
        if (label == null || !label.isOwned()) {
            throw new IllegalArgumentException();
        }

        this.label = label;
    }


    @Override
    protected void init() {

        // Initialize required variables.
        connector = (TSEConnector) label.getOwner();
    }

    /**
     * Margins are captured before the remove so they reflect the state undo returns to.
     */
    @Override
    protected void doAction() throws Throwable {

        // Fire the event about to occur.
        if (connector.getOwnerGraph().fireEvent(
            new TSDrawingChangeEvent(16L,
                new TSDrawingChangeEventData(label, connector, null)), true)) {

            // Store the margins of the graphs.
            storeOldMargins();
            
            // Remove the label from the owner connector.
            connector.remove(label);

        } else {
            setAddToUndoHistory(false);
        }
    }

    @Override
    protected void undoAction() throws Throwable {

        // Reinsert the label into the owner connector.
        connector.insert(label);

        
        // Restore margins 
        restoreMargins();

        // Set the selection status of the label to true.
        getConnectorLabel().setSelected(true);
    }

    /**
     * Margins are not stored again; the lists from doAction serve the next undo.
     */
    @Override
    protected void redoAction() throws Throwable {

        // Remove the label again from the owner connector.
        connector.remove(label);
    }

    @Override
    protected void doCleanup() {
       // Disposed only when no connector owns the label, meaning the last step was not an undo.
       if( !label.isOwned() )
       {
           label.dispose();
       }
    }


    /**
     * @return the label
     */
    protected TSEConnectorLabel getConnectorLabel() {
        return label;
    }
    
    /**
     * Gets the graphs that belong to nested graph manager and their margins 
     * and stores it for restoration
     */
    private void storeOldMargins() {
        
        // Check for null
        if ( connector.getOwner() != null &&
                connector.getOwner().getOwner() != null ) {

            // Get the graphmanager
            TSEGraphManager graphManager = (TSEGraphManager)
                    connector.getOwner().getOwner().getOwnerGraphManager();

            // Store the old graphs and margins
            if ( graphManager != null ) {
                
                // graphs stays null when the connector lacks an owner chain or graph manager;
                // restoreMargins then does nothing.
                graphs = new Vector();
                margins = new Vector();

                // Get all the graphs from the mainGraphManager.
                TSNestingManager.buildAllNestedGraphList(graphManager.getMainDisplayGraph(),
                        graphs, false);
                
                // Store the graphs and respective margins.
                if(graphs != null) {
                    for ( Iterator iter = graphs.iterator(); iter.hasNext();) {
                        // Index order is left, right, bottom, top; restoreMargins reads the same
                        // indexes.
                        double[] graphMargins = new double[4];
                        TSEGraph nestedGraph = (TSEGraph)iter.next();
                        TSGraphTailor tailor = nestedGraph.getTailor();


                        graphMargins[0] = tailor.getLeftMargin();
                        graphMargins[1] = tailor.getRightMargin();
                        graphMargins[2] = tailor.getBottomMargin();
                        graphMargins[3] = tailor.getTopMargin();


                        // margins grows in step with graphs, so both lists line up by position.
                        margins.add(graphMargins);
                    }
                }
            }
        }
    }
    
    /**
     * Restores the margins for all the graphs stored by storeOldMargins()
     * function.
     */
    private void restoreMargins()  {
        // Walks graphs and margins together; they were filled in the same order.
        if ( graphs != null ) {
            // Restore the margin

            Iterator gIter = graphs.iterator();
            Iterator mIter = margins.iterator();
            TSEGraph nestedGraph;
            double[] graphMargins;
            TSGraphTailor tailor;
            
            
            // Set the old margins
            while ( gIter.hasNext()) {
                nestedGraph = (TSEGraph)gIter.next();
                tailor = nestedGraph.getTailor();
                graphMargins = (double[])mIter.next();
                
                
                // Original margins are read before the setters and written back after, so only the
                // current margins change.
                double originalLeftMargin = tailor.getOriginalLeftMargin();
                double originalRightMargin = tailor.getOriginalRightMargin();
                double originalBottomMargin = tailor.getOriginalBottomMargin();
                double originalTopMargin = tailor.getOriginalTopMargin();

                // Restore the stored margins.
                tailor.setLeftMargin(graphMargins[0]);
                tailor.setRightMargin(graphMargins[1]);
                tailor.setBottomMargin(graphMargins[2]);
                tailor.setTopMargin(graphMargins[3]);
                
                //Restore original margins
                tailor.setOriginalLeftMargin(originalLeftMargin);
                tailor.setOriginalRightMargin(originalRightMargin);
                tailor.setOriginalBottomMargin(originalBottomMargin);
                tailor.setOriginalTopMargin(originalTopMargin);
                
                // Bounds are recomputed once all four margins are back.
                nestedGraph.updateBounds();
            }
        }
        
    }
}
