package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.interactive.swing.tool.TSToolPreferenceTailor;
import com.ralrotro.util.option.PreferenceOptionHelper;
import com.ralrotro.util.preference.TSPreferenceData;

/**
 * Typed accessors for the editing tool options. Each one reads and writes the option named in
 * EditingToolPreferenceKeys, all under the 'editingTool:' namespace.
 */
public class TSEditingToolPreferenceTailor extends TSToolPreferenceTailor
{

    public TSEditingToolPreferenceTailor( TSPreferenceData data )
    {
        super( data );
    }


    /**
     * @see com.ralrotro.util.preference.TSPreferenceTailor#getDescriptionFilePath()
     */
    @Override
    protected String getDescriptionFilePath( )
    {
        // Fixed resource path of the option descriptions; moving or renaming that file requires
        // changing this string.
        return "/com/ralrotro/interactive/swing/editing/tool/preferences.xml";
    }


    /*
     * The option names start with the namespace of this tailor, ie. 
     * 'editingTool'.
     */
    
    /**
     * Set true if we want to draw invisible objects on dragging, false if we
     * don't want.
     * 
     * @param doDraw true if we want to draw invisible objects on dragging,
     * false if we don't want.
     */
    public void setDrawInvisibleObjectsOnDragging(boolean doDraw)
    {
        getPreferenceData().setOption( null, EditingToolPreferenceKeys.drawInvisibleObjectsOnDragging, doDraw );
    }
    
    /**
     * get true if we want to draw invisible objects on dragging, false if we
     * don't want.
     * 
     * @return true if we want to draw invisible objects on dragging, false if 
     * we don't want.
     */
    public boolean isDrawInvisibleObjectsOnDragging()
    {
        // The getters cast the preference helper to PreferenceOptionHelper, so a tailor whose
        // helper is of some other type fails here with a ClassCastException.
        return ((PreferenceOptionHelper)getPreferenceHelper()).getBoolean( getPreferenceData(), null, 
                EditingToolPreferenceKeys.drawInvisibleObjectsOnDragging );
    }
    
    /**
     * Set new reconnect edge sensitivity.
     * 
     * @param sensitivity new reconnect edge sensitivity.
     */
    public void setReconnectEdgeSensitivity(double sensitivity)
    {
        // The value is stored as given; no range is checked here.
        getPreferenceData().setOption( null, EditingToolPreferenceKeys.reconnectEdgeSensitivity, sensitivity );
    }
    
    /**
     * Get current reconnect edge sensitivity.
     * @see #setReconnectEdgeSensitivity(double)
     * 
     * @return current reconnect edge sensitivity.
     */
    public double getReconnectEdgeSensitivity()
    {
        return ((PreferenceOptionHelper)getPreferenceHelper()).getDouble( getPreferenceData(), null,
                EditingToolPreferenceKeys.reconnectEdgeSensitivity );
    }
    
    /**
     * Set true will enable inversion by a resize graph object tool, false will
     * disable inversion by a resize graph object tool.
     * 
     * @param allowInversion true if we want to allow inversion, false if we
     * don't want to allow inversion.
     */
    public void setResizeInversionAllowed(boolean allowInversion)
    {
        getPreferenceData().setOption( null, EditingToolPreferenceKeys.resizeInversionAllowed, allowInversion );
    }
    
    /**
     * Get true if an inversion is allowed by a resize graph object tool, false
     * otherwise.
     *     
     * @return true if inversion is allowed by a resize graph object tool, false
     * otherwise.
     */
    public boolean isResizeInversionAllowed()
    {
        return ((PreferenceOptionHelper)getPreferenceHelper()).getBoolean( getPreferenceData(), null,
                EditingToolPreferenceKeys.resizeInversionAllowed );
    }
}
