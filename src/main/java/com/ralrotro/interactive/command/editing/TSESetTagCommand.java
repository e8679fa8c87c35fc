package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.event.TSGraphChangeEvent;
import com.ralrotro.graph.event.TSGraphChangeEventData;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSESolidObject;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

/**
 * Undoable and redoable command that sets a tag on objects.
 *
 */
public class TSESetTagCommand extends TSCommand
{	
	
	/**
	 * Constructs this command for a graph object and a new tag.
	 * 
	 * @param object
	 *            the object to set in.
	 * @param newTag
	 *            the tag to set.
	 */
	public TSESetTagCommand(TSGraphObject object, Object newTag)
	{
		FeatureGate.check(FeatureGate.SET_TAG);
		this.object = object;
		// The old tag is captured at construction, not in doAction, so tag changes made between
		// construction and execution are not restored by undo.
		this.oldValue = object.getTag();
		this.newValue = newTag;
	}
	
	/**
	 * Called to perform the action.
	 * 
	 * @throws Throwable
	 *             process abort.
	 */
	protected void doAction() throws Throwable
	{
		// Nodes, edges and graphs fire a graph change event; any other graph object fires a
		// drawing change event.
		if(object instanceof TSENode || object instanceof TSEEdge || object instanceof TSEGraph)
		{
			long type;
			if(object instanceof TSENode)
			{
				type = 1024L;
			}
			else if(object instanceof TSEEdge)
			{
				type = 2048L;
			}
			else
			{
				type = 512L;
			}
			
			// The tag is set only when fireEvent returns true; otherwise the command is kept out
			// of the undo history.
			if(object.getOwnerGraph().fireEvent(new TSGraphChangeEvent(type,
					new TSGraphChangeEventData(object,
					oldValue,
					newValue)),
					true))
			{
				object.setTag(newValue);
			}
			else
			{
				setAddToUndoHistory(false);
			}
		}
		else
		{
			if(object.getOwnerGraph().fireEvent(new TSDrawingChangeEvent(1024L,
					new TSDrawingChangeEventData(object,
					oldValue,
					newValue)),
					true))
			{
				object.setTag(newValue);
			}
			else
			{
				setAddToUndoHistory(false);
			}
		}
	}
	
	/**
	 * Called to undo the action.
	 * 
	 * @throws Throwable
	 *             process abort.
	 */
	protected void undoAction() throws Throwable
	{
		object.setTag(oldValue);
		// For solid objects the size is restored too; oldSize stays null unless setOldSize was
		// called.
		if(object instanceof TSESolidObject)
		{
			((TSESolidObject)object).setSize(oldSize);
		}
	}
	
	/**
	 * Called to redo the action.
	 * 
	 * @throws Throwable
	 *             process abort.
	 */
	protected void redoAction() throws Throwable
	{
		// Redo sets the tag directly, without firing a change event.
		object.setTag(newValue);
	}
	
	/**
	 * Returns the graph object whose tag was modified by this command.
	 * 
	 * @return the graph object whose tag was modified.
	 */
	public TSGraphObject getGraphObject()
	{
		return object;
	}
	
	/**
	 * Returns the new tag.
	 * 
	 * @return the new tag.
	 */
	public Object getNewTag()
	{
		return newValue;
	}
	
	/**
	 * Returns the original tag.
	 * 
	 * @return the original tag before the change associated with this command.
	 */
	public Object getOriginalTag()
	{
		return oldValue;
	}
	
	/**
	 * Sets the original size of the node associated with this command.
	 * 
	 * @param oldSize
	 *            node size before executing this command.
	 */
	public void setOldSize(TSConstSize oldSize)
	{
		this.oldSize = oldSize;
	}
	
	/**
	 * The new tag to be set to objects.
	 */
	Object newValue;
	
	/**
	 * The old tag.
	 */
	Object oldValue;
	
	/**
	 * Contains the object affected by this command.
	 */
	TSGraphObject object;
	
	/**
	 * The old node size. 
	 */
	TSConstSize oldSize;
}
