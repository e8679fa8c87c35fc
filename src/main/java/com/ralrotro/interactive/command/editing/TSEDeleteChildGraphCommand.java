/*
 * Detaches a graph member's child graph as an undoable command, first firing a graph change event
 * that listeners can deny. Before detaching, deleteChildGraph records the child graph and whether
 * the member was expanded, collapsing it if so; undo reattaches the graph and re-expands only in
 * that case. When meta-edge updating is on, doAction asks the graph manager for the meta edges to
 * insert and remove, and undo and redo replay those two lists instead of recomputing them.
 */
package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.event.TSGraphChangeEvent;
import com.ralrotro.graph.event.TSGraphChangeEventData;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A command for deleting a child graph (collapsing if necessary) from a graph member.
 */
public class TSEDeleteChildGraphCommand extends TSCommand {

    TSGraphMember graphMember;

    /**
     * Filled by deleteChildGraph and reattached by undoAction; it stays null until a deletion has
     * run.
     */
    TSGraph childGraph;

    /**
     * Captured before collapsing, so undoAction re-expands the member only if it was expanded when
     * its child graph was removed.
     */
    boolean isExpanded;
    
    /**
     * Must be set before doAction, because undo and redo iterate the lists that doAction creates
     * only when this flag is true.
     */
    boolean updateMetaEdges;
    List removedMetaEdges;
    List insertedMetaEdges;
    TSEGraphManager graphManager;

    /**
     * Creates a new instance of this command and initializes it with the specified graph member.
     * The graph member must have a child graph that is not <code>null</code>.
     *
     * @param graphMember A graph member from which to delete a child graph.
     */
    public TSEDeleteChildGraphCommand(TSGraphMember graphMember) {
        super();

        // The feature check runs before the argument check and before any field is assigned.
        FeatureGate.check(FeatureGate.EDIT_FLAG);

        // The constructor rejects a null member or one without a child graph with an
        // IllegalArgumentException.
        if (graphMember == null || !graphMember.hasChildGraph()) {
            throw new IllegalArgumentException();
        }

        this.graphMember = graphMember;
        childGraph = null;
        isExpanded = false;
        TSEGraphManager manager = (TSEGraphManager) graphMember.getOwner().getOwner();
        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
        graphManager = (TSEGraphManager)graphMember.getOwnerGraphManager();
    }

    protected void doAction() throws Throwable {
        // Fire the graph change event before deleting the child graph.
        long eventType;
        // The event type depends only on whether the member is a node.
        if (graphMember instanceof TSENode) {
            eventType = 32768L;
        } else {
            eventType = 65536L;
        }

        // The event is fired on the child graph; if it returns false, nothing is detached and the
        // command is kept out of undo history.
        if (graphMember.getChildGraph().fireEvent(new TSGraphChangeEvent(eventType,
                new TSGraphChangeEventData(graphMember, graphMember.getChildGraph(), null)), true)) {
            deleteChildGraph();
        } else {
            setAddToUndoHistory(false);
        }
        
        if ( updateMetaEdges ) {
        	insertedMetaEdges = new Vector();
        	
        	removedMetaEdges = new Vector();
        	
        	// checkMetaEdges fills both empty lists, and updateMetaEdges then applies them.
        	graphManager.checkMetaEdges( insertedMetaEdges ,removedMetaEdges );
        	
        	graphManager.updateMetaEdges( insertedMetaEdges ,removedMetaEdges ,insertedMetaEdges );
        	
        	TSENestingManager manager = (TSENestingManager)graphManager.getNestingManager();
        	// Each inserted meta edge is given its own clone of the nesting manager's current
        	// meta-edge UI.
        	for ( Iterator iterator = insertedMetaEdges.iterator() ; iterator.hasNext() ; ) {
        		TSEEdge metaEdge = (TSEEdge)iterator.next();
        		metaEdge.setUI( (TSEEdgeUI)manager.getCurrentMetaEdgeUI().clone() );
        	}
        }
    }

    private void deleteChildGraph() {
        TSEGraphManager manager = (TSEGraphManager) graphMember.getOwner().getOwner();
        childGraph = graphMember.getChildGraph();
        isExpanded = graphMember.isExpanded();

        // Collapsing happens while the child graph is still attached; the cast assumes an expanded
        // member is a node.
        if (isExpanded) {
            TSNestingManager.collapse((TSENode) graphMember);
        }
        graphMember.setChildGraph(null);
    }

    protected void undoAction() throws Throwable {
    	// Meta edges are reverted first: inserted ones are removed from the manager and removed
    	// ones are put back into their owner graphs.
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
        
        TSEGraphManager manager = (TSEGraphManager) graphMember.getOwner().getOwner();
        graphMember.setChildGraph(childGraph);

        if (isExpanded) {
            TSNestingManager.expand((TSENode) graphMember);
        }
    }

    /**
     * Redo recaptures the child graph and expanded state, then replays the saved meta-edge lists
     * in the forward direction.
     */
    protected void redoAction() throws Throwable {
        deleteChildGraph();
        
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
    
    public void setUpdateMetaEdges(boolean updateMetaEdges) {
		this.updateMetaEdges = updateMetaEdges;
	}

    protected void doCleanup() {
    	// The child graph is disposed only when it has no parent, which means it was not
    	// reattached by an undo.
    	if( childGraph.getParent() == null )
    	{
    		childGraph.dispose();
    	}
     }

    /**
     * Get the graph member from which the child graph is deleted.
     *
     * @return the graph member from which to delete the child graph
     */
    protected TSGraphMember getGraphMember() {
        return graphMember;
    }

}
