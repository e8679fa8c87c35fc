package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.drawing.EdgeClippingState;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.complexity.event.TSComplexityChangeEvent;
import com.ralrotro.drawing.complexity.event.TSComplexityChangeEventData;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.GraphList;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Use this undoable command to collapse collapsible child graphs to nodes,
 * if the nodes are the parent nodes of those child graphs. After nodes are
 * collapsed, selection state remains intact.
 */
public class TSECollapseCommand extends TSCommand {


    // member data

    /**
     * Pointer to the parent canvas, for this command.
     */
    TSViewportCanvas canvas = null;

    /**
     * List of nodes whose children are to be collapsed.
     */
    List nodeList;

    /**
     * Set to true to compress meta edges for collapsed nodes.
     */
    protected boolean compressMetaEdges;

    /**
     * All graphs nested in the main display graph.
     */
    List graphs;

    /**
     * Old margins of the nested graphs
     */
    List margins;

    /**
     * All nested edges of a collapsed node. Each entry in the list is a list
     * containing a nestedEdge, its EdgeClippingState, and a boolean indicating
     * if the edge is fixed at the source or the target.
     */
    private List oldClippingList =  new LinkedList();

    /**
     * A flag indicating if meta edges should be updated when this command
     * performed.
     * Defaults to true
     */
    boolean updateMetaEdges;

    /**
     * The list of removed meta edges when meta edges are updated by this command.
     */
    List removedMetaEdges;

    /**
     * The list of inserted meta edges when meta edges are updated by this command.
     */
    List insertedMetaEdges;

    /**
     * The owner graph manager of the nodes in the node list.
     */
    TSEGraphManager graphManager;

    /**
     * The geometric adjustment command.
     */
    GraphGeometryCommand adjustmentCommand;

    /**
     * Geometry adjustment is set to be applied for this
     * command based on the preference data.
     */
    boolean geometricAdjustment = false;

    /**
     * Public constructor
     * @param canvas the parent canvas for this command.
     * @param graph the graph where the collapse will occur.
     * @param recursive true if collapse should occur recursively all the
     * way down the child graph hierarchy.
     */
    public TSECollapseCommand(TSViewportCanvas canvas,
                              TSEGraph graph, boolean recursive) {
        // Defaults to collapsing only selected parent nodes.
        this(canvas,graph,recursive,false);
    }

    /**
     * Public constructor.
     * @param canvas the parent canvas for this command.
     * @param graph the graph where the collapse will occur.
     * @param recursive true if collapse should occur recursively all the
     * way down the child graph hierarchy.
     * @param collapseAllNodes flag indicating if all nodes in the graph
     * should be collapsed even if they are not selected.
     */
    public TSECollapseCommand(TSViewportCanvas canvas,
                              TSEGraph graph, boolean recursive,
                              boolean collapseAllNodes) {
        this.canvas = canvas;
        List graphlist = new GraphList();
        nodeList = new Vector();
        if (!recursive) {
            // The non-recursive variant lists only the directly nested graphs; the recursive one
            // lists the whole hierarchy below the graph.
            TSNestingManager.buildNestedGraphList(graph,
                                                  graphlist, false);
        } else {
            TSNestingManager.buildAllNestedGraphList(graph,
                                                     graphlist, false);
        }

        Iterator it = graphlist.iterator();

        while (it.hasNext()) {
            TSEGraph nestedGraph = (TSEGraph)it.next();
            // Graphs whose parent is not a TSENode contribute nothing.
            if (nestedGraph.getParent() instanceof TSENode) {
                TSENode parentNode = (TSENode)nestedGraph.getParent();
                // This reduces to collapseAllNodes or the parent node being selected.
                if ((!collapseAllNodes && parentNode.isSelected()) ||
                        collapseAllNodes) {
                    nodeList.add(parentNode);
                }
            }
        }

        if (nodeList.size() == 0) {
            // With nothing to collapse, the command stays out of the undo history.
            setAddToUndoHistory(false);
        }

        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
       // get graph manager
        graphManager = (TSEGraphManager)((TSDGraph)graph).getOwnerGraphManager();
        compressMetaEdges =
                graphManager.getCompressMetaEdges();
    }
    /**
     * Public constructor.
     * @param canvas the parent canvas for this command.
     * @param nodesToCollapse list of TSENode's to collapse.
     */
    public TSECollapseCommand(TSViewportCanvas canvas,
                              List nodesToCollapse) {
        this.canvas = canvas;

        if (nodesToCollapse != null) {
            // The caller's list is held as is, not copied. doAction removes the nodes it does not
            // collapse from this same list.
            nodeList = nodesToCollapse;
        } else {
            nodeList = new Vector();
        }

        if (nodeList.size() == 0) {
            setAddToUndoHistory(false);
            // An empty list leaves graphManager null; doAction and undoAction then do nothing
            // because the list is empty.
            compressMetaEdges = true;
        } else {
            // Compression and the graph manager are both taken from the first node only, so all
            // listed nodes should belong to one graph manager.
            compressMetaEdges =
                    ((TSEGraphManager)((TSENode)nodeList.get(0)).getOwner().getOwner()).
                    getCompressMetaEdges();
        }
        if (nodeList.size()!= 0)
            graphManager = (TSEGraphManager)((TSEGraph)((TSENode)nodeList.get(0)).getOwnerGraph()).
                    getOwnerGraphManager();
        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
    }

