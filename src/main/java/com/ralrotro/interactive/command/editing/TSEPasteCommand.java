package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEConnectorLabel;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.graphicaldrawing.TSEPNode;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.editing.control.TSCutCopyPasteControl;
import com.ralrotro.util.FeatureGate;
import com.ralrotro.util.option.TSOptionData;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This command implements the Paste operation.
 * 
 * @see com.ralrotro.interactive.command.TSCommand 
 * @see com.ralrotro.interactive.editing.control.TSCutCopyPasteControl
 * 
 */
public class TSEPasteCommand extends TSCommand {
    
    /**
     * List of the cloned nodes of this command (includes port nodes).
     */
    Vector nodes;
    
    /**
     * List of the cloned edges of this command (includes port edges).
     */
    Vector edges;
    
    /**
     * List of the cloned node labels.
     */
    Vector nodeLabels;
    
    /**
     * List of the cloned connector labels.
     */
    Vector connectorLabels;   
    
    /**
     * List of the cloned edge labels.
     */
    Vector edgeLabels;   
    
    /**
     * The paste target is a TSEGraph, TSENode, TSEConnector or TSEEdge. 
     */
    TSGraphObject targetObject;    
    
    /**
     * Point at which the paste operation takes place.
     */
    TSPoint pastePoint;    
    
    /**
     * The cut copy paste control which created this command.
     */
    TSCutCopyPasteControl control;
    
    /**
     * The service input data used in the paste command.
     */
    TSOptionData serviceInputData;
    
    /**
     * Graphs that are nested in the main display graph.
     */
    List graphs; 
    
    /**
     * Margins for each of the nested graphs in the {@link #graphs}. The margins are stored
     * as four doubles inside an array in the order left, right, bottom and top.
     */ 
    List margins;
    
    /**
     * Indicates if the paste operation updates meta-edges.
     */
    boolean updateMetaEdges;
    
    /**
     * List of meta-edges that are replaced (removed) by pasted solid-edges.
     */
    List removedMetaEdges;
    
    /**
     * List of meta-edges that are inserted by the paste operation to express intergraph 
     * edges.
     */
    List insertedMetaEdges;
    
    /**
     * The graphManager of the target.
     */
    TSEGraphManager graphManager;
    
    /**
     * Constructs command instance used to paste cloned graph objects
     * that have been cut or copied.
     * 
     * @param targetObject
     * @param control
     * @param pastePoint
     */    
    public TSEPasteCommand(
    		TSGraphObject targetObject, 
    		TSCutCopyPasteControl control, 
    		TSPoint pastePoint){
        this(targetObject,control,pastePoint,null);
    }
    
    /**
     * Constructs command instance used to paste cloned graph objects
     * that have been cut or copied.
     * 
     * @param targetObject target graph or graph object to which cloned graph objects are added 
     * @param control 
     * @param pastePoint graph space point at which pasting is performed.
     * @param serviceInputData
     */
    public TSEPasteCommand(			
    		TSGraphObject targetObject, 
    		TSCutCopyPasteControl control,
    		TSPoint pastePoint,
    		TSOptionData serviceInputData){
        FeatureGate.require(FeatureGate.FEATURE_PASTE);
        
        this.control         = control;
        this.serviceInputData = serviceInputData;        
        this.targetObject    = targetObject;
        // Copied so that later changes to the caller's point cannot move where this paste lands or
        // is redone.
        this.pastePoint         = new TSPoint(pastePoint);
        
        // A graph target is owned directly by its manager. A node, connector or edge target
        // reaches the manager through its owner graph.
        if (this.targetObject instanceof TSEGraph){
            graphManager = (TSEGraphManager)this.targetObject.getOwner();            
        } else {
            graphManager = (TSEGraphManager)this.targetObject.getOwnerGraph().getOwner();
        }
        
        nodes = new Vector();
        edges = new Vector();
        nodeLabels = new Vector();
        connectorLabels = new Vector();
        edgeLabels = new Vector();
        // On by default. setUpdateMetaEdges must change it before doAction, because undo and redo
        // read the lists that doAction fills.
        updateMetaEdges = true;

        // These stay null until doAction runs with updateMetaEdges set.
        insertedMetaEdges = null;
        removedMetaEdges = null;
        
        
    }
    
