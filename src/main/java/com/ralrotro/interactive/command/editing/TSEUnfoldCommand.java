/*
 * Unfolds folder nodes as an undoable command, in one of two modes. A single folder is unfolded
 * directly through the folding manager. A folder list or a start graph is turned into child unfold
 * commands held in a group command. init collects the node list, and doAction unfolds, selects the
 * result, recomputes meta-edges once and may run a geometry adjustment over the node list.
 * redoAction replays the stored meta-edge lists, and undoAction reverses the steps in the opposite
 * order: adjustment first, then meta-edges, then the fold.
 */
package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.drawing.complexity.TSFoldingManager;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.complexity.event.TSComplexityChangeEvent;
import com.ralrotro.drawing.complexity.event.TSComplexityChangeEventData;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.complexity.TSEFoldingManager;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.command.TSGroupCommand;
import com.ralrotro.util.TSSystem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Command to unfold folder nodes of an Enhanced Graph.
 * The doAction() executes the unfolding; undo folds the nodes again.
 */
public class TSEUnfoldCommand extends TSCommand
{
    /**
     * Source of preference data in init, and handed to every child command this one creates.
     */
    TSViewportCanvas canvas = null;

    /**
     * Non-null only when the single-folder constructor got a folder node; it picks the direct
     * unfold path over the group path in doAction, redoAction and undoAction.
     */
    TSENode folder;
    //object list of top-level nodes in the folder node's simple graph.
    List nodeList; 

    /**
     * Holds the child commands in list and start-graph mode; the single-folder constructor leaves
     * it null.
     */
    TSGroupCommand groupUnfoldCommand;
    /**
     * True for commands created by another unfold command; such commands leave the selection alone
     * and never run their own geometry adjustment.
     */
    boolean isChildCommand;

    /**
     * Copy of the folder's local center taken before unfolding, restored by undoAction after
     * folding again.
     */
    TSPoint oldCenter;

    //command state variables
    boolean updateMetaEdges;
    /**
     * Filled by checkMetaEdges in doAction; redo and undo replay these same edges instead of
     * recomputing them, so they stay null when updateMetaEdges was false.
     */
    List removedMetaEdges;
    List insertedMetaEdges;
    TSEGraphManager graphManager;

    /**
     * Set only by the start-graph constructor; init walks from here to find folders.
     */
    TSEGraph startGraph;
    boolean deep;
    /**
     * With this set, init visits every node rather than only selected ones, and also queues folder
     * child graphs.
     */
    boolean allFolders;
    /**
     * Created lazily by getAdjustmentCommand and reused for redo and undo.
     */
    GraphGeometryCommand adjustmentCommand;
    boolean geometricAdjustment = false;
    
    /**
     * Constructor
     * 
     * @param canvas
     *            TSViewportCanvas instance in which unfolding happens.
     * @param startGraph
     *            TSEGraph to unfold starting from
     * @param deep
     *            true if unfolding all nested folders starting from
     *            'startGraph', false otherwise. If false, only unfold (one-level) 
     *            the currently-selected folders in 'startGraph'
     */
    public TSEUnfoldCommand(TSViewportCanvas canvas, TSEGraph startGraph, boolean deep)
    {
        // Passes false for unfoldAllUnselected, so only selected folders are unfolded.
        this(canvas, startGraph, deep, false);
    }

    /**
     * Constructor.
     * 
     * @param canvas
     *            TSViewportCanvas instance in which unfolding happens.
     * @param startGraph
     *            TSEGraph to unfold starting from
     * @param deep
     *            true if unfolding all nested folders starting from
     *            'startGraph', false otherwise.
     * @param unfoldAllUnselected
     *            true if unfold all folders including unselected folders, false 
     *            if unfold selected folders only.
     */
    public TSEUnfoldCommand(TSViewportCanvas canvas,
        TSEGraph startGraph, boolean deep, boolean unfoldAllUnselected) {
        this.canvas = canvas;
        this.folder = null;
        this.nodeList = null;
        this.oldCenter = null;
        groupUnfoldCommand = new TSGroupCommand();
        setChildCommand(false);
        // startGraph must be non-null, since its graph manager is read here.
        graphManager = ((TSEGraphManager)(startGraph.getOwnerGraphManager()));
        this.startGraph = startGraph;
        this.deep = deep;
        this.allFolders = unfoldAllUnselected;
        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
    }

