package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.drawing.complexity.TSFoldingManager;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.complexity.event.TSComplexityChangeEvent;
import com.ralrotro.drawing.complexity.event.TSComplexityChangeEventData;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.complexity.TSEFoldingManager;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.graphicaldrawing.ui.TSENodeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.command.TSGroupCommand;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.util.TSLicenseRuntimeException;
import com.ralrotro.util.TSSystem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This is a command for folding a set of nodes in the graph.
 *
 */
public class TSEFoldCommand extends TSCommand {

    /**
     * Viewport canvas.
     */
    TSViewportCanvas canvas = null;

    /**
     * Containing graph.
     */
    TSEGraph graph = null;

    /**
     * Flag to indicate if fold is deep.
     */
    boolean isDeep;

    /**
     * The node list
     */
    List nodeList;

    /**
     * Take care of folding sub graphs
     */
    TSGroupCommand groupFoldCommand;

    /**
     * Newly created folder node.
     */
    TSENode folder;

    /**
     * UI of folder node.
     */
    TSENodeUI folderUI;

    /**
     * Nested commands of a deep fold set this to false, so that meta-edges are checked only once,
     * by the outermost command, across the whole graph manager.
     */
    boolean updateMetaEdges;

    /**
     * Meta-edges which are new created during the fold operation.
     */
    List insertedMetaEdges;

    /**
     * Meta-edges which are deleted during the fold operation.
     */
    List removedMetaEdges;

    /**
     * Graph manager of the nodes to be folded.
     */
    TSEGraphManager graphManager;

    /**
     * Folder graph.
     */
    TSEGraph foldGraph;

    /**
     * Service input data set for the fold operation.
     */
    TSServiceInputData inputData;

    /**
     * This is used for geometric adjustment during fold/unfold operation.
     */
    GraphGeometryCommand adjustmentCommand;

    /**
     * Flag indicating whether geometric adjustment should be applied by this
     * command.
     */
    boolean geometricAdjustment = false;


    /**
     * Create a command for folding the specified nodes. The graph must be
     * specified. This is most used when we fold the current selection
     * (selected nodes in the graph).
     *
     * @param canvas viewport canvas
     * @param graph the graph in which the fold operation is issued on
     * @param deep indicates whether the operation is deep fold
     */
    public TSEFoldCommand(TSViewportCanvas canvas, TSEGraph graph, boolean deep) {
        this(canvas, graph, null, null, deep);
    }


    /**
     * Constructs a folding command with a specific UI for the folder node.
     *
     * @param canvas viewport canvas
     * @param graph the graph in which the fold operation is issued on
     * @param ui the UI of the folder node
     * @param deep indicates whether the operation is deep fold
     */
    public TSEFoldCommand(TSViewportCanvas canvas, TSEGraph graph,
                          TSENodeUI ui,
                          boolean deep) {
        this(canvas, graph, ui, null, deep);
    }


    /**
     * Create a command for folding the specified node list. This is used when
     * the list of nodes to be folded is know a priori and may not correspond
     * to the current selection in the graph.
     *
     * @param canvas viewport canvas
     * @param nodeList list of nodes to be folded
     */
    public TSEFoldCommand(TSViewportCanvas canvas, List nodeList) {
        this(canvas, nodeList, null);
    }

    /**
     * Constructs a folding command with service input data.
     *
     * @param canvas viewport canvas
     * @param graph graph
     * @param inputData service input data
     * @param deep indicates whether the operation is deep fold
     */
    public TSEFoldCommand(TSViewportCanvas canvas,
                          TSEGraph graph,
                          TSServiceInputData inputData,
                          boolean deep) {
        this(canvas, graph, null, inputData, deep);
    }

    /**
     * Constructs a folding command with service input data.
     *
     * @param canvas viewport canvas
     * @param graph graph
     * @param folderUI the UI of folder node
     * @param inputData service input data
     * @param deep indicates whether the operation is deep fold
     */
    public TSEFoldCommand(TSViewportCanvas canvas,
                          TSEGraph graph,
                          TSENodeUI folderUI,
                          TSServiceInputData inputData,
                          boolean deep) {

        // Store the fields.
        this.canvas = canvas;
        this.graph = graph;
        this.isDeep = deep;
        this.folder = null;
        this.folderUI = folderUI;
        this.inputData = inputData;

        // Get a copy of the list of nodes to fold.
        nodeList = new Vector();

        // The nodes are taken from the selection at construction time, so later selection changes
        // do not affect this command. An empty selection leaves nodeList empty, and doAction then
        // skips the fold itself.
        if (this.graph.hasSelectedNodes()) {
            nodeList.addAll(this.graph.selectedNodes());
        }

        // A deep fold builds one non-deep child command per nested graph. Each child takes its own
        // graph's selection now, not when it runs.
        if (isDeep) {
            groupFoldCommand = new TSGroupCommand();

            List metaGraphList = new Vector();

            TSNestingManager.buildAllNestedGraphList(graph, metaGraphList, false);

            for (Iterator i = metaGraphList.iterator(); i.hasNext(); ) {
                TSEGraph nestedGraph = (TSEGraph) i.next();
                TSEFoldCommand foldCommand = new TSEFoldCommand(canvas, nestedGraph,
                                                                folderUI,
                                                                inputData,
                                                                false);
                // Children skip the meta-edge update because this command checks the whole graph
                // manager after the group has run.
                foldCommand.setUpdateMetaEdges(false);
                groupFoldCommand.add(foldCommand);
            }
        }

        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;

        // Get the graph manager, we will use this to create the folder graph
        // and to determine what meta edges need to be added/removed.
        graphManager =
                (TSEGraphManager) graph.getOwnerGraphManager();
    }


