package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.interactive.swing.tool.ToolHelperBase;
import com.ralrotro.interactive.tool.TSTool;
import com.ralrotro.interactive.tool.TSToolManager;
import com.ralrotro.util.FeatureGate;

/**
 * Static helpers that bind each editing tool to a fixed name in a TSToolManager. The same name
 * strings appear in registerAll, unregisterAll and each register/get pair, so renaming a tool
 * means changing every one of them.
 */
public class TSEditingToolHelper extends ToolHelperBase
{    
    
    /*****************************************************************
     * Static methods for all tools
     */

    /**
     * Register all the editing tools with given tool manager.
     * @param toolManager the tool manager
     */
    public static void registerAll(
        TSToolManager toolManager )
    {        
        // Each tool is registered only when FeatureGate.check returns 0 for its flag. Any other
        // result leaves that name unregistered, and the matching getter then returns null unless
        // the tool was registered some other way.
        if( FeatureGate.check( FeatureGate.CREATE_TOOLS_FLAG ) == 0 )
        {
            toolManager.register( "CREATE_EDGE_TOOL", new TSECreateEdgeTool() );
        }
        // The three create tools all depend on CREATE_TOOLS_FLAG, but the flag is checked again
        // for each one.
        if( FeatureGate.check( FeatureGate.CREATE_TOOLS_FLAG ) == 0 )
        {
            toolManager.register( "CREATE_NODE_TOOL", new TSECreateNodeTool() );
        }
        if( FeatureGate.check( FeatureGate.CREATE_TOOLS_FLAG ) == 0 )
        {
            toolManager.register( "CREATE_PNODE_TOOL", new TSECreatePNodeTool() );
        }
        // Every other tool has a flag of its own, so each can be enabled independently.
        if( FeatureGate.check( FeatureGate.EDIT_TEXT_FLAG ) == 0 )
        {
            toolManager.register( "EDIT_TEXT_TOOL", new TSEEditTextTool() );
        }
        if( FeatureGate.check( FeatureGate.MOVE_SELECTED_FLAG ) == 0 )
        {
            toolManager.register( "MOVE_SELECTED_TOOL", new TSEMoveSelectedTool() );
        }
        if( FeatureGate.check( FeatureGate.TRANSFER_SELECTED_FLAG ) == 0 )
        {
            toolManager.register( "TRANSFER_SELECTED_TOOL", new TSETransferSelectedTool() );
        }
        if( FeatureGate.check( FeatureGate.PASTE_FLAG ) == 0 )
        {
            toolManager.register( "PASTE_TOOL", new TSEPasteTool() );
        }
        if( FeatureGate.check( FeatureGate.RECONNECT_EDGE_FLAG ) == 0 )
        {
            toolManager.register( "RECONNECT_EDGE_TOOL", new TSEReconnectEdgeTool() );
        }
        if( FeatureGate.check( FeatureGate.RESIZE_GRAPH_OBJECT_FLAG ) == 0 )
        {
            toolManager.register( "RESIZE_GRAPH_OBJECT_TOOL", new TSEResizeGraphObjectTool() );
        }
    }
    
    /**
     * Unregister all the editing tools from given tool manager.
     * @param toolManager the tool manager
     */
    public static void unregisterAll(
        TSToolManager toolManager )
    {
        // Unregisters all nine names, including any that registerAll skipped because of the
        // feature gate. What happens for a name with nothing registered is decided by the tool
        // manager.
        toolManager.unregister( 
            "CREATE_EDGE_TOOL" );
        toolManager.unregister( 
            "CREATE_NODE_TOOL" );
        toolManager.unregister( 
            "CREATE_PNODE_TOOL" );        
        toolManager.unregister( 
            "EDIT_TEXT_TOOL" );
        toolManager.unregister( 
            "MOVE_SELECTED_TOOL" );
        toolManager.unregister( 
            "TRANSFER_SELECTED_TOOL" );
        toolManager.unregister( 
            "PASTE_TOOL" );
        toolManager.unregister( 
            "RECONNECT_EDGE_TOOL" );
        toolManager.unregister( 
            "RESIZE_GRAPH_OBJECT_TOOL" );
    }
    
    
    /*****************************************************************
     * Methods for individual tools 
     */
    
    /*-----------------------------------------------
     * The TSECreateEdgeTool implementation.
     */
    
    /**
     * Register the given create edge tool with the tool manager.
     */
    public static void registerCreateEdgeTool(
        TSToolManager toolManager,
        TSECreateEdgeTool tool )
    {
        // Uses the same name as registerAll. Whether a tool already registered under
        // CREATE_EDGE_TOOL is replaced is up to TSToolManager.
        toolManager.register( 
            "CREATE_EDGE_TOOL", tool );
    }
    