    /**
     * Constructor.
     * 
     * @param canvas
     *            TSViewportCanvas instance in which unfolding happens.
     * @param folder
     *            Folder node to unfold.
     */
    public TSEUnfoldCommand(TSViewportCanvas canvas, TSENode folder)
    {
        this.canvas = canvas;
        this.folder = null;
        this.nodeList = null;
        this.oldCenter = null;
        setChildCommand(false);
        startGraph = null;
        deep = false;
        allFolders = true;
        // A node that is not a folder, or null, leaves this.folder null. groupUnfoldCommand is
        // also null here and meta-edges are not updated, so doAction unfolds nothing.
        if (folder != null && folder.isFolderNode())
            this.folder = folder;
        // graphManager is taken even for a non-folder node, but stays null when folder is null.
        if (folder != null)
            this.graphManager = (TSEGraphManager) folder.getOwnerGraphManager();
        this.updateMetaEdges = this.folder != null; 
        insertedMetaEdges = null;
        removedMetaEdges = null;
    }
    
    /**
     * Constructor.
     * 
     * @param canvas
     *            TSViewportCanvas instance in which unfolding happens.
     * @param folderNodeList
     *            List of folder nodes to unfold.
     */
    public TSEUnfoldCommand(TSViewportCanvas canvas, List folderNodeList){
        // The list must be non-empty, and every element is cast to TSENode.
        TSSystem.tsAssert(folderNodeList != null && folderNodeList.size()>0);
        this.canvas = canvas;
        this.folder = null;
        setChildCommand(false);
        startGraph = null;
        deep = false;
        allFolders = true;
        groupUnfoldCommand = new TSGroupCommand();
        TSENode folder = null;
        Iterator iter = folderNodeList.iterator();
        while(iter.hasNext()) {
            folder = (TSENode) iter.next();
            // Non-folder entries get no child command.
            if (folder.isFolderNode()){
            TSEUnfoldCommand unfoldCmd =
                new TSEUnfoldCommand(this.canvas, folder);
            // Children skip meta-edge updates so this top-level command recomputes them once after
            // all children have run.
            unfoldCmd.setChildCommand(true);
            unfoldCmd.setUpdateMetaEdges(false); 
            groupUnfoldCommand.add(unfoldCmd); 
            }
        }
        // The graph manager comes from the last element of the list, whether or not it is a
        // folder.
        this.graphManager = (TSEGraphManager) folder.getOwnerGraphManager();
        this.updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
    }
    
    /**
     * Chooses the node list by mode: the folder's child nodes, the folders found from startGraph,
     * or the child nodes of every child command's folder.
     */
    protected void init(){
        if (folder !=null && folder.isFolderNode()){
            TSEGraphManager gm = ((TSEGraphManager)folder.getOwner().getOwner());
            // A copy of the child graph's nodes; it stays null when the folder has no child graph,
            // which also turns off geometry adjustment.
            if (folder.getChildGraph()!= null)
                nodeList = new Vector(folder.getChildGraph().nodes());	
        }
        else
        {
            if (startGraph != null){
                // Used as a FIFO queue: graphs are taken from the front while nested graphs are
                // appended at the back.
                List graphsToProcess = new Vector();
                TSEGraph curGraph = startGraph;
                graphsToProcess.add(curGraph);
                nodeList = new Vector();
                TSENode curNode;
                if (deep) { //add all nested sub-graphs to the list
                    TSNestingManager.buildAllNestedGraphList(curGraph, graphsToProcess, false);
                }

                while(!graphsToProcess.isEmpty()) {
                    curGraph = (TSEGraph)graphsToProcess.remove(0);
                    Iterator nodeIter;
                    // allFolders decides between scanning all nodes and only the selected ones of
                    // each queued graph.
                    if (allFolders)
                        nodeIter = curGraph.nodes().iterator();
                    else
                        nodeIter = curGraph.selectedNodes().iterator();
                    while(nodeIter.hasNext()) {
                        curNode = (TSENode) nodeIter.next();
                        if (curNode.isFolderNode()) {
                            if (allFolders){
                                // With allFolders, a folder's child graph and its nested graphs
                                // are queued when isNested reports false, so folders inside
                                // folders are collected even when deep is false.
                                if (curNode.getChildGraph() != null &&
                                    !TSNestingManager.isNested((TSEGraph) curNode.getChildGraph())){
                                    TSEGraph child = (TSEGraph)curNode.getChildGraph();
                                    graphsToProcess.add(child);
                                    TSNestingManager.buildAllNestedGraphList(child, graphsToProcess, false);
                                }
                            }
                            TSEUnfoldCommand unfoldCmd =
                                new TSEUnfoldCommand(canvas, curNode);
                            // The folder itself goes into nodeList; getNodeList later drops
                            // folders that other child commands unfold.
                            nodeList.add(curNode);
                            unfoldCmd.setChildCommand(true);
                            unfoldCmd.setUpdateMetaEdges(false); 
                            groupUnfoldCommand.add(unfoldCmd);
                        }
                    }
                }
            }
            else 
            if (groupUnfoldCommand != null)
            {
                // Reached only in list mode, because start-graph mode always has startGraph set.
                Iterator iter = groupUnfoldCommand.getCommandList().iterator();
                nodeList = new LinkedList();
                while(iter.hasNext()){
                    TSEUnfoldCommand unfoldCommand = 
                        (TSEUnfoldCommand) iter.next();
                    if (unfoldCommand.getFolderNode() != null)
                        nodeList.addAll(unfoldCommand.getFolderNode().getChildGraph().nodes());
                }
            }
        }
        // Only a top-level command with a node list reads the preference, so child commands never
        // make their own geometry adjustment.
        geometricAdjustment = false;
    	// Child commands never reach the preference check here.
    	if (!isChildCommand() && nodeList != null)
    		geometricAdjustment = 
    			(new TSEditingCommandPreferenceTailor(
                        canvas.getPreferenceData()))
                            .isApplyGeometricAdjustment();
    }
    
