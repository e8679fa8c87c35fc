package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.client.TSServiceProxy;

/**
 * This is a layout command that performs global layout with incremental
 * layout temporarily disabled.
 * 
 *
 * @see com.ralrotro.interactive.command.editing.TSELayoutCommand
 */
public class TSEGlobalLayoutCommand extends TSELayoutCommand {

    /**
     * Creates a command with the viewport canvas, service proxy and input data.
     *
     * @param canvas viewport canvas
     * @param proxy service proxy
     * @param inputData service input data
     */
    public TSEGlobalLayoutCommand(TSViewportCanvas canvas, TSServiceProxy proxy,
            TSServiceInputData inputData) {
        super(canvas, proxy, inputData);
    }

    /**
     * Creates a command with the viewport canvas, service proxy, input data
     * and flags.
     *
     * @param canvas viewport canvas
     * @param proxy service proxy
     * @param inputData service input data
     * @param flags flags passed to the layout command
     */
    public TSEGlobalLayoutCommand(TSViewportCanvas canvas,
            TSServiceProxy proxy,
            TSServiceInputData inputData,
            int flags) {
        super(canvas, proxy, inputData, flags);
    }

    /**
     * Overriding protected method doAction from the base class.
     * This it will call the layout service to perform global layout.
     * Disable incremental layout option temporarily.
     */
    protected void doAction() throws Throwable {
        // the previous incremental layout setting of the input data.
        boolean isIncremental = false;
        // The previous incremental setting is saved. An absent or non-Boolean value is treated as
        // false.
        Object obj = inputData.getValue(graphManager,
                "layout:all:graphManager:incrementalLayout");
        if (obj instanceof Boolean) {
            isIncremental = ((Boolean) obj).booleanValue();
        }
        // Incremental layout is forced off so the inherited layout runs as a global layout.
        inputData.setOption(graphManager,
                    "layout:all:graphManager:incrementalLayout",
                    false);
        try {
            super.doAction();
        } finally {
            // The saved value is written back so later layouts behave as before, even when the
            // layout fails. A previously absent setting is left as an explicit false.
            inputData.setOption(graphManager,
                    "layout:all:graphManager:incrementalLayout",
                    isIncremental);
        }
    }
}