    /**
     * Create a command for folding the specified node list. This is used when
     * the list of nodes to be folded is know a priori and may not correspond
     * to the current selection in the graph.
     *
     * @param canvas viewport canvas
     * @param nodeList list of node list
     * @param inputData service input data
     */
    public TSEFoldCommand(TSViewportCanvas canvas,
                          List nodeList,
                          TSServiceInputData inputData) {

        // Store the fields.
        this.canvas = canvas;
        this.inputData = inputData;

        // At least one node is required, because init derives the graph from the first element.
        TSSystem.tsAssert(nodeList != null && nodeList.size() > 0);

        // Get a copy of the list of nodes to fold.
        this.nodeList = new LinkedList();
        // The caller's list is copied into a new list, so removals of vetoed nodes in doAction do
        // not reach it.
        this.nodeList.addAll(nodeList);

        updateMetaEdges = true;
        insertedMetaEdges = null;
        removedMetaEdges = null;
    }


    /**
     * Initialization invoked before the command is executed.
     */
    protected void init() {
        // The graph is null only after the list constructor. It is then taken from the first node,
        // and every node must share that owner graph or IllegalArgumentException is thrown.
        if (graph == null) {
            graph = (TSEGraph)((TSENode)nodeList.get(0)).getOwner();

            for (Iterator i = nodeList.iterator(); i.hasNext();) {
                if (((TSNode)i.next()).getOwnerGraph() != graph) {
                    throw(new IllegalArgumentException());
                }
            }

            // Get the graph manager, we will use this to create the folder graph
            // and to determine what meta edges need to be added/removed.
            graphManager = (TSEGraphManager) graph.getOwnerGraphManager();
        }

        // Check the geometric adjustment preference, which will tell us whether
        // the operation preserve or adjust the position of collapsed nodes.
        geometricAdjustment = new TSEditingCommandPreferenceTailor(canvas.getPreferenceData()).isApplyGeometricAdjustment();
        if (geometricAdjustment) {
            adjustmentCommand = new GraphGeometryCommand(graphManager, nodeList, 2);
        }
    }


    /**
     * Overriding the doAction method from the base class.
     */
    protected void doAction() throws Throwable {
        if (nodeList.isEmpty() == false) {
            // Notify the complexity change listeners that a fold will start.
            for (Iterator i = nodeList.iterator(); i.hasNext();) {
                TSENode n = (TSENode) i.next();
                // Each node is offered to the complexity change listeners, and any of them can
                // veto it. A vetoed node is removed from nodeList, so the fold, redo, undo and the
                // selection restore all skip it.
                boolean continueAction = graphManager.getEventManager().fireEvent(new TSComplexityChangeEvent(4L,
                    new TSComplexityChangeEventData(n, null, null)), true);
                if (!continueAction) {
                i.remove();
                }
            }

            // If every node was vetoed, nothing is folded and this command is kept out of the undo
            // history.
            if (!nodeList.isEmpty())  {
                // Get the current folding manager.
                TSEFoldingManager manager =
                        (TSEFoldingManager) TSFoldingManager.getManager(graphManager);

                //discard the created objects when a TSLicenseRuntimeException was thrown
                boolean createdFolder = false;
                boolean createdFoldGraph = false;
                int folderStartIndex = 0;

                // Create the folder node if needed.
                if (folder == null) {
                    folder = (TSENode) graph.addNode();
                    createdFolder = true;
                    // Set the size of the folder node.
                    folder.setSize(folder.getDefaultWidth(), folder.getDefaultHeight());

                    // Set the tag of the folder graph.
                    folder.setTag("Folder");

                    // Set the ui of folder node.
                    folder.setUI(manager.getFolderUI());
                }

                // Create the folder graph if needed.
                if (foldGraph == null) {
                    foldGraph = (TSEGraph) graphManager.addGraph();
                    createdFoldGraph = true;

                    // Set fold service input data.
                    if (inputData != null) {
                        // The service options set for the source graph are copied onto the new
                        // fold graph, so the fold graph starts with the same options.
                        Map values = inputData.getValues(graph);
                        if (values != null) {
                            if (!values.isEmpty()) {
                                Iterator iterator = values.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, Object> entry = (Map.Entry)
                                            iterator.next();
                                    String name = entry.getKey();
                                    Object value = entry.getValue();
                                    inputData.setOption(foldGraph, name, value);
                                }
                            }
                        }
                    }
                }

                try {
                    // Perform the fold and save action status.
                    setAddToUndoHistory(manager.fold(folder, foldGraph, nodeList, true));

                    // Clear the complexity manager.
                    manager.clearResultLists();
                    
                } catch (TSLicenseRuntimeException e) {
                    
                    //if the folder was constructed in this method
                    if (createdFolder == true) {
                        graph.discard(folder);   //remove the folder
                        folder = null;
                    } 
                    //if the target graph was constructed in this method
                    if (createdFoldGraph == true) {
                        graphManager.discard(foldGraph);    //discard the graph created
                        foldGraph = null;
                    }
                    
                    // The failure is rethrown after cleanup. The reset fields mean a later
                    // execution creates a fresh folder and fold graph.
                    throw e;
                }
            } else {
                setAddToUndoHistory(false);
            }

            // Select the folder node and set the UI for it.
            if (folder != null) {
                folder.setSelected(true);
                // A UI passed to the constructor overrides the folding manager's folder UI that
                // was set when the node was created.
                if (folderUI != null) {
                    folder.setUI(folderUI);
                }
            }
        }

