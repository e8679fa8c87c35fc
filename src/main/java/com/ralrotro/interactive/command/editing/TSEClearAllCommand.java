package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.event.TSEEventManager;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.command.TSGroupCommand;
import com.ralrotro.util.FeatureGate;
import com.ralrotro.util.event.TSBaseEventManager;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Clears the drawing completely.
 * All nodes, edges, and child graphs are deleted.
 *
 */
public class TSEClearAllCommand extends TSCommand {

    /**
     * The canvas of the graphs to be cleared.
     */
    TSViewportCanvas canvas;

    /**
     * The graph manager that contains the graphs to be cleared.
     */
    TSEGraphManager graphManager;

    /**
     * The main display graph of interactive diagrams.
     */
    TSEGraph mainDisplayGraph;

    /**
     * The command to group the unhiding graph commands.
     */
    TSGroupCommand unhideGroupCommand = null;

    /**
     * A collapse command; not used by this command.
     */
    TSECollapseCommand collapseCommand = null;

    /**
     * The command to group the disassociating child graph commands.
     */
    TSGroupCommand disassociateChildGraphGroupCommand = null;

    /**
     * The command to group the delete node commands.
     */
    TSGroupCommand deleteNodeGroupCommand = null;

    /**
     * The command to group the delete edge commands.
     */
    TSGroupCommand deleteEdgeGroupCommand = null;

    /**
     * List of graphs except the main display graph.
     */
    List graphsToRemove = null;

    /**
     * Constructor.
     */
    public TSEClearAllCommand(TSViewportCanvas canvas) {
        FeatureGate.requireFeature(FeatureGate.REQUIRED_FEATURE);

        this.canvas = canvas;
        this.graphManager = canvas.getGraphManager();
        setCoalesced(true);
    }

    /**
    * Performs the actual deletion.
    * @exception java.lang.Throwable Thrown when error occurs.
    */
    protected void doAction() throws Throwable {
        // get the main display graph
        mainDisplayGraph = (TSEGraph)graphManager.getMainDisplayGraph();

        // The caller's coalesce flag is saved here and put back at the end of doAction, so the
        // sub-commands run under this command's coalescing setting, which the constructor sets to
        // true.
        TSBaseEventManager eventManager = (TSEEventManager) graphManager.getEventManager();
        boolean coalesce = eventManager.isCoalesce();
        eventManager.setCoalesce(isCoalesced());

        TSEUnhideCommand unhideCommand = null;
        ChildGraphRemovalCommand childGraphRemovalCommand = null;

        // Build list of command to unhide all graphs and disassociate child graphs from owner graph members
        unhideGroupCommand = new TSGroupCommand();
        // These are rebuilt on every doAction; undoAction and redoAction reuse the instances built
        // here and need doAction to have run first.
        disassociateChildGraphGroupCommand  = new TSGroupCommand ();
        graphsToRemove = new Vector();
        // Every graph in the manager gets an unhide command, including the main display graph.
        Iterator iter = graphManager.graphs().iterator();
        while (iter.hasNext()) {
            TSEGraph graph = (TSEGraph)iter.next();

             // create unhide commands
            unhideCommand = new TSEUnhideCommand(canvas, graph, false);
            // Meta-edge updating is switched off in each sub-command here and in the delete
            // commands below.
            unhideCommand.setUpdateMetaEdges(false);
            unhideGroupCommand.add(unhideCommand);

            // if the graph is a child graph, create the command that
            // disassociates it from its parent
            if (graph.isChildGraph()) {
                // The parent of a child graph is its owner member. ChildGraphRemovalCommand reads
                // the child graph from that member in its own init().
                childGraphRemovalCommand = new ChildGraphRemovalCommand(graph.getParent());
                disassociateChildGraphGroupCommand.add(childGraphRemovalCommand);
            }

            // if the graph is not the main_display_graph, add it to the
            // graph_to_remove list
            if (graph != mainDisplayGraph) {
                // The main display graph is matched by identity and is the only graph kept. Every
                // other graph is removed after the clearing, reinserted on undo and discarded in
                // doCleanup.
                graphsToRemove.add(graph);
            }
        }

        // Unhide all graphs by executing unhideGroupCommand
        boolean fireEvents = eventManager.isFiringEvents();
        // Unhiding runs with event firing off; the previous firing flag is restored right after.
        eventManager.setFireEvents(false);
        // Unhiding runs before the main display graph's edges and nodes are listed below, so those
        // lists are built from the unhidden state.
        unhideGroupCommand.execute();
        eventManager.setFireEvents(fireEvents);

        // Build list of command to delete all edges and nodes in main display graph
        deleteEdgeGroupCommand = new TSGroupCommand();
        TSEEdge edge;
        TSEDeleteEdgeCommand cmd;
        // Only the main display graph's own edges and nodes get delete commands; the other graphs
        // are removed whole at the end.
        iter = mainDisplayGraph.edges().iterator();
        while (iter.hasNext()) {
            edge = (TSEEdge)iter.next();
            cmd = new TSEDeleteEdgeCommand(edge);
            cmd.setUpdateMetaEdges(false);
            deleteEdgeGroupCommand.add(cmd);
        }
        deleteNodeGroupCommand = new TSGroupCommand();
        TSENode node;
        TSEDeleteNodeCommand deleteNodeCommand;

        // Build list of command to delete all nodes in main display graph.
        // The clearing order is child graph, edge, and node
        iter = mainDisplayGraph.nodes().iterator();
        while (iter.hasNext()) {
            node = (TSENode)iter.next();
            deleteNodeCommand = new TSEDeleteNodeCommand(node);
            deleteNodeCommand.setUpdateMetaEdges(false);
            deleteNodeGroupCommand.add(deleteNodeCommand);
        }

        // Execute child graph clear command
        disassociateChildGraphGroupCommand.execute();

        // Clearing edges
        deleteEdgeGroupCommand.execute();

        // Clearing nodes
        deleteNodeGroupCommand.execute();

        // Remove all graphs in graphsToRemove
        Iterator iterator = graphsToRemove.iterator();
        while(iterator.hasNext()){
            TSEGraph graphToRemove = (TSEGraph) iterator.next();
            graphManager.remove(graphToRemove);
        }

        // set the main display graph to viewable and selected
        mainDisplayGraph.setViewability(true);
        // Only doAction marks the main display graph selected; redoAction restores viewability
        // only.
        mainDisplayGraph.setSelected(true);
        // Restores the caller's coalesce flag saved at the start.
        eventManager.setCoalesce(coalesce);
    }

