package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.graph.event.TSGraphChangeEvent;
import com.ralrotro.graph.event.TSGraphChangeEventData;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.util.FeatureGate;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This command handles insertion of an edge into a graph. The edge to be
 * inserted into the graph needs to refer a non null source and target node.
 * This command does not perform edge routing. This command stores the margins
 * of the nested graphs before the insertion and restores them on undo.
 */
public class TSEInsertEdgeCommand extends TSCommand {
    /**
     * This represents the graph where the edge is to be inserted.
     */
    TSEGraph graph;
    /**
     * The edge which is to be inserted into the graph.
     */
    TSEEdge edge;
    /**
     * Lists of the nested graphs and of their old margins (margins before edge
     * insertion), in the same order.
     */
    List graphs, margins;

    /**
     * This flag will be set to <code>true</code> if the meta edges should be
     * updated. This flag is set to <code>true</code> by default.
     */
    boolean updateMetaEdges;

    /**
     * This list will contain the output meta edges that were removed with last
     * updating of the meta edges.
     */
    List removedMetaEdges;

    /**
     * This list will contain the output meta edges that were inserted with last
     * updating of the meta edges.
     */
    List insertedMetaEdges;

    /**
     * The graph manager that owns the graphs.
     */
    TSEGraphManager graphManager;

    /**
     * Constructs this command by taking as parameter the edge to be inserted
     * into the graph. The graph of this command will be the intergraph of the
     * graph manager if the source and target nodes belong to two different
     * graphs. Otherwise it will be the owner graph of the edge. The core
     * function of the graph edge insertion will be invoked during execution
     * of this command.
     * 
     * @param e
     *            The edge to be inserted into the graph.
     */
    public TSEInsertEdgeCommand(TSEEdge e) {
        // The graph is not fixed here; init() derives it from the edge's end nodes.
        edge = e;

        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;

        // Constructing this command is gated on the editing feature.
        FeatureGate.require(FeatureGate.editingFeature);
    }

    /**
     * Initializes the graph owning manager and decides if the edge will be
     * inserted into a graph or intergraph.
     */
    protected void init() {
        graphManager = (TSEGraphManager) edge
                .getOwnerGraphManager();

        // An edge whose ends lie in two different graphs goes into the graph manager's intergraph.
        // Otherwise it goes into the edge's own owner graph.
        if (edge.getSourceNode().getOwnerGraph() ==

                edge.getTargetNode().getOwnerGraph()) {
            graph = (TSEGraph) edge.getOwnerGraph();
        } else {
            graph = (TSEGraph) graphManager.intergraph();
        }
    }

    /**
     * Inserts the edge into the graph.
     * 
     * @see com.ralrotro.graph.TSEdge#getSourceNode()
     * @see com.ralrotro.graph.TSEdge#getTargetNode()
     */
    protected void doAction() throws Throwable {
        // Listeners may veto the insertion. If they do, nothing is inserted and the command stays
        // out of the undo history.
        if (graph.fireEvent(new TSGraphChangeEvent(
                4L,
                new TSGraphChangeEventData(edge, null, graph))
                , true)) {

            // first inserts the edge into the graph
            insertEdge();

            // selects the inserted edge
            getEdge().setSelected(true);

            // updates the output meta edges, if necessary and
            // sets the UI
            if (updateMetaEdges) {
                // Fresh lists on every run. Undo and redo replay exactly these lists.
                insertedMetaEdges = new Vector();
                removedMetaEdges = new Vector();
                graphManager.checkMetaEdges(insertedMetaEdges,
                        removedMetaEdges);

                graphManager.updateMetaEdges(insertedMetaEdges,
                        removedMetaEdges, insertedMetaEdges);

                TSENestingManager nestingManager = (TSENestingManager) graphManager
                        .getNestingManager();
                Iterator it = insertedMetaEdges.iterator();

                while (it.hasNext()) {
                    TSEEdge edge = (TSEEdge) it.next();

                    // Each new meta edge gets its own clone of the current meta edge UI.
                    edge.setUI((TSEEdgeUI) nestingManager.
                            getCurrentMetaEdgeUI().clone());
                }
            }
        } else {
            setAddToUndoHistory(false);
        }
    }

    /**
     * This method performs the actual edge insertion. It is shared by the
     * execution and the redo of this command.
     */
    private void insertEdge() {
        // stores old margins of graphs (for undo and redo)
        storeOldMargins();
        // Margins are stored before the insert, so they reflect the state before the edge existed.
        graphManager.insert(edge, edge.getSourceNode(),
                edge.getTargetNode());
    }