    /**
     * Public constructor.
     * @param canvas the parent canvas for this command.
     * @param node TSENode to collapse.
     */
    public TSECollapseCommand(TSViewportCanvas canvas, TSENode node) {
        // The delegate sees an empty list, so it turns the undo history off and leaves
        // graphManager unset. Both are set again below once the node is added.
        this(canvas, (List)null);
        nodeList.add(node);
        setAddToUndoHistory(true);
        compressMetaEdges =
                ((TSEGraphManager)node.getOwner().getOwner()).
                getCompressMetaEdges();
        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
        graphManager = (TSEGraphManager)node.getOwnerGraphManager();
    }

    /**
     * Creates the graph geometry command for this collapse operation
     * if the preferences ask for geometric adjustment.
     */
    protected void init() {
        // Geometric adjustment is decided from the canvas preferences at init time.
        // adjustmentCommand exists only when it is on and nodes are listed; every use checks both.
        super.init();
        TSEditingCommandPreferenceTailor tailor = new TSEditingCommandPreferenceTailor(
    		canvas.getPreferenceData());
    
        geometricAdjustment = tailor.isApplyGeometricAdjustment();
        
        if (geometricAdjustment && !getNodeList().isEmpty()) {
            adjustmentCommand =
                new GraphGeometryCommand( graphManager, getNodeList(), 1);
        }
    }
    