    /**
     * Undo the clear all operation.
     *
     * @exception java.lang.Throwable Thrown when error occurs.
     */
    protected void undoAction() throws Throwable {
        TSBaseEventManager eventManager = (TSEEventManager) graphManager.getEventManager();
        boolean coalesce = eventManager.isCoalesce();
        eventManager.setCoalesce(isCoalesced());

        // Graphs come back first, the exact reverse of doAction, so nodes, edges and child graph
        // links are restored into graphs that are already present again.
        Iterator iterator = graphsToRemove.iterator();

        // Add back all graphs stored in graphsToRemove
        while(iterator.hasNext()){
            TSEGraph graphToInsert = (TSEGraph) iterator.next();
            graphManager.insert(graphToInsert);
        }

        // Add back all nodes that are in the mainDisplayGraph
        deleteNodeGroupCommand.undo();

        //Add back all edges that are in the mainDisplayGraph
        deleteEdgeGroupCommand.undo();

        // Add back child graph
        disassociateChildGraphGroupCommand.undo();

        // Hide again the graphs that were unhidden
        boolean fireEvents = eventManager.isFiringEvents();
        eventManager.setFireEvents(false);
        // Re-hiding is the last step because unhiding was the first step of doAction. It runs with
        // event firing off, as it did there.
        unhideGroupCommand.undo();
        eventManager.setFireEvents(fireEvents);

        // Restores the caller's coalesce flag saved at the start of undo.
        eventManager.setCoalesce(coalesce);
    }

    /**
     * Redo clear all.
     *
     * @exception java.lang.Throwable thrown when error occurs.
     */
    protected void redoAction() throws Throwable {
        TSBaseEventManager eventManager = (TSEEventManager) graphManager.getEventManager();
        boolean coalesce = eventManager.isCoalesce();
        eventManager.setCoalesce(isCoalesced());

        // Unhide all graphs
        boolean fireEvents = eventManager.isFiringEvents();
        eventManager.setFireEvents(false);
        // Redo replays the stored sub-commands instead of building new ones, so it acts on the
        // same edges, nodes and graphs as the first run.
        unhideGroupCommand.redo();
        eventManager.setFireEvents(fireEvents);

        // Clear child graph
        disassociateChildGraphGroupCommand.redo();

        // Clear edges
        deleteEdgeGroupCommand.redo();

        // Clear nodes
        deleteNodeGroupCommand.redo();

        // Remove all graphs in graphsToRemove
        Iterator iterator = graphsToRemove.iterator();
        // The same graph instances that undo reinserted are removed again.
        while(iterator.hasNext()){
            TSEGraph graphToRemove = (TSEGraph) iterator.next();
            graphManager.remove(graphToRemove);
        }

        // Set main display graph to viewable
        mainDisplayGraph.setViewability(true);
        // Restores the caller's coalesce flag saved at the start of redo.
        eventManager.setCoalesce(coalesce);
    }