    /**
     * Removes the previously inserted edge.
     */
    protected void undoAction() throws Throwable {
        // Undo reverses doAction: meta edges are restored first, then the edge is removed, then
        // the margins are restored.
        if (updateMetaEdges) {
            // update the meta edges.
            Iterator it = insertedMetaEdges.iterator();

            while (it.hasNext()) {
                graphManager.remove((TSEEdge) it.next());
            }

            it = removedMetaEdges.iterator();

            while (it.hasNext()) {
                graphManager.insert((TSEEdge) it.next());
            }
        }

        graph.remove(edge);

        // restores old graph margins
        restoreMargins();
    }

    /**
     * Reinserts a previously removed edge.
     */
    protected void redoAction() throws Throwable {
        // Redo calls insertEdge() again, which stores the margins anew. A later undo restores the
        // margins from just before the redo.
        insertEdge();

        if (updateMetaEdges) {
            // update the meta edges.
            Iterator it = insertedMetaEdges.iterator();

            while (it.hasNext()) {
                graphManager.insert((TSEEdge) it.next());
            }

            it = removedMetaEdges.iterator();

            while (it.hasNext()) {
                graphManager.remove((TSEEdge) it.next());
            }
        }
    }

    /**
     * Returns a list of model objects affected by the graph edge insertion.
     * 
     * @return List A list of model objects affected by the graph edge
     *         insertion.
     */
    public List getAffectedObjects() {
        List vector = new Vector();
        if (edge != null) {
            vector.add(edge);
        }
        return vector;
    }

    /**
     * Disposes the edge if it is no longer owned.
     */
    protected void undoCleanup() {
        // The edge is disposed only when no graph owns it, which is the case after an undo that
        // was not redone.
        if (!edge.isOwned()) {
            edge.dispose();
        }
    }

    /**
     * Returns the graph where the edge has been inserted.
     * 
     * @return The graph where the edge has been inserted.
     */
    public TSEGraph getGraph() {
        return graph;
    }

    /**
     * Returns the inserted edge of this command.
     * 
     * @return The inserted edge of this command.
     */
    public TSEEdge getEdge() {
        return edge;
    }

    /**
     * Fills the lists of the nested graphs of the main display graph and of
     * their current margins, so that the margins can be restored on undo.
     */
    private void storeOldMargins() {
        // Before init() graphManager is null. Nothing is stored then, and restoreMargins() does
        // nothing while graphs is null.
        if (graphManager != null) {
            graphs = new Vector();
            margins = new Vector();

            TSNestingManager.buildAllNestedGraphList(
                    graphManager.getMainDisplayGraph(),
                    graphs, false);

            if (graphs != null) {
                Iterator itG = graphs.iterator();

                while (itG.hasNext()) {
                    // Layout of each entry: [0] left, [1] right, [2] bottom, [3] top. margins
                    // stays in the same order as graphs.
                    double[] data = new double[4];

                    TSGraphTailor tailor =
                            ((TSEGraph) itG.next()).getTailor();

                    data[0] = tailor.getLeftMargin();
                    data[1] = tailor.getRightMargin();
                    data[2] = tailor.getBottomMargin();
                    data[3] = tailor.getTopMargin();

                    margins.add(data);
                }
            }
        }
    }

    /**
     * Restores the old margins for each nested graph, keeping the current
     * original margins.
     */
    private void restoreMargins() {
        if (graphs != null) {
            Iterator ie = graphs.iterator();
            // graphs and margins are walked in lockstep; each entry was stored for the graph at
            // the same position.
            Iterator im = margins.iterator();

            while (ie.hasNext()) {
                TSDGraph myGraph = (TSEGraph) ie.next();

                TSGraphTailor tailor = myGraph.getTailor();
                double[] data = (double[]) im.next();

                // The original margins are read first and written back afterwards. Setting the
                // current margins then leaves the originals unchanged.
                double ol = tailor.getOriginalLeftMargin();
                double orv = tailor.getOriginalRightMargin();
                double ob = tailor.getOriginalBottomMargin();
                double ot = tailor.getOriginalTopMargin();

                tailor.setLeftMargin(data[0]);
                tailor.setRightMargin(data[1]);
                tailor.setBottomMargin(data[2]);
                tailor.setTopMargin(data[3]);

                tailor.setOriginalLeftMargin(ol);
                tailor.setOriginalRightMargin(orv);
                tailor.setOriginalBottomMargin(ob);
                tailor.setOriginalTopMargin(ot);

                // Bounds are recomputed so the graph reflects the restored margins.
                myGraph.updateBounds();
            }
        }
    }

    /**
     * Sets whether this command updates the meta edges.
     * 
     * @param updateMetaEdges
     *            If <code>true</code> then the meta edges are to be computed
     *            again.
     */
    public void setUpdateMetaEdges(boolean updateMetaEdges) {
        this.updateMetaEdges = updateMetaEdges;
    }
}
