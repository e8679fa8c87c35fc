package com.ralrotro.interactive.command.editing;

import com.ralrotro.graphicaldrawing.TSEObjectUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.TSProperty;
import com.ralrotro.util.TSSystem;

/**
 * Undoable and redoable command that sets a property of an object UI.
 *
 */
public class TSESetPropertyCommand extends TSCommand
{	
	
	/**
	 * Constructs this command with an object UI and a property.
	 *
	 * @param objectUI
	 *            the object UI to set the property on.
	 * @param newValue
	 *            the property to set.
	 * @throws IllegalArgumentException
	 *             if an argument is <code>null</code>.
	 */
	public TSESetPropertyCommand(TSEObjectUI objectUI, TSProperty newValue)
	{
		// Both arguments are required; a null throws before any field is set.
		if(objectUI == null || newValue == null)
		{
			throw new IllegalArgumentException();
		}
		else
		{
			this.objectUI = objectUI;
			// The current property with the same name becomes the undo value and must exist.
			this.oldValue = objectUI.getProperty(newValue.getName());
			this.newValue = newValue;
			TSSystem.tsAssert(oldValue != null);
			// Both values are replaced by their string form in place, so the caller's property
			// object changes too; a null value in either property throws NullPointerException
			// here.
			oldValue.setValue(oldValue.getValue().toString());
			newValue.setValue(newValue.getValue().toString());
		}
	}
	
	/**
	 * Called to perform the action.
	 * 
	 * @throws Throwable
	 *             process abort.
	 */
	protected void doAction() throws Throwable
	{
		objectUI.setProperty(newValue);
	}
	
	/**
	 * Called to undo the action.
	 * 
	 * @throws Throwable
	 *             process abort.
	 */
	protected void undoAction() throws Throwable
	{
		objectUI.setProperty(oldValue);
	}
	
	/**
	 * Returns the property value previously applied to the object before the
	 * change set by this command.
	 * 
	 * @return TSProperty containing the property value prior to the change
	 *         applied by this command.
	 */
	public TSProperty getOriginalValue()
	{
		return oldValue;
	}
	
	/**
	 * Returns the property value that will be applied by this command.
	 * 
	 * @return the TSProperty value to be applied by this command.
	 */
	public TSProperty getNewValue()
	{
		return newValue;
	}
	
	/**
	 * Returns the object affected by this command.
	 * 
	 * @return the object affected by this command.
	 */
	public TSEObjectUI getObjectUI()
	{
		return objectUI;
	}
	
	/**
	 * The new property value.
	 */
	TSProperty newValue;
	
	/**
	 * The old property value.
	 */
	TSProperty oldValue;
	
	/**
	 * Contains the UI object affected by this command.
	 */
	TSEObjectUI objectUI;
}