    /**
     * Collapses the chosen nodes.
     * @throws Throwable when an error occurs.
     */
    protected void doAction() throws Throwable {

       // If no nodes to collapse...
       if (!nodeList.isEmpty()) {

           // Store the margins of the nested graphs
           storeOldMargins();

           // Deselect all nodes.
           graphManager.selectAll(false);
           // All selection is cleared, and each node that is actually collapsed is selected again.
           // Afterward only those nodes are selected.
           Iterator it = getNodeList().iterator();
           boolean nodeCollapsed = false;
           while (it.hasNext()) {
               // A node is kept only if it has a child graph, is expanded and no listener refuses.
               // Any other node is removed from nodeList, so undo and redo skip it.
               TSENode collapseNode = (TSENode)it.next();
               // Collapse only if it has a child graph and it is in expanded state.
               if (collapseNode.hasChildGraph() && collapseNode.isExpanded()) {
              	
                   // Ask listeners to approve the collapse; drop the node if refused
            	   if(graphManager.getEventManager().fireEvent(
                      new TSComplexityChangeEvent
                         ( 2L,
                           new TSComplexityChangeEventData( collapseNode, null, null)), true)){

                       // Store collapsed node's neighbour node's clippings
                       storeOldClippings(collapseNode);
                       
                       // Collapse the node.
                       TSNestingManager.collapse(collapseNode);
                       // Incident clippings are adjusted after the collapse. The clippings from
                       // before it were saved just above so undo can restore them.
                       collapseNode.adjustIncidentClippings();
                       
                       // flag atleast one node was collapsed so meta graph
                       // must be updated.
                       collapseNode.setSelected(true);
                       nodeCollapsed = true;
                   }else
                       it.remove();
               }else
                   it.remove();
           }

           // Meta edges are recomputed only when something collapsed and no enclosing command has
           // turned updating off.
           if (nodeCollapsed && updateMetaEdges) {

               // Manage meta edges.
               insertedMetaEdges = new Vector();
               removedMetaEdges = new Vector();
               // The inserted and removed lists are kept so that undo and redo can replay them
               // without another check.
               graphManager.checkMetaEdges(insertedMetaEdges,removedMetaEdges);

               graphManager.updateMetaEdges(insertedMetaEdges,removedMetaEdges,insertedMetaEdges);

               // set the current meta edge UI on the inserted meta edges
            TSENestingManager nestManager = (TSENestingManager) graphManager.getNestingManager();
            Iterator iter = insertedMetaEdges.iterator();
            TSEEdge metaEdge;
            while (iter.hasNext()) {
                metaEdge = (TSEEdge) iter.next();
                // Each inserted meta edge gets its own clone of the current meta edge UI, not a
                // shared instance.
                metaEdge.setUI((TSEEdgeUI) nestManager.getCurrentMetaEdgeUI().clone());
            }
           }

           // A run in which every node was refused or skipped is kept out of the undo history.
           setAddToUndoHistory(nodeCollapsed);

           if (geometricAdjustment) {
               // The first run executes the adjustment; a run after an undo redoes the same
               // adjustment command.
               if (getState().equals(CREATED))
                   adjustmentCommand.execute();
               else if (getState().equals(UNDONE))
                   adjustmentCommand.redo();
           }
           
       } else {
           // There were no nodes.
           setAddToUndoHistory(false);
       }
    }

    /**
     * Expand all nodes in the nodeList of this collapse command.
     * @throws Throwable when an error occurs.
     */
    protected void undoAction() throws Throwable {

        // If no nodes to expand....
        if (!getNodeList().isEmpty()) {

            // The adjustment is undone first because doAction applied it last.
            if(geometricAdjustment)
                adjustmentCommand.undo();    
            
            // This mirrors doAction: the meta edges it inserted are removed, and the ones it
            // removed go back into their owner graphs.
            if (updateMetaEdges) {

                // Remove all inserted meta edges from the graph manager.
                Iterator iter;
                iter = insertedMetaEdges.iterator();
                TSEEdge metaEdge;
                while (iter.hasNext()) {
                    metaEdge = (TSEEdge) iter.next();
                    graphManager.remove(metaEdge);
                }

                // May use checkMetaEdges() here to find out which edges to remove/insert.
                // But instead, simply insert everything back to the owner graphs from
                // the list generated in doAction().

                iter = removedMetaEdges.iterator();
                while (iter.hasNext()) {
                    metaEdge = (TSEEdge) iter.next();
                    metaEdge.getOwnerGraph().insert(metaEdge);
                }
            }

            // Deselect all nodes.
            graphManager.selectAll(false);

            // Expand each node in the list
            List expandNodes = new Vector();
            expandNodes.addAll(getNodeList());

            // Nodes are expanded in the reverse of the order they were collapsed in.
            Collections.reverse(expandNodes);
            Iterator iter = expandNodes.iterator();
            while (iter.hasNext()) {
                TSENode expandNode = (TSENode)iter.next();

                // Expand if node has child graph and it is not in expanded state.
                if (expandNode.hasChildGraph() && ! expandNode.isExpanded()) {
                    TSNestingManager.expand(expandNode);

                    // Select the node to keep selection status unchanged
                    expandNode.setSelected(true);
                }
            }

            // Restore clippings
            restoreOldClippings();
            
            // Reset margins
            restoreMargins();
        }
    }
    
