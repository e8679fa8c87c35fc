package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.interactive.command.TSCommand;

/**
 * Undoable and redoable command that sets the margins for a graph.
 */
public class TSESetMarginsCommand extends TSCommand
{	
	
	/**
	 * Constructs this command for a graph.
	 * 
	 * @param graph
	 *            the graph.
	 * @param leftMargin
	 *            the left margin.
	 * @param topMargin
	 *            the top margin.
	 * @param rightMargin
	 *            the right margin.
	 * @param bottomMargin
	 *            the bottom margin.
	 */
	public TSESetMarginsCommand(TSEGraph graph, double leftMargin, double topMargin, double rightMargin, double bottomMargin)
	{
		// The old margins are placeholders until doAction reads the tailor's current values.
		this.graph = graph;
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
		this.rightMargin = rightMargin;
		this.bottomMargin = bottomMargin;
		this.oldLeftMargin = 0.0;
		this.oldTopMargin = 0.0;
		this.oldRightMargin = 0.0;
		this.oldBottomMargin = 0.0;
	}
	
	/**
	 * Called to perform the action.
	 * 
	 * @throws Throwable
	 *             process abort.
	 */
	protected void doAction() throws Throwable
	{
		// The old margins must be read before the new ones are set, otherwise undo would restore
		// the new values.
		TSGraphTailor tailor = graph.getTailor();
		oldLeftMargin = tailor.getLeftMargin();
		oldTopMargin = tailor.getTopMargin();
		oldRightMargin = tailor.getRightMargin();
		oldBottomMargin = tailor.getBottomMargin();
		
		// After all four margins are set, the graph bounds are updated so they reflect the new
		// margins.
		tailor.setLeftMargin(leftMargin);
		tailor.setTopMargin(topMargin);
		tailor.setRightMargin(rightMargin);
		tailor.setBottomMargin(bottomMargin);
		
		graph.updateBounds();
	}
	
	/**
	 * Called to undo the action.
	 * 
	 * @throws Throwable
	 *             process abort.
	 */
	protected void undoAction() throws Throwable
	{
		// Restores the values captured by the last doAction and updates the bounds the same way.
		TSGraphTailor tailor = graph.getTailor();
		
		tailor.setLeftMargin(oldLeftMargin);
		tailor.setTopMargin(oldTopMargin);
		tailor.setRightMargin(oldRightMargin);
		tailor.setBottomMargin(oldBottomMargin);
		
		graph.updateBounds();
	}
	
	/**
	 * Returns <code>true</code> as these commands can be grouped with previous
	 * similar calls.
 	 * 
	 * @return <code>true</code> indicating it is coalesced into a group of 
	 * commands.
	 * @see com.ralrotro.interactive.command.TSCommand#isCoalesced()
	 */
	public boolean isCoalesced()
	{
		// Returning true lets this command be grouped with previous similar commands in the undo
		// history.
		return true;
	}
		
	/**
	 * Returns the graph that was modified by this command.
	 * 
	 * @return the graph that was modified by this command.
	 */
	public TSEGraph getGraph()
	{
		return graph;
	}
	
	/**
	 * The new left margin.
	 */
	double leftMargin;
	
	/**
	 * The new top margin.
	 */
	double topMargin;
	
	/**
	 * The new right margin.
	 */
	double rightMargin;
	
	/**
	 * The new bottom margin.
	 */
	double bottomMargin;
	
	/**
	 * The old left margin.
	 */
	double oldLeftMargin;
	
	/**
	 * The old top margin.
	 */
	double oldTopMargin;
	
	/**
	 * The old right margin.
	 */
	double oldRightMargin;
	
	/**
	 * The old bottom margin.
	 */
	double oldBottomMargin;
		
	/**
	 * Contains the graph associated with this command.
	 */
	TSEGraph graph;
}