    /**
     * Clean up removed graphs and other commands deleted.
     */
    protected void doCleanup() {
        // Cleanup discarded graphs.
        Iterator iter = graphsToRemove.iterator();
        // Removed graphs are discarded from the manager only at cleanup; until then undo can still
        // reinsert them.
        while (iter.hasNext()) {
            graphManager.discard((TSEGraph)iter.next());
        }

        // Cleanup commands.
        if (unhideGroupCommand != null) {
            // Each group command is null until doAction builds it, hence the checks.
            unhideGroupCommand.doCleanup();
        }
        if (disassociateChildGraphGroupCommand != null) {
            disassociateChildGraphGroupCommand.doCleanup();
        }
        if (deleteNodeGroupCommand != null) {
            deleteNodeGroupCommand.doCleanup();
        }
        if (deleteEdgeGroupCommand != null) {
            deleteEdgeGroupCommand.doCleanup();
        }
    }

    /**
     * The command to remove an association from a child graph to a
     * owner graph member.
     */
    class ChildGraphRemovalCommand extends TSCommand{

        /**
         * The owner graph member of the child graph to be removed.
         */
        TSGraphMember graphMember;

        /**
         * The child graph associated with the owner graph member.
         */
        TSEGraph childGraph;

        /**
         * The undoable collapse command to collapse the parent node of
         * the child graph.
         */
        TSECollapseCommand collapseCommand;

        /**
         * Constructor.
         *
         * @param graphMember The owner graph member of the child graph.
         */
        ChildGraphRemovalCommand(TSGraphMember graphMember) {
            // A null member is accepted; init and every action then return without doing anything.
            this.graphMember = graphMember;
            collapseCommand = null;
        }

       /**
         * Overrides super init() method by creating collapse node command if
         * the child graph and its parent node is expanded.
         */
        protected void init(){
            // Guard against graphMember being null
            if (graphMember == null) {
                // With no member there is no child graph to record and no collapse to build.
                return;
            }

            // Store the childGraph for undo purpose
            childGraph = (TSEGraph)graphMember.getChildGraph();

            // Collapse parent node if it is expanded
            if (graphMember instanceof TSENode && ((TSENode)graphMember).isExpanded()) {
                // Create collapse node command
                collapseCommand = new TSECollapseCommand(canvas, (TSENode)graphMember);
                // Meta-edge updating is left to the enclosing command.
                collapseCommand.setUpdateMetaEdges(false);
            }
        }

        protected void doAction() throws Throwable {
            // If the graphMember is null, return
            if (graphMember == null) {
                return;
            }
            if (collapseCommand != null) {
                // Temporarily turn off the graph manager's event firing.
                TSBaseEventManager eventManager = (TSEEventManager) graphMember.getOwnerGraphManager().getEventManager();
                // The member's own manager's firing flag is saved and restored around the
                // collapse.
                boolean fireEvents = eventManager.isFiringEvents();
                eventManager.setFireEvents(false);

                // The collapse runs while the child graph is still attached. TSECollapseCommand
                // only collapses nodes that still have a child graph, so detaching first would
                // skip it.
                collapseCommand.execute();

                // Reset graphManager's event firing capability back to
                // what it was before this operation
                eventManager.setFireEvents(fireEvents);

            }
            graphMember.setChildGraph(null);
        }

        protected void undoAction() throws Throwable {
            if (graphMember == null) {
                return;
            }

            // The child graph is reattached before the collapse is undone, because the expand in
            // TSECollapseCommand.undoAction only acts on nodes that have a child graph.
            graphMember.setChildGraph(childGraph);

            if (collapseCommand != null) {
                // Temporarily turn off the graph manager's event firing.
                TSBaseEventManager eventManager = (TSEEventManager) graphMember.getOwnerGraphManager().getEventManager();
                boolean fireEvents = eventManager.isFiringEvents();
                eventManager.setFireEvents(false);

                collapseCommand.undo();

                // Reset graphManager's event firing capability back to
                // what it was before this operation
                eventManager.setFireEvents(fireEvents);
            }
        }

        protected void redoAction() throws Throwable {
            // If the graphMember is null, return
            if (graphMember == null) {
                return;
            }

            // Collapse the TSENode node
            if (collapseCommand != null) {
                // Temporarily turn off the graph manager's event firing.
                TSBaseEventManager eventManager = (TSEEventManager) graphMember.getOwnerGraphManager().getEventManager();
                boolean fireEvents = eventManager.isFiringEvents();
                eventManager.setFireEvents(false);

                // Same order as doAction: collapse first, then detach.
                collapseCommand.redo();

                // Reset graphManager's event firing capability back to
                // what it was before this operation
                eventManager.setFireEvents(fireEvents);
            }
            graphMember.setChildGraph(null);
        }
    }

}