        // Nested folds run only after this graph's fold has completed.
        if (isDeep) {
            groupFoldCommand.execute();
        }

        // Check the meta egdes on the entire graph manager and add/remove any
        // that have become valid/invalid respectively.
        if (updateMetaEdges) {
            // Fresh lists are made on each execution. Redo and undo replay these recorded lists
            // instead of recomputing them.
            insertedMetaEdges = new Vector();
            removedMetaEdges = new Vector();

            graphManager.checkMetaEdges(insertedMetaEdges,
                    removedMetaEdges);
            graphManager.updateMetaEdges(insertedMetaEdges,
                    removedMetaEdges,
                    insertedMetaEdges);

            // Set UI of inserted meta edges.
            TSENestingManager nestingManager =
                    (TSENestingManager) graphManager.getNestingManager();
            for (Iterator i = insertedMetaEdges.iterator(); i.hasNext();) {
                TSEEdge edge = (TSEEdge) i.next();
                // Each inserted edge gets its own clone, so a later change to one edge's UI does
                // not affect the others or the nesting manager's template.
                edge.setUI((TSEEdgeUI) nestingManager.getCurrentMetaEdgeUI().clone());
            }
        }

        // take care of geometric adjustment if applicable
        if (geometricAdjustment) {
            // The geometric adjustment runs last, after all structural changes are in place.
            adjustmentCommand.execute();
        }
    }


    /**
     * Overriding the redoAction method from the base class.
     */
    protected void redoAction() throws Throwable {
        // Redo repeats doAction's order: fold, nested folds, meta-edges, adjustment. The folder is
        // reinserted because undo only removed it.
        if (folder != null) {
            graph.insert(folder);

            TSEFoldingManager manager =
                    (TSEFoldingManager) TSFoldingManager.getManager((TSEGraphManager) graph.getOwner());

            manager.fold(folder, foldGraph, nodeList, true);

            // Select the folder node and set the UI for it.
            folder.setSelected(true);
            if (folderUI != null) {
                folder.setUI(folderUI);
            }

            // Clear the complexity manager.
            manager.clearResultLists();
        }

        if (isDeep) {
            groupFoldCommand.redo();
        }

        if (updateMetaEdges) {
            // Reinsert / remove meta edges.
            if (insertedMetaEdges != null) {
                for (Iterator i = insertedMetaEdges.iterator(); i.hasNext();) {
                    TSEdge edge = (TSEEdge) i.next();
                    edge.getOwnerGraph().insert(edge);
                }
            }

            if (removedMetaEdges != null) {
                for (Iterator i = removedMetaEdges.iterator(); i.hasNext();) {
                    TSEdge edge = (TSEEdge) i.next();
                    graphManager.remove(edge);
                }
            }
        }

        // take care of geometric adjustment if applicable
        if (geometricAdjustment) {
            adjustmentCommand.redo();
        }
    }


    /**
     * Overriding the undoAction method from the base class.
     */
    protected void undoAction() throws Throwable {
        // take care of geometric adjustment if applicable
        if (geometricAdjustment) {
            // Undo reverses redo's order exactly, so the adjustment is undone first and the unfold
            // last.
            adjustmentCommand.undo();
        }

        if (updateMetaEdges) {
            // Remove / reinsert meta edges.
            if (insertedMetaEdges != null) {
                // Edges that were inserted are removed and edges that were removed are reinserted,
                // mirroring redo.
                for (Iterator i = insertedMetaEdges.iterator(); i.hasNext();) {
                    TSEdge edge = (TSEEdge) i.next();
                    graphManager.remove(edge);
                }
            }

            if (removedMetaEdges != null) {
                for (Iterator i = removedMetaEdges.iterator(); i.hasNext();) {
                    TSEdge edge = (TSEEdge) i.next();
                    edge.getOwnerGraph().insert(edge);
                }
            }
        }

        if (isDeep) {
            groupFoldCommand.undo();
        }

        // The folder and fold graph are removed, not discarded, so redo can insert them again.
        // undoCleanup disposes of them once they are no longer owned.
        if (folder != null) {
            TSEFoldingManager manager =
                    (TSEFoldingManager) TSFoldingManager.getManager((TSEGraphManager) graph.getOwner());

            manager.unfold(folder, true);

            // Remove the folder node and the foldGraph.
            graph.remove(folder);
            graphManager.remove(foldGraph);

            // Restore selection.
            List result = manager.getResultEdgeList();
            // The edges reported by the unfold and the original nodes are reselected, together
            // with their labels.
            for (Iterator i = result.iterator(); i.hasNext();) {
                TSEEdge edge = (TSEEdge) i.next();
                edge.setSelected(true);
                edge.setLabelsSelected(true);
            }
            for (Iterator i = nodeList.iterator(); i.hasNext();) {
                TSENode node = (TSENode) i.next();
                node.setSelected(true);
                node.setLabelsSelected(true);
                node.setConnectorLabelsSelected(true);
            }

            // Clear the complexity manager.
            manager.clearResultLists();
        }
    }


    /**
     * Overriding the isCoalesced method from the base class
     */
    public boolean isCoalesced() {
        return true;
    }


    /**
     * Return the node that was added to the graph.
     *
     * @return the newly added folder node
     */
    public TSENode getFolderNode() {
        return folder;
    }


    /**
     * Set the folder node.
     *
     * @param folder newly added folder node
     */
    public void setFolderNode(TSENode folder) {
        this.folder = folder;
    }


    /**
     *  Returns the folder node list, including the folder nodes of nested
     *  fold commands.
     *
     */
    public List getFolderNodeList() {
        List folderNodeList = new LinkedList();
        // This command's own folder is always the first element, even when it is null. Nested
        // folders are added only when they exist.
        folderNodeList.add(folder);

        if (groupFoldCommand != null) {
            for (Iterator i = groupFoldCommand.getCommandList().iterator();
                    i.hasNext();) {
                TSEFoldCommand command = (TSEFoldCommand) i.next();
                if (command.getFolderNode() != null) {
                    folderNodeList.add(command.getFolderNode());
                }
            }
        }

        return folderNodeList;
    }


    /**
     * Return the graph that was added to the parent graph.
     *
     * @return the fold graph
     */
    public TSEGraph getFoldGraph() {
        return foldGraph;
    }


    /**
     * Set the folder graph.
     *
     * @param foldGraph the fold graph
     */
    public void setFoldGraph(TSEGraph foldGraph) {
        this.foldGraph = foldGraph;
    }


    /**
     * Indicates whether this command, or any of its nested fold commands,
     * is added to the undo history.
     */
    public boolean isAddToUndoHistory() {
        // A deep command counts as undoable if any nested fold is undoable, even when its own fold
        // was vetoed.
        boolean actionStatus = super.isAddToUndoHistory();
        if (isDeep) {
            for (Iterator i = groupFoldCommand.getCommandList().iterator();
                    i.hasNext();) {
                TSCommand command = (TSCommand) i.next();
                actionStatus = actionStatus || command.isAddToUndoHistory();
            }
        }
        return actionStatus;
    }

    /**
     * Disposes the created folder node and folder graph when they are not
     * owned by a graph.
     */
    @Override 
    protected void undoCleanup() {
        // An object is disposed of only when no graph owns it, which is the state undo leaves it
        // in. A folder still in a graph is kept.
        if (folder != null && !folder.isOwned()) {
            folder.dispose(); //dispose the folder
        }
        //dispose the fold graph
        if (foldGraph != null && !foldGraph.isOwned()) {
            foldGraph.dispose();
        }
        //undo the sub folder and its foldGraph
        if(groupFoldCommand != null){
            // Cleanup continues into the nested fold commands and their fold graphs.
            groupFoldCommand.undoCleanup();
        }
    }


    /**
     * Flag to indicate whether meta-edges of this folding nodes need to be updated.
     */
    public void setUpdateMetaEdges(boolean updateMetaEdges) {
        this.updateMetaEdges = updateMetaEdges;
    }
}