    protected void doAction() throws Throwable{
        if (folder != null) {
            TSEGraph folderGraph = (TSEGraph) folder.getOwnerGraph();
            TSEGraphManager gm = 
                ((TSEGraphManager) folderGraph.getOwner());
            TSEFoldingManager foldingMgr = 
            	(TSEFoldingManager)TSFoldingManager.getManager(gm);

            // Copied before unfold changes the folder, so undo can restore the exact position.
            oldCenter = new TSPoint(folder.getLocalCenter());
            TSComplexityChangeEvent event = 
                new TSComplexityChangeEvent(
                    16L,
                    new TSComplexityChangeEventData(folder, null, null));
                    
            // A false result from the event cancels the unfold and keeps this command out of the
            // undo history; the result lists are still cleared below.
            boolean continueAction = 
            	folderGraph.fireEvent(event, true);
                    
            if (continueAction){                    
                // After unfolding, the folder leaves its graph and its child graph leaves the
                // manager.
                foldingMgr.unfold(folder, true);
                folderGraph.remove(folder);
                // When the child graph was selected, selection moves to the main display graph
                // before the child graph is removed.
                if(((TSEGraph)folder.getChildGraph()).isSelected())
                    ((TSEGraph)graphManager.getMainDisplayGraph()).setSelected(
                        true);
                graphManager.remove(folder.getChildGraph());
                // Clearing first means only the unfold result ends up selected.
                if (!isChildCommand()){
                    TSEGraphManager mgr = getGraphManager();
                    if (mgr != null)
                        mgr.selectAll(false);
                }

                // Replaces the list built in init with the folding manager's result nodes;
                // undoAction passes this list back to fold.
                nodeList = new LinkedList();
                nodeList.addAll(foldingMgr.getResultNodeList());
                Iterator typedIter = 
                foldingMgr.getResultEdgeList().iterator();
                TSEEdge edge; 
                while(typedIter.hasNext()){
                    edge = (TSEEdge) typedIter.next();
                    edge.setSelected(true);
                    edge.setLabelsSelected(true);
                }

                typedIter = nodeList.iterator();
                TSENode curNode;           
                while(typedIter.hasNext()) {
                    curNode = (TSENode) typedIter.next();
                    curNode.setSelected(true);
                    curNode.setLabelsSelected(true);
                    curNode.setConnectorLabelsSelected(true);
                }
            }else
                setAddToUndoHistory(false);
            // Runs whether or not the unfold went ahead, so stale results never reach the next
            // fold or unfold.
            foldingMgr.clearResultLists();
        }
        else 
        if (groupUnfoldCommand != null) {
            
            // The selection is cleared once here; child commands skip this step.
            if (!isChildCommand()){
                TSEGraphManager mgr = getGraphManager();
                if (mgr != null)
                    mgr.selectAll(false);
            }

            groupUnfoldCommand.execute();
         }

        // Meta-edges are computed only after every folder in this command has been unfolded.
        if (updateMetaEdges){
            insertedMetaEdges = new Vector();
            removedMetaEdges = new Vector();
            graphManager.checkMetaEdges(insertedMetaEdges, removedMetaEdges);
            graphManager.updateMetaEdges(insertedMetaEdges, removedMetaEdges, insertedMetaEdges); 

            //set UI for inserted meta-edges
            TSENestingManager nestingManager = (TSENestingManager)graphManager.getNestingManager(); 
            Iterator edgeIterator = insertedMetaEdges.iterator();
            TSEEdge curEdge;
            while(edgeIterator.hasNext()){
                curEdge = (TSEEdge) edgeIterator.next();
                // Each inserted meta-edge gets its own clone of the current meta-edge UI, so edges
                // never share one UI object.
                curEdge.setUI((TSEEdgeUI)nestingManager.getCurrentMetaEdgeUI().clone());
            }
        }
        // The adjustment command receives getNodeList, which in group mode merges the children's
        // lists.
        if (geometricAdjustment){
        	getAdjustmentCommand().setInitialObjects(getNodeList());
        	getAdjustmentCommand().execute();
        }
    }

