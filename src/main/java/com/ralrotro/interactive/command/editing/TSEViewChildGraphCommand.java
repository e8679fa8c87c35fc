package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.interactive.command.TSCommand;

/**
 * An undoable command that allows the user to view the child graph of a TSEGraph object from the TSCanvas object. This
 * is the DrillDown command.
 */
public class TSEViewChildGraphCommand extends TSCommand {
    /**
     * The object whose child graph is opened; the constructor checks that it has one.
     */
    TSGraphMember graphMember;

    // need this to set the display graph to the parent
    TSViewportCanvas canvas;

    // parent graph.
    TSEGraph oldRoot;

    TSRect oldOriginalVisibleBounds;

    /**
     * Create a view child graph command for the graph member. The TSEGraphWindow is needed so that we can issue a main
     * display graph change.
     * 
     * @param canvas
     *            the canvas window from which the command is issued. Must not be null.
     * @param graphMember
     *            the graph object to get the child graph from. Must not be null and must have a child graph.
     * @exception IllegalArgumentException
     *                if the canvas or the graph member is null, or if the graph member does not have a child graph.
     */
    public TSEViewChildGraphCommand(TSViewportCanvas canvas,
            TSGraphMember graphMember) {
        super();

        // Besides null checks, the member's owner's owner must be the canvas's graph manager, so
        // the child graph belongs to the graph this canvas shows.
        if ((canvas == null) || (graphMember == null) ||
                !graphMember.hasChildGraph() ||
                (graphMember.getOwner().getOwner() !=
                canvas.getGraphManager())) {
            throw new java.lang.IllegalArgumentException();
        }

        this.graphMember = graphMember;
        this.canvas = canvas;
        // Taken at construction, not at doAction. Undo returns to the graph that was shown when
        // the command was created.
        oldRoot = (TSEGraph) canvas.getGraphManager().getMainDisplayGraph();
        oldOriginalVisibleBounds = null;
    }

    @Override
    protected void doAction() throws Throwable {
        TSEGraph parentGraph = (TSEGraph) canvas.getGraphManager().getMainDisplayGraph();

        // record previous bounds
        if (parentGraph.getOriginalVisibleBounds() != null) {
            // The parent's earlier bounds are kept as a copy so undo can restore them, even if
            // they were null.
            oldOriginalVisibleBounds = new TSRect(parentGraph.getOriginalVisibleBounds());
        }

        // Stores the current view on the parent so that returning to it shows the same area.
        parentGraph.setOriginalVisibleBounds(canvas.getTransform().getWorldBounds());

        TSEGraph childGraph = (TSEGraph) graphMember.getChildGraph();
        canvas.getGraphManager().setMainDisplayGraph(childGraph);

        // reset the bounds
        if (childGraph.getOriginalVisibleBounds() != null) {
            // A child graph with no stored bounds is fitted whole into the canvas.
            canvas.fitRectInCanvas(childGraph.getOriginalVisibleBounds(), false);
        } else {
            canvas.fitInCanvas(false);
        }
    }

    @Override
    protected void undoAction() throws Throwable {
        // Before leaving, the child records its current view so a later drill-down can restore it.
        TSEGraph childGraph = (TSEGraph) canvas.getGraphManager().getMainDisplayGraph();

        // set current visible bounds
        childGraph.setOriginalVisibleBounds(canvas.getTransform().getWorldBounds());

        canvas.getGraphManager().setMainDisplayGraph(oldRoot);

        // reset the bounds
        if (oldRoot.getOriginalVisibleBounds() != null) {
            // Refits to the view the parent had when doAction left it. The stored bounds are then
            // reset to their value before doAction.
            canvas.fitRectInCanvas(oldRoot.getOriginalVisibleBounds(), false);
        }

        // restore the original visible bounds
        oldRoot.setOriginalVisibleBounds(oldOriginalVisibleBounds);
    }

    /**
     * Returns the graph member used to generate the child graph upon which this showChildGraph command works.
     * 
     * @return the graph member upon which the show child graph command transformed.
     */
    public TSGraphMember getGraphMember() {
        return graphMember;
    }

    /**
     * Get the current TSEGraphWindow for this command.
     * 
     * @return the current TSEGraphWindow for this command.
     * @deprecated renamed to getCanvas
     */
    public TSViewportCanvas getGraphWindow() {
        return getCanvas();
    }

    /**
     * Get the current TSEGraphWindow for this command.
     * 
     * @return the current TSEGraphWindow for this command.
     */
    public TSViewportCanvas getCanvas() {
        return canvas;
    }
}