    /**
     * Returns the cut copy paste control which created this command.
     * 
     * @return the cut copy paste control which created this command.
     */
    public TSCutCopyPasteControl getControl() {
		return control;
	}
    
    /**
     * @see com.ralrotro.interactive.command.TSCommand#doAction()
     */
    protected void doAction() throws Throwable {
        // Taken before the paste so that undo can put nested graph margins back to their state
        // before the paste.
        storeOldMargins();     
        
        // Coordinates are truncated toward zero: 12.7 becomes 12 and -3.5 becomes -3. The control
        // fills the five lists with the cloned objects it adds.
        control.paste(
                targetObject, 
                serviceInputData, 
                (long)pastePoint.getX(), 
                (long)pastePoint.getY(), 
                nodes, 
                edges, 
                nodeLabels, 
                connectorLabels, 
                edgeLabels);   
        
        if (updateMetaEdges){
            // Fresh lists on each run, so nothing from an earlier run is carried over.
            insertedMetaEdges = new Vector<TSEEdge>();
            removedMetaEdges = new Vector<TSEEdge>();
            graphManager.checkMetaEdges(insertedMetaEdges, removedMetaEdges);
            graphManager.updateMetaEdges(insertedMetaEdges, removedMetaEdges, insertedMetaEdges);
            
            TSENestingManager nm = (TSENestingManager)graphManager.getNestingManager();
            
            // Each new meta-edge gets its own clone of the current meta-edge UI, so no two edges
            // share one UI instance.
            for (TSEEdge edge : (List<TSEEdge>)insertedMetaEdges){
            	edge.setUI((TSEEdgeUI)nm.getCurrentMetaEdgeUI().clone());
            }
        }
        
        // Selection comes last, after meta-edges exist, so hidden intergraph edges can be shown
        // selected through them.
        setSelection();
    }

    /**
     * @see com.ralrotro.interactive.command.TSCommand#undoAction()
     */
    protected void undoAction() throws Throwable {                
        // Reverses doAction in the opposite order: meta-edge changes are undone before the pasted
        // objects they depend on are removed.
        if (updateMetaEdges){            
            for (TSEEdge edge : (List<TSEEdge>) insertedMetaEdges){                
                graphManager.remove(edge);
            }
            
            for (Iterator iter = removedMetaEdges.iterator(); iter.hasNext();) {
                TSEdge edge = (TSEEdge) iter.next();                
                // Relies on a removed edge still knowing its owner graph.
                edge.getOwnerGraph().insert(edge);
            }
        }
        // Only a graph target received nodes and edges. Edges are removed before their end nodes.
        // They go through the graph manager because an edge's owner graph need not be the target.
        if(targetObject instanceof TSEGraph){
            TSDGraph targetGraph = (TSEGraph)targetObject;
            for (Iterator iter = edges.iterator(); iter.hasNext();) {
                TSEdge edge = (TSEdge) iter.next();
                graphManager.remove(edge);
            }
        
            for (TSNode node : (Vector<TSNode>)nodes){
                targetGraph.remove(node);            
            }
            
            targetGraph.updateBounds();            
        } else if(targetObject instanceof TSENode){ // target is a node => undo pasting of node labels.
            TSDNode targetNode = (TSENode)targetObject;
            for (TSENodeLabel label : (Vector<TSENodeLabel>)nodeLabels){
                // Guarded so a label no longer attached to the target is skipped.
                if (targetNode.labels().contains(label)){
	            	targetNode.remove(label);
                }
            }
        } else if (targetObject instanceof TSEConnector){
            TSConnector targetConnector = (TSEConnector)targetObject;
            for (TSEConnectorLabel label : (Vector<TSEConnectorLabel>)connectorLabels){
                if (targetConnector.labels().contains(label)){
	            	targetConnector.remove(label);
                }
            }
        } else if (targetObject instanceof TSEEdge){
            TSDEdge targetEdge = (TSEEdge)targetObject;
            for (TSEEdgeLabel label : (Vector<TSEEdgeLabel>)edgeLabels){
                if (targetEdge.labels().contains(label)){
	                targetEdge.remove(label);
                }
            }
        }
        
        // Done last so the margins and bounds left after the removals are overwritten with the
        // stored values.
        restoreMargins();
    }
    