    /**
     * Store the old margins of graph
     */
    protected void storeOldMargins(){
        // Margins are recorded for every graph nested under the main display graph of the first
        // node's manager, not only the graphs being collapsed.
        TSEGraphManager graphMgr =  (TSEGraphManager)((TSENode) nodeList.get(0)).getOwner().getOwner();
        if (graphMgr == null)
            return;
        
        graphs = new Vector();
        margins = new Vector();
        TSEGraph graph;
        
        TSNestingManager.buildAllNestedGraphList(graphMgr.getMainDisplayGraph(), graphs,false);
        
        if (graphs != null) {  
            for (Iterator it = graphs.iterator(); it.hasNext();) {
                graph = (TSEGraph) it.next();
                // The stored order is left, right, bottom, top, and restoreMargins reads the
                // values back by the same indices.
                double [] margin = new double[4];
                TSGraphTailor tailor = graph.getTailor();
                margin[0] = tailor.getLeftMargin();
                margin[1] = tailor.getRightMargin();
                margin[2] = tailor.getBottomMargin();
                margin[3] = tailor.getTopMargin();
                // graphs and margins are parallel lists; entry i of margins belongs to entry i of
                // graphs.
                margins.add(margin);
            } 
        }
    }
    
    /**
     * Restore the old margins of graph
     */
    protected void  restoreMargins() {
        // Walks both lists in step, so they must still have equal length and order.
        if (graphs != null) {
            Iterator it = graphs.iterator();
            Iterator it2 = margins.iterator();
            
            while(it.hasNext()) {
                TSDGraph graph = (TSEGraph)it.next();
                TSGraphTailor tailor = graph.getTailor();
                double [] margin = (double [])it2.next();
                
                // The original margins are read before and written back after, so only the current
                // margins take the stored values.
                double originalLeft = tailor.getOriginalLeftMargin();
                double originalRight = tailor.getOriginalRightMargin();
                double originalBottom = tailor.getOriginalBottomMargin();
                double originalTop = tailor.getOriginalTopMargin();
                
                tailor.setLeftMargin(margin[0]);
                tailor.setRightMargin(margin[1]);
                tailor.setBottomMargin(margin[2]);
                tailor.setTopMargin(margin[3]);
                
                tailor.setOriginalLeftMargin(originalLeft);
                tailor.setOriginalRightMargin(originalRight);
                tailor.setOriginalBottomMargin(originalBottom);
                tailor.setOriginalTopMargin(originalTop);     
                
                // Bounds are recomputed because the margins changed.
                graph.updateBounds();
            }           
        }
    }
    
    
    /**
     * Store old clipping list of a node
     * @param node A collapsed node
     */
    protected void storeOldClippings(TSENode node){
  
        // Gather all nested edges
        TSDEdge nestedEdge;
        List list;
        EdgeClippingState state;
        
        // Each entry is [edge, EdgeClippingState, Boolean], where the Boolean is true when the
        // node is the edge's source. For in-edges the node is the target, so the flag is false.
        for (Iterator iter = node.inEdges().iterator();iter.hasNext();){
            nestedEdge = (TSEEdge) iter.next();
            list = new LinkedList();
            state = new EdgeClippingState( nestedEdge.getTargetClipping());
            list.add(nestedEdge);
            list.add(state);
            list.add(new Boolean(false));
            oldClippingList.add(list);            
        }
        
        // For out-edges the node is the source, so the flag is true.
        for (Iterator iter = node.outEdges().iterator();iter.hasNext();){
            nestedEdge = (TSEEdge) iter.next();
            list = new LinkedList();
            state = new EdgeClippingState( nestedEdge.getSourceClipping());
            list.add(nestedEdge);
            list.add(state);
            list.add(new Boolean(true));
            oldClippingList.add(list);
        }
           
        for (Iterator iter = node.disconnectedEdges().iterator();iter.hasNext();){
            nestedEdge = (TSEEdge) iter.next();
            list = new LinkedList();
            list.add(nestedEdge);
            // For disconnected edges, the end that is this node decides which clipping is saved
            // and which flag is stored.
            if( nestedEdge.getSourceNode() == node){
                state = new EdgeClippingState(nestedEdge.getSourceClipping());
                list.add(state);
                list.add( new Boolean(true));
            }else if(nestedEdge.getTargetNode() == node){
                state = new EdgeClippingState(nestedEdge.getTargetClipping());
                list.add(state);
                list.add( new Boolean(false));
            }
            oldClippingList.add(list);
        }
        
        // Intergraph edges at either end are recorded the same way. The source end is tested
        // first, and continue keeps an edge from being added twice.
        for (Iterator iter = node.buildIncidentIntergraphEdgeList(true, true,true,true).iterator();iter.hasNext();){
            nestedEdge = (TSEEdge) iter.next();
            if(nestedEdge.getSourceNode() == node){
                list = new LinkedList();
                state = new EdgeClippingState((nestedEdge.getSourceClipping()));
                list.add(nestedEdge);
                list.add(state);
                list.add(new Boolean(true));
                oldClippingList.add(list);
                continue;
            }
            if(nestedEdge.getTargetNode() == node){
                list = new LinkedList();
                state = new EdgeClippingState((nestedEdge.getTargetClipping()));
                list.add(nestedEdge);
                list.add(state);
                list.add(new Boolean(false));
                oldClippingList.add(list);
            }
        }
    }   
    