    /**
     * Gets the create edge tool which is registered with the tool
     * manager, could return null if no such tool exists.
     */
    public static TSECreateEdgeTool getCreateEdgeTool(
        TSToolManager toolManager )
    {
        // The lookup is by name only; the type is checked afterwards.
        TSTool tool =
            toolManager.getTool( "CREATE_EDGE_TOOL" );
        
        // Null means nothing is registered under the name, and it is passed back to the caller
        // unchanged.
        if( tool != null )
        {
            if ( tool instanceof TSECreateEdgeTool )
            {
                return (TSECreateEdgeTool)tool;
            }
            else
            {
                // A tool of another type under this name is treated as a setup error rather than
                // returned as null, so callers can tell an absent tool from a wrong one.
                throw new IllegalStateException( 
                    "Tool registered as CREATE_EDGE_TOOL is not the expected type." );
            }
        }
        return null;
    }
    
    
    /*-----------------------------------------------
     * The TSECreateNodeTool implementation.
     */
    
    /**
     * Register the given create node tool with the tool manager.
     */
    public static void registerCreateNodeTool(
        TSToolManager toolManager,
        TSECreateNodeTool tool )
    {
        toolManager.register( 
            "CREATE_NODE_TOOL", tool );
    }
    
    /**
     * Gets the create node tool which is registered with the tool
     * manager, could return null if no such tool exists.
     */
    public static TSECreateNodeTool getCreateNodeTool(
        TSToolManager toolManager )
    {
        // Same rule as getCreateEdgeTool: null when absent, IllegalStateException when a tool of
        // another type is registered.
        TSTool tool =
            toolManager.getTool( "CREATE_NODE_TOOL" );
        
        if( tool != null )
        {
            if ( tool instanceof TSECreateNodeTool )
            {
                return (TSECreateNodeTool)tool;
            }
            else
            {
                throw new IllegalStateException( 
                    "Tool registered as CREATE_NODE_TOOL is not the expected type." );
            }
        }
        return null;
    }
    
    
    /*-----------------------------------------------
     * The TSECreatePNodeTool implementation.
     */
    
    /**
     * Register the given create Packed Node tool with the 
     * tool manager.
     */
    public static void registerCreatePNodeTool(
        TSToolManager toolManager,
        TSECreatePNodeTool tool )
    {
        toolManager.register( 
            "CREATE_PNODE_TOOL", tool );
    }
    
    /**
     * Gets the create Packed Node tool which is registered with the 
     * tool manager, could return null if no such tool exists.
     */
    public static TSECreatePNodeTool getCreatePNodeTool(
        TSToolManager toolManager )
    {
        // Same rule as getCreateEdgeTool: null when absent, IllegalStateException when a tool of
        // another type is registered.
        TSTool tool =
            toolManager.getTool( "CREATE_PNODE_TOOL" );
        
        if( tool != null )
        {
            if ( tool instanceof TSECreatePNodeTool )
            {
                return (TSECreatePNodeTool)tool;
            }
            else
            {
                throw new IllegalStateException( 
                    "Tool registered as CREATE_PNODE_TOOL is not the expected type." );
            }
        }
        return null;
    }
    
    
    /*-----------------------------------------------
     * The TSEEditTextTool implementation.
     */
    
    /**
     * Register the given edit text tool with the tool manager.
     */
    public static void registerEditTextTool(
        TSToolManager toolManager,
        TSEEditTextTool tool )
    {
        toolManager.register( 
            "EDIT_TEXT_TOOL", tool );
    }
    
    /**
     * Gets the edit text tool which is registered with the tool
     * manager, could return null if no such tool exists.
     */
    public static TSEEditTextTool getEditTextTool(
        TSToolManager toolManager )
    {
        // Same rule as getCreateEdgeTool: null when absent, IllegalStateException when a tool of
        // another type is registered.
        TSTool tool =
            toolManager.getTool( "EDIT_TEXT_TOOL" );
        
        if( tool != null )
        {
            if ( tool instanceof TSEEditTextTool )
            {
                return (TSEEditTextTool)tool;
            }
            else
            {
                throw new IllegalStateException( 
                    "Tool registered as EDIT_TEXT_TOOL is not the expected type." );
            }
        }
        return null;
    }
    
    
    /*-----------------------------------------------
     * The TSEMoveSelectedTool implementation.
     */
    
    /**
     * Register the given move selected tool with the tool manager.
     */
    public static void registerMoveSelectedTool(
        TSToolManager toolManager,
        TSEMoveSelectedTool tool )
    {
        toolManager.register( 
            "MOVE_SELECTED_TOOL", tool );
    }
    
    /**
     * Gets the move selected tool which is registered with the tool
     * manager, could return null if no such tool exists.
     */
    public static TSEMoveSelectedTool getMoveSelectedTool(
        TSToolManager toolManager )
    {
        // Same rule as getCreateEdgeTool: null when absent, IllegalStateException when a tool of
        // another type is registered.
        TSTool tool =
            toolManager.getTool( "MOVE_SELECTED_TOOL" );
        
        if( tool != null )
        {
            if ( tool instanceof TSEMoveSelectedTool )
            {
                return (TSEMoveSelectedTool)tool;
            }
            else
            {
                throw new IllegalStateException( 
                    "Tool registered as MOVE_SELECTED_TOOL is not the expected type." );
            }
        }
        return null;
    }
    
    
    /*-----------------------------------------------
     * The TSEPasteTool implementation.
     */
    
