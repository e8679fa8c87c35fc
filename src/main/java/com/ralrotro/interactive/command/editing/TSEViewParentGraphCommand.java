package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.interactive.command.TSCommand;

/**
 * An undoable command that allows the user to view the parent graph from the current child graph on the TSCanvas
 * object. This is the DrillUp command.
 */
public class TSEViewParentGraphCommand extends TSCommand {
    /**
     * The graph the command leaves; the constructor checks that it is a child graph owned by the
     * canvas's graph manager.
     */
    TSEGraph childGraph;

    /**
     * The graph the command opens, fixed at construction.
     */
    TSEGraph parentGraph;

    // need this to set the display graph to the parent
    TSViewportCanvas canvas;

    TSRect oldOriginalVisibleBounds;

    /**
     * Create a ViewParentGraph command that will allow the user to go from a child graph (TSGraph) to the parent graph
     * (also a TSGraph). The underlying assumption is that the <bold>graph</bold> is the main display graph of the
     * <bold>canvas</bold>.
     * 
     * @param canvas
     *            the TSCanvas object that has <bold>graph</bold> as its main display graph. Must not be null.
     * @param childGraph
     *            the TSGraph that is a child graph .... that is the child graph where <CODE>isChildGraph()
     *            tsGraph</CODE> returns true.
     * @exception IllegalArgumentException
     *                if the canvas or TSGraph is null, or if tsGraph is not a child graph. The exception is also thrown
     *                if the ownerCanvas does not contain the tsGraph.
     */
    public TSEViewParentGraphCommand(TSViewportCanvas canvas,
            TSEGraph childGraph) {
        super();

        // The child graph's owner must be the canvas's graph manager, or the display graph could
        // not be switched to it.
        if ((canvas == null) || (childGraph == null) || !childGraph.isChildGraph() ||
                (childGraph.getOwner() != canvas.getGraphManager())) {
            throw new java.lang.IllegalArgumentException();
        }

        this.childGraph = childGraph;

        // parent graph is the intergraph edge if one exists otherwise it's the
        // owning graph of the nested graph
        if (((TSEGraph) childGraph.getParent().getOwner()).isIntergraph()) {
            parentGraph = (TSEGraph) ((TSEEdge) this.childGraph.getParent()).getTransformGraph();
        } else {
            parentGraph = (TSEGraph) childGraph.getParent().getOwner();
        }

        this.canvas = canvas;
        oldOriginalVisibleBounds = null;
    }

    @Override
    protected void doAction() throws Throwable {
        TSEGraph childGraph;
        TSEditingCommandPreferenceTailor tailor = new TSEditingCommandPreferenceTailor(canvas.getPreferenceData());
        // Read before the display graph changes and written back at the end, so the preference
        // ends with the value it had before the switch.
        boolean compressMetaEdges = tailor.isCompressMetaEdges();

        // The graph currently shown is read from the canvas, not from the field, and is the one
        // whose view is recorded.
        childGraph = (TSEGraph) canvas.getGraphManager().getMainDisplayGraph();

        // record previous bounds
        if (childGraph.getOriginalVisibleBounds() != null) {
            oldOriginalVisibleBounds = new TSRect(childGraph.getOriginalVisibleBounds());
        }

        childGraph.setOriginalVisibleBounds(canvas.getTransform().getWorldBounds());

        canvas.getGraphManager().setMainDisplayGraph(parentGraph);

        // reset the bounds
        if (getParentGraph().getOriginalVisibleBounds() != null) {
            canvas.fitRectInCanvas(getParentGraph().getOriginalVisibleBounds(), false);
        } else {
            // A parent with no stored bounds is fitted whole into the canvas.
            canvas.fitInCanvas(false);
        }

        tailor.setCompressMetaEdges(compressMetaEdges);
    }

    @Override
    protected void undoAction() throws Throwable {
        TSEditingCommandPreferenceTailor tailor = new TSEditingCommandPreferenceTailor(canvas.getPreferenceData());
        boolean compressMetaEdges = tailor.isCompressMetaEdges();

        // The graph currently shown is read from the canvas, not from the parentGraph field.
        TSEGraph parentGraph = (TSEGraph) canvas.getGraphManager().getMainDisplayGraph();

        // set current visible bounds
        parentGraph.setOriginalVisibleBounds(canvas.getTransform().getWorldBounds());

        canvas.getGraphManager().setMainDisplayGraph(childGraph);

        // reset the bounds
        if (getChildGraph().getOriginalVisibleBounds() != null) {
            // If the child has no stored bounds, the view is left as it is.
            canvas.fitRectInCanvas(getChildGraph().getOriginalVisibleBounds(), false);
        }

        // restore the recorded visible bounds
        childGraph.setOriginalVisibleBounds(oldOriginalVisibleBounds);

        tailor.setCompressMetaEdges(compressMetaEdges);
    }

    /**
     * Get the current Child graph.
     * 
     * @return the current Child graph.
     */
    public TSEGraph getChildGraph() {
        return childGraph;
    }

    /**
     * Returns the parent graph associated with this viewParentGraph action.
     * 
     * @return the parent graph where the doIt method puts the user.
     */
    public TSEGraph getParentGraph() {
        return parentGraph;
    }

    /**
     * Get the current TSEGraphWindow for this command.
     * 
     * @return the current TSEGraphWindow for this command.
     * @deprecated renamed to getCanvas();
     */
    public TSViewportCanvas getGraphWindow() {
        return getCanvas();
    }

    /**
     * Get the current TSCanvas for this command.
     * 
     * @return the current TSCanvas for this command.
     */
    public TSViewportCanvas getCanvas() {
        return canvas;
    }

}