    /**
     * @see com.ralrotro.interactive.command.TSCommand#redoAction()
     */
    protected void redoAction() throws Throwable {
        // Nodes go back before edges so every edge's end nodes exist when it is inserted.
        if(targetObject instanceof TSEGraph){
            TSDGraph targetGraph = (TSEGraph)targetObject;
            for (TSNode node : (Vector<TSNode>)nodes){
                targetGraph.insert(node); 
            }
            
            for (TSEdge edge : (Vector<TSEdge>)edges){
                edge.getOwnerGraph().insert(edge);
            }
        }
        for (TSENodeLabel label : (Vector<TSENodeLabel>)nodeLabels){
            // Each label returns to its own owner, which the removal in undo does not clear. The
            // guard avoids inserting it twice.
            TSDNode targetNode = (TSENode)label.getOwner();
            if (!targetNode.labels().contains(label)){
                targetNode.insert(label);
            }
        }
        
        for (TSEConnectorLabel label : (Vector<TSEConnectorLabel>)connectorLabels){
            TSConnector targetConnector = (TSEConnector)label.getOwner();
            if (!targetConnector.labels().contains(label)){
            	targetConnector.insert(label);
            }
        }
        
        for (TSEEdgeLabel label : (Vector<TSEEdgeLabel>)edgeLabels){
            TSDEdge targetEdge = (TSEEdge)label.getOwner();
            if (!targetEdge.labels().contains(label)){
	            targetEdge.insert(label);
            }
        }
        
        // Replays doAction's meta-edge changes only after the pasted objects are back.
        if (updateMetaEdges){
            Iterator iter = insertedMetaEdges.iterator();
            while (iter.hasNext()) {
                TSEdge edge = (TSEEdge) iter.next();
                graphManager.insert(edge, edge.getSourceNode(), edge.getTargetNode());
            }            

            for (TSEEdge edge : (List<TSEEdge>)removedMetaEdges)
                graphManager.remove(edge);
        }
        
        setSelection();
    }
    
    /**
     * Sets selection status of the pasted objects.
     */
    private void setSelection(){
        TSEGraphManager gm;
        if (targetObject instanceof TSEGraph){
            gm = (TSEGraphManager)targetObject.getOwner();            
        } else {
            gm = (TSEGraphManager)targetObject.getOwnerGraph().getOwner();
        }        

        // Clears any earlier selection so only the pasted objects end up selected.
        gm.selectAll(false);        
        
        for (TSENode node : (Vector<TSENode>)nodes){ 
            node.setSelected(true);            
            for (TSENodeLabel label : (List<TSENodeLabel>)(List)node.labels())
            	label.setSelected(true);
            
            for (TSEConnector connector : (List<TSEConnector>)(List)node.connectors()){
                connector.setSelected(true);
                connector.setLabelsSelected(true);
            }
        }
        
        for (TSEEdge edge : (Vector<TSEEdge>)edges){ 
        	Iterator iter;
            // A hidden intergraph edge is shown through its meta-edge, so that meta-edge is
            // selected instead. Without one, the hidden edge itself is selected.
            if (edge.isIntergraphEdge() && !edge.isViewable()){
                TSEEdge metaEdge = (TSEEdge) gm.getMetaEdge(edge);
                if (metaEdge != null)
                    edge = metaEdge;
            }            
            edge.setSelected(true);            
            // Bends are selected with their edge, so the whole pasted route is highlighted.
            iter = edge.bendIterator();
            while (iter.hasNext()){
                TSEPNode bend = (TSEPNode)iter.next();
                bend.setSelected(true);                
            }
            
            for (TSEEdgeLabel label : (List<TSEEdgeLabel>)(List)edge.labels())
                label.setSelected(true);
        }
        
        // Covers labels pasted onto a node, connector or edge target, which the node and edge
        // loops above do not reach.
        for (TSENodeLabel label : (Vector<TSENodeLabel>)nodeLabels)
            label.setSelected(true);
        for (TSEConnectorLabel label : (Vector<TSEConnectorLabel>)connectorLabels)
            label.setSelected(true);
        for (TSEEdgeLabel label : (Vector<TSEEdgeLabel>)edgeLabels)
            label.setSelected(true);        
    }
    
