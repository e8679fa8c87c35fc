package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.event.TSGraphChangeEvent;
import com.ralrotro.graph.event.TSGraphChangeEventData;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A command for deleting an edge from a graph.
 *
 */
public class TSEDeleteEdgeCommand extends TSCommand {

    /** The edge being removed. */
    TSEEdge  edge;

    /**
     * The graph from which the edge is to be removed.
     */
    TSEGraph graph;

    /**
     * The list of graph margins to be used to restore margins of the nested graphs during undo
     * / redo action.
     */
    List     margins;

    /**
     * The list of graphs
     */
    List     graphs;

    /**
     * Read by do, undo and redo alike, so keep it unchanged once doAction has run; the lists below
     * are filled only when it was true then.
     */
    boolean updateMetaEdges;
    List removedMetaEdges;
    List insertedMetaEdges;
    /**
     * Set in init from the edge's owner graph manager; used for the meta-edge update and its
     * replay.
     */
    TSEGraphManager graphManager;
    /**
     * Creates a new instance of this command and initializes it with the specified edge.
     *
     * @param edge The edge to be deleted.
     */
    public TSEDeleteEdgeCommand(TSEEdge edge) {
        super();

        this.edge = edge;
        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;

        FeatureGate.check(FeatureGate.EDIT_FLAG);
    }

    /**
     * Captures the owner graph and manager before deletion, while the edge still reports them.
     */
    @Override
    protected void init() {

        // Initialize required variables.
        graph = (TSEGraph) edge.getOwner();
        graphManager = (TSEGraphManager)edge.getOwnerGraphManager();
    }

    /**
     * If listeners deny the event, nothing is removed and the command stays out of undo history.
     * Otherwise meta edges are updated after the edge is gone.
     */
    @Override
    protected void doAction() throws Throwable {

        // Notify listeners about the event before deleting the edge.
        if (graph.fireEvent(new TSGraphChangeEvent(32L,
                new TSGraphChangeEventData(edge, graph, null)), true)) {

            // Remove the edge.
            removeEdge();
            
            
            // Update the meta edges affected by deleting this edge.
            if ( updateMetaEdges ) {
            	// Fresh lists each run; the meta edges recorded here are what undo and redo replay
            	// instead of recomputing.
            	insertedMetaEdges = new Vector();
            	
            	removedMetaEdges = new Vector();
            	
            	graphManager.checkMetaEdges( insertedMetaEdges, removedMetaEdges );
            	
            	graphManager.updateMetaEdges( insertedMetaEdges, removedMetaEdges, insertedMetaEdges );
            	
            	TSENestingManager manager = (TSENestingManager)graphManager.getNestingManager();
            	// Each inserted meta edge gets its own clone of the current meta-edge UI rather
            	// than sharing one instance.
            	for ( Iterator iterator = insertedMetaEdges.iterator() ; iterator.hasNext() ; ) {
            		TSEEdge metaEdge = (TSEEdge)iterator.next();
            		metaEdge.setUI( (TSEEdgeUI)manager.getCurrentMetaEdgeUI().clone() );
            	}            
            }
        } else {
            // Don't add this command to undo history if not done.
            setAddToUndoHistory(false);
        }
    }

    /**
     * Margins are stored on every removal, including redo, so undo restores those from the latest
     * deletion. Intergraph edges are removed through the graph manager, others through their owner
     * graph.
     */
    private void removeEdge() {

        // Store the margins of the graphs.
        storeOldMargins();

        // Remove the edge from the graph.
        if (graph.isIntergraph()) {
            graph.getOwnerGraphManager().remove(edge);
        } else {
            graph.remove(edge);
        }
    }