    /**
     * Register the given paste tool with the tool manager.
     */
    public static void registerPasteTool(
        TSToolManager toolManager,
        TSEPasteTool tool )
    {
        toolManager.register( 
            "PASTE_TOOL", tool );
    }
    
    /**
     * Gets the paste tool which is registered with the tool
     * manager, could return null if no such tool exists.
     */
    public static TSEPasteTool getPasteTool(
        TSToolManager toolManager )
    {
        // Same rule as getCreateEdgeTool: null when absent, IllegalStateException when a tool of
        // another type is registered.
        TSTool tool =
            toolManager.getTool( "PASTE_TOOL" );
        
        if( tool != null )
        {
            if ( tool instanceof TSEPasteTool )
            {
                return (TSEPasteTool)tool;
            }
            else
            {
                throw new IllegalStateException( 
                    "Tool registered as PASTE_TOOL is not the expected type." );
            }
        }
        return null;
    }
    
    /*-----------------------------------------------
     * The TSEReconnectEdgeTool implementation.
     */
    
    /**
     * Register the given reconnect edge tool with the tool manager.
     */
    public static void registerReconnectEdgeTool(
        TSToolManager toolManager,
        TSEReconnectEdgeTool tool )
    {
        toolManager.register( 
            "RECONNECT_EDGE_TOOL", tool );
    }
    
    /**
     * Gets the reconnect edge tool which is registered with the tool
     * manager, could return null if no such tool exists.
     */
    public static TSEReconnectEdgeTool getReconnectEdgeTool(
        TSToolManager toolManager )
    {
        // Same rule as getCreateEdgeTool: null when absent, IllegalStateException when a tool of
        // another type is registered.
        TSTool tool =
            toolManager.getTool( "RECONNECT_EDGE_TOOL" );
        
        if( tool != null )
        {
            if ( tool instanceof TSEReconnectEdgeTool )
            {
                return (TSEReconnectEdgeTool)tool;
            }
            else
            {
                throw new IllegalStateException( 
                    "Tool registered as RECONNECT_EDGE_TOOL is not the expected type." );
            }
        }
        return null;
    }    
            
    
    /*-----------------------------------------------
     * The TSEResizeGraphObjectTool implementation.
     */
    
    /**
     * Register the given resize graph object tool with the tool manager.
     */
    public static void registerResizeGraphObjectTool(
        TSToolManager toolManager,
        TSEResizeGraphObjectTool tool )
    {
        toolManager.register( 
            "RESIZE_GRAPH_OBJECT_TOOL", tool );
    }
    
    /**
     * Gets the resize graph object tool which is registered with the tool
     * manager, could return null if no such tool exists.
     */
    public static TSEResizeGraphObjectTool getResizeGraphObjectTool(
        TSToolManager toolManager )
    {
        // Same rule as getCreateEdgeTool: null when absent, IllegalStateException when a tool of
        // another type is registered.
        TSTool tool =
            toolManager.getTool( "RESIZE_GRAPH_OBJECT_TOOL" );
        
        if( tool != null )
        {
            if ( tool instanceof TSEResizeGraphObjectTool )
            {
                return (TSEResizeGraphObjectTool)tool;
            }
            else
            {
                throw new IllegalStateException( 
                    "Tool registered as RESIZE_GRAPH_OBJECT_TOOL is not the expected type." );
            }
        }
        return null;
    }
    
    
    /*-----------------------------------------------
     * The TSETransferSelectedTool implementation.
     */
    
    /**
     * Register the given tool as the transfer selected tool with the
     * tool manager.
     */
    public static void registerTransferSelectedTool(
        TSToolManager toolManager,
        TSETransferSelectedTool tool )
    {
        toolManager.register( 
            "TRANSFER_SELECTED_TOOL", tool );
    }
    
    /**
     * Gets the transfer selected tool which is registered with the tool
     * manager, could return null if no such tool exists.
     */
    public static TSETransferSelectedTool getTransferSelectedTool(
        TSToolManager toolManager )
    {
        TSTool tool =
            toolManager.getTool( "TRANSFER_SELECTED_TOOL" );
        
        if( tool != null )
        {
            // Only a TSETransferSelectedTool passes this check. Any other tool registered as
            // TRANSFER_SELECTED_TOOL raises IllegalStateException.
            if ( tool instanceof TSETransferSelectedTool )
            {
                return (TSETransferSelectedTool)tool;
            }
            else
            {
                throw new IllegalStateException( 
                    "Tool registered as TRANSFER_SELECTED_TOOL is not the expected type." );
            }
        }
        return null;
    }
}
