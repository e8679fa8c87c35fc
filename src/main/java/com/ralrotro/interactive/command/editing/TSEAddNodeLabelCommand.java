package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.graphicaldrawing.ui.TSELabelUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Command to add a label to a node.
 * <p>
 * Since a label is attached to a node, the command also stores and restores
 * the nesting margins of the graph hierarchy.
 */
public class TSEAddNodeLabelCommand extends TSCommand {

    // Position of label added
    double x, y;


    /**
     * Used only when isSetByCenter is false; passed to setOffset.
     */
    String direction;
    double distance;

    // True if x,y (above) are used to specify location.
    // Otherwise, direction and distance (above) are used.
    boolean isSetByCenter;

    // Text to use for added label
    String text;

    // Node being labeled
    TSENode node;

    // The resulting label of this command
    TSENodeLabel label;

    /**
     * graphs and margins are parallel lists. The i-th margins entry holds the left, right, bottom
     * and top margin of the i-th graph. Both stay null when the node has no owner or no graph
     * manager, and then restoreMargins does nothing.
     */
    List graphs;
    List margins;

    // User interface to set for the label (after the location is set)
    TSELabelUI labelUI;


    public TSEAddNodeLabelCommand(TSENode node, double x, double y, String text, TSELabelUI labelUI) {
        FeatureGate.check(FeatureGate.EDIT_COMMANDS);
        this.node = node;
        this.x = x;
        this.y = y;
        this.text = text;

        isSetByCenter = true;
        this.labelUI = labelUI;
    }


    public TSEAddNodeLabelCommand(TSENode node, String direction, double distance, String text, TSELabelUI labelUI) {
        FeatureGate.check(FeatureGate.EDIT_COMMANDS);
        this.node = node;
        this.direction = direction;
        this.distance = distance;
        this.text = text;

        isSetByCenter = false;
        this.labelUI = labelUI;
    }


    protected void doAction() throws Throwable {
    	
    	TSGraph graph = node.getOwnerGraph();
        // Events are off while the label is built and placed, so listeners only see the single
        // change event fired below. The previous setting is put back before that event is fired.
        final boolean isGraphFiringEvents = graph.isFiringEvents();
        graph.setFireEvents(false);
    	
        // Save the current nesting margins
        storeOldMargins();

        label = (TSENodeLabel) node.addLabel();
        label.setText(text);

        if (isSetByCenter)
            label.setCenter(x, y);
        else
            label.setOffset(direction, distance);

        // Disconnect label until the change event is accepted
        node.remove(label);
		graph.setFireEvents(isGraphFiringEvents);
        
        // Fire the event after property change.
        if (graph.fireEvent(new TSDrawingChangeEvent(2L, new TSDrawingChangeEventData(label, null, node)), true))
        {        // Reconnect label
            node.insert(label);

        }
        else
        setAddToUndoHistory(false);

        // The UI is cloned so the label does not share the UI object passed to the constructor.
        // This runs after the location is set.
        label.setUI((TSELabelUI) labelUI.clone());
    }

    protected void undoAction() throws Throwable {
        // Disconnect label
        node.remove(label);
        restoreMargins();
    }


    /**
     * Redo reattaches the same label object and does not touch the margins.
     */
    public void redoAction() throws Throwable {
        // Reconnect label
        node.insert(label);

        // Select the label
        getNodeLabel().setSelected(true);
    }


    /**
     * Returns the objects which are affected by this command.
     */
    public List getAffectedObjects()
    {
        List list = new Vector();

        if (label != null)
            list.add(label);

        return list;
    }

    /**
     * Clean up the label after undo, if not reattached to graph.
     */
    protected void undoCleanup()
    {
        // The label is disposed only if nothing owns it, which means a redo has not reattached it.
        if (!label.isOwned())
            label.dispose();
    }


    public double getX()    {return x;}
    public double getY()    {return y;}
    public String getText() {return text;}
    public TSENode getNode(){return node;}
    public TSENodeLabel getNodeLabel()       {return label;}

    public TSELabelUI getUI()       { return labelUI; }
    
    private void storeOldMargins() 
	{
		TSDGraphManager graphManager;
		if(node.getOwner() != null) 
		{
			graphManager =  ((TSEGraphManager) node.getOwner().getOwnerGraphManager());

				if((graphManager != null))
				{
					graphs = new Vector();
					margins = new Vector();
					
					TSNestingManager.buildAllNestedGraphList(graphManager.getMainDisplayGraph(), graphs, false);
					
					if(graphs != null) 
					{
						for(Iterator vIter = graphs.iterator(); vIter.hasNext();) 
						{
							double[] m = new double[4];
							TSEGraph g = (TSEGraph) vIter.next();
							TSGraphTailor t = g.getTailor();								
							m[0] = t.getLeftMargin();
							m[1] = t.getRightMargin();
							m[2] = t.getBottomMargin();
							m[3] = t.getTopMargin();
							margins.add(m);
						}
					}
				}
		}
		
	}
	
	private void restoreMargins()
	{
		if(graphs != null) 
		{
			Iterator giter = graphs.iterator();
			Iterator miter = margins.iterator();
			while(giter.hasNext()) 
			{
				TSEGraph g = (TSEGraph)giter.next();
				TSGraphTailor tailor = g.getTailor();
				// The margins iterator advances in step with the graphs iterator. Both lists are
				// filled together, so they have the same length.
				double[] m = (double[])miter.next();
				// keep the original margins across the restore
				double ml = tailor.getOriginalLeftMargin();
				double mr = tailor.getOriginalRightMargin();
				double mb = tailor.getOriginalBottomMargin();
				double mt = tailor.getOriginalTopMargin();
				tailor.setLeftMargin(m[0]);
				tailor.setRightMargin(m[1]);
				tailor.setBottomMargin(m[2]);
				tailor.setTopMargin(m[3]);
				tailor.setOriginalLeftMargin(ml);
				tailor.setOriginalRightMargin(mr);
				tailor.setOriginalBottomMargin(mb);
				tailor.setOriginalTopMargin(mt);
				// Bounds are recomputed once per graph, after all four margins are set.
				g.updateBounds();						
			}
			
		}	
		
	
	}

};