    /**
     * Reverses doAction in opposite order: meta edges first, then the edge is reinserted,
     * intergraph edges with their source and target nodes, then margins come back and selection is
     * restored.
     */
    @Override
    protected void undoAction() throws Throwable {
    	
    	if ( updateMetaEdges ) {
        	for ( Iterator iterator = insertedMetaEdges.iterator() ; iterator.hasNext() ; ) {
        		TSEEdge metaEdge = (TSEEdge)iterator.next();
        		graphManager.remove( metaEdge );
        	}
        	
        	for ( Iterator iterator = removedMetaEdges.iterator() ; iterator.hasNext() ; ) {
        		TSEdge metaEdge = (TSEEdge)iterator.next();
        		metaEdge.getOwnerGraph().insert( metaEdge );
        	}
        }
    	
    		

        // Restore the edge.
        if (graph.isIntergraph()) {
            graph.getOwnerGraphManager().insert(edge, edge.getSourceNode(), edge.getTargetNode());
        } else {
            graph.insert(edge);
        }

        // Restore margins
        restoreMargins();

        // Restore the selection status for the edge and its labels.
        getEdge().setSelected(true);
        // The edge's labels are reselected along with it.
        for (Iterator iterator = getEdge().labels().iterator(); iterator.hasNext();) {
            ((TSEEdgeLabel) iterator.next()).setSelected(true);
        }

    }

    /**
     * Removes the edge again, then replays the recorded meta-edge changes instead of recomputing
     * them.
     */
    @Override
    protected void redoAction() throws Throwable {

        // Remove the edge.
        removeEdge();
        
        
    	   
        if ( updateMetaEdges ) {
        	
        	for ( Iterator iterator = insertedMetaEdges.iterator() ; iterator.hasNext() ; ) {
        		TSEdge metaEdge = (TSEEdge)iterator.next();
        		metaEdge.getOwnerGraph().insert( metaEdge );
        	}
        	
        	for ( Iterator iterator = removedMetaEdges.iterator() ; iterator.hasNext() ; ) {
        		TSEEdge metaEdge = (TSEEdge)iterator.next();
        		graphManager.remove( metaEdge );
        	}
        }
    }
    
    @Override
    protected void doCleanup() {
        // Disposed only when no graph owns the edge, meaning the last step was not an undo.
        if( !edge.isOwned() )
        {
            edge.dispose();
        }
     }
    
    /**
     * Set before doAction; undo and redo rely on the lists doAction fills only when this was true.
     */
    public void setUpdateMetaEdges(boolean updateMetaEdges) {
		this.updateMetaEdges = updateMetaEdges;
	}

    /**
     * @return the edge
     */
    public TSEEdge getEdge() {
        return edge;
    }

    /**
     * Gets the graphs that belong to nested graph manager and their margins and stores it for
     * restoration
     */
    private void storeOldMargins() {

        // Get the graphmanager
        TSEGraphManager graphManager = (TSEGraphManager) graph.getOwnerGraphManager();

        // Store the old graphs and margins
        if (graphManager != null) {
            // graphs stays null when the owner graph has no manager; restoreMargins then does
            // nothing.
            graphs = new Vector();
            margins = new Vector();

            // Get all the graphs from the mainGraphManager.
            TSNestingManager.buildAllNestedGraphList(graphManager.getMainDisplayGraph(), graphs, false);

            // Store the graphs and respective margins.
            if (graphs != null) {
                for (Iterator iter = graphs.iterator(); iter.hasNext();) {
                    // Index order is left, right, bottom, top; restoreMargins reads the same
                    // indexes.
                    double[] graphMargins = new double[4];
                    TSEGraph nestedGraph = (TSEGraph) iter.next();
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

    /**
     * Restores the margins for all the graphs stored by storeOldMargins() function.
     */
    private void restoreMargins() {
        // Walks graphs and margins together; they were filled in the same order.
        if (graphs != null) {

            // Restore the margin
            Iterator gIter = graphs.iterator();
            Iterator mIter = margins.iterator();
            TSEGraph nestedGraph;
            double[] graphMargins;
            TSGraphTailor tailor;

            // Set the old margins
            while (gIter.hasNext()) {
                nestedGraph = (TSEGraph) gIter.next();
                tailor = nestedGraph.getTailor();
                graphMargins = (double[]) mIter.next();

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

                // Restore original margins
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