    protected void redoAction() throws Throwable{
        if (folder != null) {
            TSEGraph folderGraph = (TSEGraph) folder.getOwnerGraph();
            TSEGraphManager gm = 
                ((TSEGraphManager) folderGraph.getOwner());
            TSEFoldingManager foldingMgr = 
            	(TSEFoldingManager)TSFoldingManager.getManager(gm);
            
            // Repeats the unfold without firing the event, because doAction already let it
            // proceed.
            foldingMgr.unfold(folder, true);
            graphManager.remove(folder.getChildGraph());
            folderGraph.remove(folder);
            if (nodeList == null)
                nodeList = new LinkedList();

            // The result nodes of this unfold replace those of the previous one.
            nodeList.clear();
            nodeList.addAll(foldingMgr.getResultNodeList());
            if (!isChildCommand())
                gm.selectAll(false);
            Iterator typedIter = 
            foldingMgr.getResultEdgeList().iterator();
            TSEEdge edge; 
            while(typedIter.hasNext()){
                edge = (TSEEdge) typedIter.next();
                edge.setSelected(true);
                edge.setLabelsSelected(true);
            }

            typedIter = nodeList.iterator();
            TSENode curNode;           
            while(typedIter.hasNext()) {
                curNode = (TSENode) typedIter.next();
                curNode.setSelected(true);
                curNode.setLabelsSelected(true);
                curNode.setConnectorLabelsSelected(true);
            }
            foldingMgr.clearResultLists();
        }else 
        if (groupUnfoldCommand != null) {
            if (!isChildCommand()){
                TSEGraphManager mgr = getGraphManager();
                if (mgr != null)
                    mgr.selectAll(false);
            }
            groupUnfoldCommand.redo();
		 }
        // Needs the lists filled by doAction, so a command with meta-edge updates on must have run
        // doAction first.
        if (updateMetaEdges){
        	Iterator edgeIterator = insertedMetaEdges.iterator();
            TSEdge curEdge;
            while(edgeIterator.hasNext()){
                curEdge = (TSEEdge) edgeIterator.next();
                curEdge.getOwnerGraph().insert(curEdge);
            }
            edgeIterator = removedMetaEdges.iterator();
            while(edgeIterator.hasNext()){
                curEdge = (TSEEdge) edgeIterator.next();
                graphManager.remove(curEdge);
            }
        }
        // Runs last, after the graph structure has been restored.
        if (geometricAdjustment)
        	getAdjustmentCommand().redo();
    }
    
    protected void undoAction() throws Throwable{
    	// Undone first, while the unfolded nodes are still in place.
    	if (geometricAdjustment)
        	adjustmentCommand.undo();
        // Reverses the meta-edge replay: inserted edges are removed and removed edges are put back
        // in their own graphs.
        if (updateMetaEdges){
        	Iterator edgeIterator = insertedMetaEdges.iterator();
           TSEdge curEdge;
           while(edgeIterator.hasNext()){
               curEdge = (TSEEdge) edgeIterator.next();
               graphManager.remove(curEdge);
           }
           edgeIterator = removedMetaEdges.iterator();
           while(edgeIterator.hasNext()){
               curEdge = (TSEEdge) edgeIterator.next();
               curEdge.getOwnerGraph().insert(curEdge);
           }
        }
        if (folder != null){
            // The folder is put back into the graph returned by its getOwner before fold uses it.
            TSEGraph parentGraph = (TSEGraph) folder.getOwner();
            TSEGraphManager gm = 
                (TSEGraphManager) parentGraph.getOwner();
            parentGraph.insert(folder);
            TSEFoldingManager foldingMgr = 
            	(TSEFoldingManager)TSFoldingManager.getManager(gm);
            // Folds the stored result nodes back into the folder's child graph.
            foldingMgr.fold(folder, 
            		(TSEGraph)folder.getChildGraph(), nodeList, true);
            // Restored after folding, so folding cannot move the folder away from its old center.
            folder.setLocalCenter(oldCenter);
            if (!isChildCommand())
                gm.selectAll(false);
            folder.setSelected(true);
            foldingMgr.clearResultLists();
        }else 
        if (groupUnfoldCommand != null) {

            if (!isChildCommand()){
                TSEGraphManager mgr = getGraphManager();
                if (mgr != null)
                    mgr.selectAll(false);
            }

            groupUnfoldCommand.undo();
        }
    }
    
