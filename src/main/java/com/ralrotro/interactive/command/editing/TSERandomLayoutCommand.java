package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.TSServiceOutputData;
import com.ralrotro.service.layout.client.TSApplyLayoutResults;
import com.ralrotro.service.layout.client.TSRandomLayout;

/**
 * Command for invoking the TSRandomLayout engine. See: {@link TSRandomLayout TSRandomLayout}.
 * 
 * @see com.ralrotro.interactive.command.TSCommand
 * @see com.ralrotro.service.layout.client.TSRandomLayout
 * 
 */
public class TSERandomLayoutCommand extends TSCommand {
    
    /**
     * The graphManager containing the graph to be laid out.
     */
    TSEGraphManager graphManager;
    
    /**
     * The current viewport bounds 
     */
    TSConstRect viewBounds;
    
    /**
     * The canvas having the graph to be laid out.
     */
    TSViewportCanvas canvas;
    
    /** 
     * The input data for this layout command.
     */
    TSServiceInputData inputData;
    
    /** 
     * The output data after layout is done.
     */
    TSServiceOutputData outputDataAfterLayout;
    
    /** 
     * The output data before layout is done.
     */
    TSServiceOutputData outputDataBeforeLayout;
    
    /**
     * Creates a TSERandomLayoutCommand command object which has the canvas.
     * @param canvas
     */
    public TSERandomLayoutCommand(TSViewportCanvas canvas){
        this.canvas=canvas;
        // The canvas must be non-null here, because it is dereferenced without a check.
        graphManager = canvas.getGraphManager();
        
    }

    /**
     * Applies the layout on the graph manager using {@link TSRandomLayout} and stores
     * the current viewport bounds.
     * 
     */
    protected void doAction() {
       
        
        // Create input data
        
        inputData = new TSServiceInputData();
        
        inputData.setOption(null, "all:all:none:operation", 1000);
        // The same input data is passed to apply in undo and redo.
        inputData.setOption(null, "all:all:none:graphManager", graphManager);
        
        TSApplyLayoutResults resultsApplier = new TSApplyLayoutResults();
        // Snapshot of the positions before the layout, applied by undo.
        outputDataBeforeLayout = resultsApplier.generateOutputData(graphManager, inputData);
        
        if (canvas != null){
            // The view before the layout, which undo returns to.
            viewBounds = new TSConstRect(canvas.getTransform().getWorldBounds());
        }
        
        (new TSRandomLayout()).layout(graphManager);

        // Snapshot of the positions after the layout, applied by redo without running the layout
        // again.
        outputDataAfterLayout = resultsApplier.generateOutputData(graphManager, inputData);
        
        postLayout();
        
    }
    
    /**
     * Fits the graph in the viewport.
     */
    protected void postLayout(){
        // Subclasses may override this to change what happens after the layout.
        canvas.fitInCanvas(true);         
    }
        
    
    /**
     * Applies the inverse of layout to the graph. This method uses the pre-layout values
     * to undo the layout.
     */
    protected void undoAction(){
        
        (new TSApplyLayoutResults()).apply(inputData, outputDataBeforeLayout);
        
        // Swaps views. The stored view is shown, and the current one is kept for redo. If undo
        // shows view A and saves view B, redo then shows B and saves A.
        TSConstRect rect = viewBounds;
        if (canvas != null){
            viewBounds = new TSConstRect(canvas.getTransform().getWorldBounds());
        }
        
        if (canvas != null)
            canvas.fitRectInCanvas(rect, false);
        
    }
    
    /**
     * Reapplies the stored layout results to the graph and restores
     * the stored viewport bounds.
     * 
     */
    protected void redoAction() throws Throwable {
        // The same swap as undo. The view saved by undo is shown, and the current view is kept for
        // the next undo.
        TSConstRect rect = viewBounds;
        if (canvas != null){
            viewBounds = new TSConstRect(canvas.getTransform().getWorldBounds());
        }
        
        (new TSApplyLayoutResults()).apply(inputData, outputDataAfterLayout);
        
        if (canvas != null)
            canvas.fitRectInCanvas(rect, false);
        
    }

}