    /**
     * @see com.ralrotro.interactive.command.TSCommand#isCoalesced()
     */
    public boolean isCoalesced(){
       return true;
    }
    
    /**
     * @see com.ralrotro.interactive.command.TSCommand#undoCleanup()
     */
    protected void undoCleanup(){
        // Disposes every cloned node, edge and label held by this command.
        for (TSNode node : (Vector<TSNode>)nodes)
            node.dispose();
        
        for (TSEdge edge : (Vector<TSEdge>)edges)
            edge.dispose();
        
        for (TSENodeLabel label : (Vector<TSENodeLabel>)nodeLabels)
            label.dispose();

        for (TSEConnectorLabel label : (Vector<TSEConnectorLabel>)connectorLabels)
            label.dispose();

        for (TSEEdgeLabel label : (Vector<TSEEdgeLabel>)edgeLabels)
            label.dispose();        
    }
    
    /**
     * Stores the margins of all the nested graphs of the main display graph, if any.
     */
    private void storeOldMargins(){
        // Get subgraphs of the main display graph.
        TSDGraphManager gm;
        if (targetObject instanceof TSEGraph){
            gm = (TSEGraphManager)targetObject.getOwner();            
        } else {
            gm = (TSEGraphManager)targetObject.getOwnerGraph().getOwner();
        }
        // With no manager, graphs stays null and restoreMargins does nothing.
        if (gm != null){
            graphs = new Vector();
            margins = new Vector();
            TSNestingManager.buildAllNestedGraphList(gm.getMainDisplayGraph(), graphs, false);
            
            if (graphs != null){
	            for (Iterator iter = graphs.iterator(); iter.hasNext();) {
	                TSDGraph graph = (TSEGraph) iter.next();
	                
	                // Stored as left, right, bottom, top. restoreMargins reads the indices in this
	                // same order.
	                double [] m = new double[4];
	                TSGraphTailor tailor = graph.getTailor();
	                m[0] = tailor.getLeftMargin();
	                m[1] = tailor.getRightMargin();
	                m[2] = tailor.getBottomMargin();
	                m[3] = tailor.getTopMargin();
	                margins.add(m);
	            }            
            }
        }        
    }
    
    /**
     * Restores old margins for all the subgraphs of the main display graph, if any. 
     */
    private void restoreMargins(){
        // Null when storeOldMargins never built the lists.
        if (graphs != null){
	        double m[];
	        // The two lists are walked in step. They were filled in the same order, so each array
	        // belongs to the graph at the same position.
	        for (Iterator graphIter = graphs.iterator(), marginIter = margins.iterator(); graphIter.hasNext();) {
	            TSDGraph graph = (TSEGraph) graphIter.next();
	            TSGraphTailor tailor = graph.getTailor();
	            
	            m = (double [])marginIter.next();
	            
	            // The original margins are read first and written back after, so only the current
	            // margins change even if the setters alter the originals.
	            double origLeft = tailor.getOriginalLeftMargin();
	            double origRight = tailor.getOriginalRightMargin();
	            double origBottom = tailor.getOriginalBottomMargin();
	            double origTop = tailor.getOriginalTopMargin();
	
	            tailor.setLeftMargin(m[0]);
	            tailor.setRightMargin(m[1]);
	            tailor.setBottomMargin(m[2]);
	            tailor.setTopMargin(m[3]);
	            
	            tailor.setOriginalLeftMargin(origLeft);
	            tailor.setOriginalRightMargin(origRight);
	            tailor.setOriginalBottomMargin(origBottom);
	            tailor.setOriginalTopMargin(origTop);
	            // Bounds are recomputed so the graph reflects the restored margins.
	            graph.updateBounds();
	        }
        }
    }

    /**
     * Sets whether meta-edges are updated.
     * 
     * @param updateMetaEdges True if meta-edges are updated.
     */
    public void setUpdateMetaEdges(boolean updateMetaEdges) {
        this.updateMetaEdges = updateMetaEdges;
    }



}
