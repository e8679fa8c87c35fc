package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graph.event.TSGraphChangeEvent;
import com.ralrotro.graph.event.TSGraphChangeEventData;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.List;
import java.util.Vector;

/**
 * Defines the command for adding a child graph to a graph member.
 */
public class TSEAddChildGraphCommand extends TSCommand {
    
    
    /**
     * Graph member to which the child graph should be added.
     */
    TSGraphMember graphMember;
    
    
    /**
     * Child graph to add.
     */
    TSGraph childGraph;
    
    
    /**
     * Boolean indicating whether the node is collapsed or expanded.
     */
    boolean isExpanded;
    
    
    /**
     * Constructor.
     * 
     * @param   graphMember     A graph member to which the child graph
     *                          should be added.
     */
    public TSEAddChildGraphCommand(TSGraphMember graphMember) { 
        // The feature check runs before any argument validation, so it applies even when
        // graphMember is null or unowned.
        FeatureGate.check(FeatureGate.FEATURE);
        
        // The member must be owned because doAction casts its owner to the owning graph; null or
        // unowned members are rejected here instead.
        if (graphMember != null && graphMember.isOwned()){
            this.graphMember = graphMember;
            this.childGraph = null; 
            isExpanded = false;
        } else {
            throw new IllegalArgumentException();
        }
    }
       
    
    /**
     * Does the action. Namely, it adds the child graph. It does so in a way
     * that if the graph change event is cancelled, the change is backed out.
     */
    protected void doAction() throws Throwable {
        TSGraph owningGraph = (TSGraph) graphMember.getOwner();
        
        // The current firing state is saved so it can be restored as it was, not forced back on.
        boolean isFiringEvents = owningGraph.isFiringEvents();
        
        // disable event firing until we determine if the graph change event
        // is cancelled
        owningGraph.setFireEvents(false);
        
        // add the child graph
        childGraph = owningGraph.getOwnerGraphManager().addGraph(owningGraph.getType());
        
        // remove the child graph from the graph manager until the event
        // is confirmed
        childGraph.getOwnerGraphManager().remove(childGraph);
        
        // get old child graph
        TSGraph oldChildGraph = graphMember.getChildGraph();
        
        // re-enable event firing
        owningGraph.setFireEvents(isFiringEvents);
        
        
        // the event type depends on whether the member is a node or an edge
        long type;
        // Nodes use one event type code and every other member uses the other.
        if(graphMember instanceof TSNode){
            type=8192L;
        }else{
            type=16384L;
        }
        boolean fired = owningGraph.fireEvent(
            new TSGraphChangeEvent(type,
                new TSGraphChangeEventData(graphMember, oldChildGraph, childGraph)), true);
        // The new graph is reinserted and assigned to the member only after listeners accept the
        // event; on cancellation it stays outside the graph manager.
        if (fired) {
            // add the child graph back to the graph manager and assign it
            // to the graph member
            childGraph.getOwnerGraphManager().insert(childGraph);
            graphMember.setChildGraph(childGraph);
        } else {
            // A cancelled change is kept out of the undo history.
            setAddToUndoHistory(false);
        }
    }
    
    
    /**
     * Undoes the command.
     */
    protected void undoAction() throws Throwable {
        // Expansion is captured at undo time, so redo restores the state that existed just before
        // the undo.
        isExpanded = graphMember.isExpanded();
        
        if (isExpanded) {
            // This cast assumes that any member reporting itself expanded is a TSENode.
            TSNestingManager.collapse((TSENode) graphMember);
        }
        
        graphMember.setChildGraph(null);
    }
    
    
    /**
     * Redoes the command.
     */
    protected void redoAction() throws Throwable {
        // Redo reattaches the same graph instance, so it must not have been disposed in the
        // meantime.
        graphMember.setChildGraph(childGraph);
        
        if (isExpanded) {
            TSNestingManager.expand((TSENode) graphMember);
        }
    }
    
    
    /**
     * Returns the list of objects affected by the command.
     * 
     * @return      A list of objects affected by the command.
     */
    public List getAffectedObjects() {
        Vector objects = new Vector();
        objects.add(graphMember);
        return objects;
    }
    
    
    /**
     * Cleans up the command if it needs to be removed from the undo or redo
     * stacks.
     * <p>
     * This class disposes of the child graph.
     */
    protected void undoCleanup() {
        // if the child graph has no parent, then the child graph
        // is disposed
        
        if (childGraph.getParent() == null) {
            // The graph is disposed only when it reports no parent; a graph that is still attached
            // is left intact.
            childGraph.dispose();
        }
    }
    
    
    /**
     * Returns the graph member to which the child graph was added.
     * 
     * @return      The graph member.
     */
    public TSGraphMember getGraphMember() {
        return graphMember;
    }
    
    
    /**
     * Returns the child graph that was added.
     * 
     * @return      The child graph.
     */
    public TSGraph getChildGraph() {
        return childGraph;
    }
    
}