    /** Restore clippings of neighbour nodes to their original position
     */
    protected void restoreOldClippings(){
        for (Iterator iter = oldClippingList.iterator(); iter.hasNext();) {            
            List list = (List) iter.next();
            TSDEdge nestedEdge = (TSEEdge) list.get(0);
            EdgeClippingState state = (EdgeClippingState) list.get(1);
            // A true flag restores the source clipping; false restores the target clipping.
            if(((Boolean) list.get(2)).booleanValue()) nestedEdge.setSourceClipping(state);
            else nestedEdge.setTargetClipping(state);
        }
    }

    /**
     * Redo for the undo. This is basically the same as a normal redo
     * except that it does the insertion/deletion of meta edges in a
     * special manner.  It removes or inserts the meta edges back on the
     * owner graph manager or owner graphs.
     * @throws Throwable when an error occurs.
     */
    protected void redoAction() throws Throwable {
        // If no nodes to collapse...
        if (!getNodeList().isEmpty()) {

            // Meta-edge updating is turned off while the base redo runs and is then restored. The
            // meta-edge lists from the first run are replayed below instead of being rebuilt.
            boolean toUpdate = updateMetaEdges;
            updateMetaEdges = false;

            super.redoAction();
            updateMetaEdges = toUpdate;
            if (updateMetaEdges) {
                Iterator iter;
                // Add all inserted meta edges back to their owner graph.
                iter = insertedMetaEdges.iterator();
                TSEEdge metaEdge;
                while (iter.hasNext()) {
                    //add back edge to their owner graph
                    metaEdge = (TSEEdge) iter.next();
                    metaEdge.getOwnerGraph().insert(metaEdge);
                }

                // Remove all removed meta edges from the graph manager again.
                iter = removedMetaEdges.iterator();
                while (iter.hasNext()) {
                    // remove meta edge from graph manager
                    metaEdge = (TSEEdge) iter.next();
                    graphManager.remove(metaEdge);
                }

            }
        }
    }

    /**
     * @return true indicating that all collapse/expand operations must be
     * coalesced.
     */
    public boolean isCoalesced() {
        // Always true, so this command runs with event coalescing whenever a caller honours
        // isCoalesced, as TSEClearAllCommand does.
        return true;
    }

    /**
    * Gets the list of nodes that will be collapsed.
    * @return the list of nodes that will be collapsed.
    */
    protected List getNodeList() {
        return nodeList;
    }

   /**
    * Returns true if meta edges are compressed for nodes that are collapsed using
    * this command. Returns false when meta edges are not compressed.
    * @return true if edges are compressed for nodes that are collapsed using
    * this command.
    */
   protected boolean isCompressMetaEdges(){
      return compressMetaEdges;
   }

    /**
     * Sets if the command should modify the meta edges. This allows undo/redo
     * to turn meta edging off so that it can be handled by the parent command.
     * @param toUpdate the boolean value that controls this.
     */
    public void setUpdateMetaEdges(boolean toUpdate) {
        // Turned off by enclosing commands such as TSEClearAllCommand's child graph removal, which
        // leave meta-edge handling to the outer command.
        updateMetaEdges = toUpdate;
    }

}