    /**
     * Returns null when the folder has no owner graph, or in group mode when there are no child
     * commands; the group case asks the first child.
     */
    TSEGraphManager getGraphManager(){
        TSEGraph ownerGraph=null;
        if (folder != null){
            ownerGraph = (TSEGraph)folder.getOwnerGraph();
            if (ownerGraph != null)
                return (TSEGraphManager) ownerGraph.getOwner();
        }
        else if (groupUnfoldCommand != null &&
            !groupUnfoldCommand.getCommandList().isEmpty())
        {
            return ((TSEUnfoldCommand)groupUnfoldCommand.getCommandList().get(0)).getGraphManager();
        }
        return null;
    }
    
    /**
     * True when this command's own flag is set or when any child's is, so a group stays in history
     * when at least one child unfolded.
     */
    public boolean isAddToUndoHistory(){
        boolean add = super.isAddToUndoHistory();
        if (groupUnfoldCommand != null){
            Iterator iter = groupUnfoldCommand.getCommandList().iterator();
            while(iter.hasNext())
                add = ((TSCommand)iter.next()).isAddToUndoHistory() || add;
        }
        return add;
    }
    
    /**
     * Returns null whenever geometricAdjustment is false.
     */
    private GraphGeometryCommand getAdjustmentCommand(){
    	if (adjustmentCommand == null && geometricAdjustment)
    		adjustmentCommand = new GraphGeometryCommand(
    				this.graphManager, 
    				this.getNodeList(), 
    				3);
    	return adjustmentCommand;
    }
    
    /**
     * Gets the list of top-level nodes whose folders are expanded.
     * 
     * @return List List of top-level nodes whose folders are expanded.
     */
    List getNodeList(){
    	// In group mode, concatenates the children's lists and then removes every child command's
    	// folder. Example: folder A contains folder B, and both have child commands; A's result
    	// includes B, which B's own command unfolds, so B is removed.
    	List list;
    	if (groupUnfoldCommand != null){
    		list = new Vector();
    		Iterator iter = groupUnfoldCommand.getCommandList().iterator();
    		TSEUnfoldCommand cmd;
    		while(iter.hasNext()){
    			cmd = (TSEUnfoldCommand)iter.next();
    			list.addAll(cmd.getNodeList());
    		}
    		iter = groupUnfoldCommand.getCommandList().iterator();
    		while(iter.hasNext()){
    			cmd = (TSEUnfoldCommand)iter.next();
    			if (cmd.isChildCommand)
    				list.remove(cmd.getFolderNode());
    		} 
    	}else
    		list = nodeList;
    	return list;
    }
    
    /**
     * Disposes the folder only when no graph owns it, which is the unfolded state.
     */
    protected void doCleanup(){
        if (folder != null && !folder.isOwned())
            folder.dispose();
        // Passes cleanup on to the child commands through the group.
        if (groupUnfoldCommand != null)
            groupUnfoldCommand.undoCleanup();
    }

    /**
     * Sets a flag to update meta-edge information. To disable the option of updating
     * the meta-edge information, call this method with false argument.
     * 
     * @param updateMetaEdges
     *            Boolean value indicating whether to update or not.
     */
    public void setUpdateMetaEdges(boolean updateMetaEdges){
        this.updateMetaEdges = updateMetaEdges; 
    }

    public boolean isCoalesced(){
        return true;
    }

    protected boolean isChildCommand() {
        return isChildCommand;
    }

    protected void setChildCommand(boolean isChildCommand) {
        this.isChildCommand = isChildCommand;
    }
    
    public TSENode getFolderNode(){
        return folder;
    }
    
} // TSEUnfoldCommand
