package com.ralrotro.interactive.editing.control;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSConnectorLabel;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.drawing.geometry.TSSize;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.util.TSSystem;
import com.ralrotro.util.GraphListBase;
import com.ralrotro.util.GraphListNode;
import com.ralrotro.util.option.TSOptionData;
import com.ralrotro.util.xml.TSCompositeXMLReader;
import com.ralrotro.util.xml.TSCompositeXMLWriter;
import com.ralrotro.util.xml.TSTopLevelXMLReader;
import com.ralrotro.util.xml.TSTopLevelXMLWriter;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Cut, copy and paste functionality. Stores objects of the selected collections
 * in a graph manager and places that graph manager into the copy buffer.
 * 
 * <P>
 * Clients should only be interested in the following methods:
 * 
 * <UL>
 * <LI>cut
 * <LI>copy
 * <LI>canPaste
 * <LI>paste
 * </UL>
 */
public class TSCutCopyPasteControl implements ClipboardOwner
{

    /**
     * Shift amount by how much the new nodes are moved from their original
     * place.
     */
    public static final TSSize shiftAmount = new TSSize(10.0, -10.0);

    /**
     * Flavor used to insert the graph involved in cut, copy and paste.
     */
    public static final DataFlavor graphFlavor = new DataFlavor(TSDGraph.class,
                                                                    "application/x-java-serialized-object");

    /**
     * A constant identifying a clipboard string that holds a stored graph manager.
     * This is used when storing graph manager in string format, and is used as a 
     * prefix for the string to indicate its use. See {@link #createGraphFromStringManager(String,TSOptionData)}.
     */
    private static final String MAGIC_LINE = "k12rOD_a_334Si_S45EtaG:";

    /**
     * A constant indicating that the data pertinent to this key is graph
     * manager data
     */
    private static final String GRAPH_MANAGER = "graphManager";

    /**
     * A constant indicating that the data pertinent to this key is
     * service input data
     */
    private static final String SERVICE_INPUT_DATA = "serviceInputData";

    /**
     * The internal graph manager containing all the objects stored on the
     * clipboard.
     */
    private TSDGraphManager clipboardGraphManager;

    /**
     * The graph manager having the original objects involved in the last cut,
     * copy, or paste operation.
     */
    private TSDGraphManager originalGraphManager;

    /**
     * The list of original nodes which were the input parameters for the last
     * copy and paste operation.
     */
    private List inputNodeList;

    /**
     * The list of original edges which were the input parameters for the last
     * copy and paste operation.
     */
    private List inputEdgeList;

    /**
     * The list of original edge labels which were the input parameters for the
     * last copy and paste operation.
     */
    private List inputEdgeLabelList;

    /**
     * The list of original node labels which were the input parameters for the
     * last copy and paste operation.
     */
    private List inputNodeLabelList;

    /**
     * The list of original connector labels which were the input parameters for
     * the last copy and paste operation.
     */
    private List inputConnectorLabelList;

    /**
     * The list of graphs affected by the last copy and paste operation.
     */
    private List affectedGraphList = new Vector();

    /**
     * The list of nodes affected by the last copy and paste operation.
     */
    private List affectedNodeList = new Vector();

    /**
     * The list of edges affected by the last copy and paste operation.
     */
    private List affectedEdgeList = new Vector();

    /**
     * The list of edges partially affected by the last copy and paste
     * operation. An edge is defined as 'partially affected' if one of its end
     * points is directly affected.
     */
    private Vector partiallyAffectedEdgeList = new Vector();

    /**
     * The list of edge labels affected by the last copy and paste operation.
     */
    private List affectedEdgeLabelList = new Vector();

    /**
     * The list of node labels affected by the last copy and paste operation.
     */
    private List affectedNodeLabelList = new Vector();

    /**
     * The list of connector labels affected by the last copy and paste
     * operation.
     */
    private List affectedConnectorLabelList = new Vector();

    /**
     * The clipboard.
     */
    private Clipboard clipboard;

    /**
     * Stores a timeStamp associated to the current clipboard.
     */
    private long timeStamp;

    /**
     * Determines whether the graph manager put into the clipboard is made via
     * XML.
     */
    private boolean usingXML;

    /**
     * XML Writer for graph managers.
     * 
     */
    Class graphManagerXMLWriterClass = null;

    /**
     * XML Reader for graph managers.
     * 
     */
    Class graphManagerXMLReaderClass = null;

    /**
     * XML Writer for service input data.
     * 
     */
    Class serviceInputDataXMLWriterClass = null;

    /**
     * XML Reader for service input data.
     * 
     */
    Class serviceInputDataXMLReaderClass = null;

    /**
     * Service input data associated with the original graph manager.
     */
    TSOptionData originalServiceInputData;

    /**
     * Service input data associated with the copy of the original graph.
     */
    TSOptionData clipboardServiceInputData;

    /**
     * Constructs an empty cut copy paste object with the specified clipboard.
     * 
     * @param clipboard The clipboard to place copied data into.
     */
    public TSCutCopyPasteControl(Clipboard clipboard)
    {
        // init runs before the clipboard is set. It calls the overridable isUsingXMLByDefault,
        // which therefore runs before a subclass's field initializers.
        init();
        this.clipboard = clipboard;
    }

    /**
     * Initializes the instance variables.
     */
    void init()
    {
        if (clipboardGraphManager != null)
        {
            clipboardGraphManager = null;
        }
        timeStamp = -1; // A negative time stamp lets the next paste read the clipboard.
        originalGraphManager = null;
        originalServiceInputData = null;
        clipboardServiceInputData = null;
        clipboardServiceInputData = null;
        inputNodeList = new Vector();
        inputEdgeList = new Vector();
        inputEdgeLabelList = new Vector();
        inputNodeLabelList = new Vector();
        inputConnectorLabelList = new Vector();
        clearAffectedObjectLists();
        setUsingXML(isUsingXMLByDefault());
    }

    /**
     * Copies the given objects to the clipboard. This call
     * is the same as {@link #copy(TSDGraphManager, TSOptionData, List, List, List, List, List, boolean)} with
     * no service input data and the last argument set to false.
     */
    public void copy(TSDGraphManager graphManager,
        List nodeList, List edgeList, List nodeLabelList,
        List connectorLabelList, List edgeLabelList)
    {
        copy(graphManager, nodeList, edgeList, nodeLabelList,
                connectorLabelList, edgeLabelList, false);
    }

    /**
     * Copies the given objects to the clipboard. Invokes the privateCopy method
     * which does the bulk of the work.
     * @param keepOriginalReferences If true, the original references to all of the input objects
     * will be kept (for use in other operations).
     */
    private void copy(
            TSDGraphManager graphManager,
            List nodeList, List edgeList, List nodeLabelList,
            List connectorLabelList, List edgeLabelList,
            boolean keepOriginalReferences)
    {
        copy(graphManager, null, nodeList, edgeList, nodeLabelList, connectorLabelList, edgeLabelList, keepOriginalReferences);
    }

    /**
     * Copies the given objects to the clipboard. This call
     * is the same as {@link #copy(TSDGraphManager, TSOptionData, List, List, List, List, List, boolean)} with the
     * last argument set to false.
     * 
     * @param originalGraphManager The graph manager containing the original
     *            objects to copy.
     * @param originalServiceInputData The service input data containing the
     *            data associated with the original graph manager; this should
     *            be the data for the top level graph manager. It can be null,
     *            in which case those references will not be set in the clipboard
     *            service input data.
     * @param nodeList The list of nodes that are to be copied.
     * @param edgeList The list of edges that are to be copied.
     * @param nodeLabelList The list of node labels that are to be copied.
     * @param connectorLabelList The list of connector labels that are to be
     *            copied.
     * @param edgeLabelList The list of edge labels that are to be copied.
     */
    public void copy(TSDGraphManager originalGraphManager, TSOptionData originalServiceInputData,
        List nodeList, List edgeList, List nodeLabelList,
        List connectorLabelList, List edgeLabelList)
    {
        copy(originalGraphManager, originalServiceInputData, nodeList, edgeList,
            nodeLabelList, connectorLabelList, edgeLabelList, false);
    }

    /**
     * Copies the given objects to the clipboard. Invokes the privateCopy method
     * which does the bulk of the work.
     * @param originalGraphManager The graph manager containing the original
     *            objects to copy.
     * @param originalServiceInputData The service input data containing the
     *            data associated with the original graph manager; this should
     *            be the data for the top level graph manager. It can be null,
     *            in which case those references will not be set in the clipboard
     *            service input data.
     * @param nodeList The list of nodes that are to be copied.
     * @param edgeList The list of edges that are to be copied.
     * @param nodeLabelList The list of node labels that are to be copied.
     * @param connectorLabelList The list of connector labels that are to be
     *            copied.
     * @param edgeLabelList The list of edge labels that are to be copied.
     * @param keepOriginalReferences If true, the original references to all of the input objects
     * will be kept (for use in other operations).
     */
    private void copy(TSDGraphManager originalGraphManager, TSOptionData originalServiceInputData,
        List nodeList, List edgeList, List nodeLabelList,
        List connectorLabelList, List edgeLabelList, boolean keepOriginalReferences)
    {
        // A null graph manager leaves the clipboard untouched.
        if (originalGraphManager != null)
        {
            setAffectedObjectLists(originalGraphManager, originalServiceInputData, 
                                   nodeList, edgeList, nodeLabelList, connectorLabelList, edgeLabelList);
            // privateCopy works from the affected lists just computed. Unless
            // keepOriginalReferences is set, those lists are dropped right afterwards.
            privateCopy();
            // Reset the local cached reference to the original graph manager.
            if (!keepOriginalReferences)
            {
                resetOriginalReferences();
            }
        }
    }

    /**
     * Cuts from some graph manager given the lists of selected objects.
     * 
     * 
     * @param graphManager The graph manager containing the objects to cut
     * @param nodeList The list of nodes that are to cut
     * @param edgeList The list of edges that are to cut
     * @param nodeLabelList The list of node labels that are to cut
     * @param connectorLabelList The list of connector labels that are to cut
     * @param edgeLabelList The list of edge labels that are to cut
     * @param resultNodeList Gets set to the list of nodes that were cut.
     * @param resultEdgeList Gets set to the list of edges that were cut.
     * @param resultNodeLabelList Gets set to the list of node labels that were
     *            cut.
     * @param resultConnectorLabelList Gets set to the list of connector labels
     *            that were cut.
     * @param resultEdgeLabelList Gets set to the list of edge labels that were
     *            cut.
     */
    public void cut(TSDGraphManager graphManager, 
                    List nodeList, List edgeList, List nodeLabelList, List connectorLabelList,
                    List edgeLabelList,
                    List resultNodeList, List resultEdgeList, List resultNodeLabelList, 
                    List resultConnectorLabelList, List resultEdgeLabelList)
    {
        cut(graphManager, null, nodeList, edgeList, nodeLabelList, connectorLabelList, edgeLabelList, 
                resultNodeList, resultEdgeList, resultNodeLabelList, resultConnectorLabelList, resultEdgeLabelList);
    }

    /**
     * Cuts from some graph manager given the lists of selected objects.
     * 
     * 
     * @param graphManager The graph manager containing the objects to cut
     * @param originalServiceInputData The service input data associated with the
     * graph manager, which would be the data for the top level graph manager.  
     * It can be null, in which case those references will not be set in the clipboard
     * service input data.
     * @param nodeList The list of nodes that are to cut
     * @param edgeList The list of edges that are to cut
     * @param nodeLabelList The list of node labels that are to cut
     * @param connectorLabelList The list of connector labels that are to cut
     * @param edgeLabelList The list of edge labels that are to cut
     * @param resultNodeList Gets set to the list of nodes that were cut.
     * @param resultEdgeList Gets set to the list of edges that were cut.
     * @param resultNodeLabelList Gets set to the list of node labels that were
     *            cut.
     * @param resultConnectorLabelList Gets set to the list of connector labels
     *            that were cut.
     * @param resultEdgeLabelList Gets set to the list of edge labels that were
     *            cut.
     */
    public void cut(TSDGraphManager graphManager, TSOptionData originalServiceInputData,
                List nodeList, List edgeList, List nodeLabelList,
                List connectorLabelList,
                List edgeLabelList,
                List resultNodeList, List resultEdgeList, List resultNodeLabelList, 
                List resultConnectorLabelList, List resultEdgeLabelList)
    {
        if ((graphManager != null) && 
            (nodeList != null || edgeList != null || nodeLabelList != null ||
             connectorLabelList != null || edgeLabelList != null))
        {
            if (resultNodeList != null)
            {
                resultNodeList.clear();
            }
            if (resultEdgeList != null)
            {
                resultEdgeList.clear();
            }
            if (resultEdgeLabelList != null)
            {
                resultEdgeLabelList.clear();
            }
            if (resultNodeLabelList != null)
            {
                resultNodeLabelList.clear();
            }
            if (resultConnectorLabelList != null)
            {
                resultConnectorLabelList.clear();            
            }
            // The affected lists are computed before anything is removed, because they are found
            // by walking the original graphs.
            setAffectedObjectLists(graphManager, originalServiceInputData,  
                                   nodeList, edgeList, nodeLabelList, connectorLabelList, edgeLabelList);

            // Delete edge labels.
            for (TSEdgeLabel element : (List<TSEdgeLabel>) affectedEdgeLabelList())
            {
                ((TSDEdge) element.getOwner()).remove(element);
                // Entries are added without a null check, so each result list must be non-null
                // whenever its matching affected list is not empty.
                resultEdgeLabelList.add(element);
            }
            // Delete node labels.
            for (TSNodeLabel element : (List<TSNodeLabel>) affectedNodeLabelList())
            {
                ((TSDNode) element.getOwner()).remove(element);
                resultNodeLabelList.add(element);
            }
            // Delete connector labels.
            for (TSConnectorLabel element : (List<TSConnectorLabel>) affectedConnectorLabelList())
            {
                ((TSConnector) element.getOwner()).remove(element);
                resultConnectorLabelList.add(element);
            }

            // Mark the affected nodes as visited.
            for (Object element : affectedNodeList())
            {
                ((TSDNode) element).setVisited(true);
            }
            // Remove the edges touching a visited node.
            for (Object element : affectedEdgeList())
            {
                // This loop reads the visited flags just set: an affected edge is removed when
                // either of its ends is an affected node.
                TSDEdge e = (TSDEdge) element;
                TSDGraph graph = (TSDGraph) e.getOwner();
                TSDNode
                    srcNode = (TSDNode) (e.getSourceNode());
                TSDNode
                    tarNode = (TSDNode) (e.getTargetNode());
                if (srcNode.isVisited() || tarNode.isVisited())
                {
                    graph.getOwnerGraphManager().remove(e);
                    resultEdgeList.add(e);
                }
            }
            // Nodes are removed only after the edge pass, which still needs their visited flags.
            for (Object element : affectedNodeList())
            {
                TSDNode node = (TSDNode) element;
                TSDGraph graph = (TSDGraph) node.getOwner();
                graph.remove(node);
                resultNodeList.add(node);
                node.setVisited(true);
            }
            // Visited flags are cleared so that the manager holds none, which
            // computeAffectedObjectLists asserts on its next run. privateCopy then fills the
            // clipboard from the removed objects through the affected lists. Recomputing those
            // lists now would find nothing left in the graphs.
            for (Object element : affectedNodeList())
            {
                TSDNode node = (TSDNode) element;
                node.setVisited(false);
            }

            // Analyze the newly cut objects.
            privateCopy();
        }
    }

    /**
     * Pastes the contents of the clipboard graph manager to a graph, node,
     * connector or edge, centered at the given point.
     * 
     * @param owner Graph, node, connector, or edge that will be the owner of
     *            the clipboard objects.
     * @param mouse_x X coordinate of the event.
     * @param mouse_y Y coordinate of the event.
     * @param resultNodeList Gets set to the list of nodes created in the
     *            paste.
     * @param resultEdgeList Gets set to the list of edges created in the
     *            paste.
     * @param resultNodeLabelList Gets set to the list of node labels created in
     *            the paste.
     * @param resultConnectorLabelList Gets set to the list of connector labels
     *            created in the paste.
     * @param resultEdgeLabelList Gets set to the list of edge labels created in
     *            the paste.
     */
    public void paste(TSGraphObject owner, long mouse_x, long mouse_y,
        List resultNodeList, List resultEdgeList, List resultNodeLabelList, 
        List resultConnectorLabelList, List resultEdgeLabelList) throws IOException
    {
        paste(owner, null, mouse_x, mouse_y, resultNodeList, resultEdgeList, resultNodeLabelList, resultConnectorLabelList, resultEdgeLabelList);
    }

    /**
     * Pastes the contents of the clipboard graph manager to a graph, node,
     * connector or edge, centered at the given point.
     * 
     * @param owner Graph, node, connector, or edge that will be the owner of
     *            the clipboard objects.
     * @param originalServiceInputData The service input data associated with the
     * original graph manager.
     * @param mouse_x X coordinate of the event.
     * @param mouse_y Y coordinate of the event.
     * @param resultNodeList Gets set to the list of nodes created in the
     *            paste.
     * @param resultEdgeList Gets set to the list of edges created in the
     *            paste.
     * @param resultNodeLabelList Gets set to the list of node labels created in
     *            the paste.
     * @param resultConnectorLabelList Gets set to the list of connector labels
     *            created in the paste.
     * @param resultEdgeLabelList Gets set to the list of edge labels created in
     *            the paste.
     */
    public void paste(TSGraphObject owner, TSOptionData originalServiceInputData, long mouse_x, long mouse_y,
        List resultNodeList, List resultEdgeList, List resultNodeLabelList, 
        List resultConnectorLabelList, List resultEdgeLabelList) throws IOException
    {
        // A null owner does nothing and leaves the result lists untouched. At the end, the
        // clipboard manager's utility objects are cleared, because they point at this paste's
        // clones and would otherwise redirect edge ends in the next paste.
        if (owner != null)
        {
        	if (resultNodeList != null)
            {
                resultNodeList.clear();
            } 
            if (resultEdgeList != null)
            {
                resultEdgeList.clear();
            }
            if (resultEdgeLabelList != null)
            {
                resultEdgeLabelList.clear();
            } 
            if (resultNodeLabelList != null)
            {
                resultNodeLabelList.clear();
            } 
            if (resultConnectorLabelList != null)
            {
                resultConnectorLabelList.clear();
            }

            // The clipboard is fetched before the center is computed. Each pasteTo method fetches
            // again; in XML mode that re-reads the text only if its stamp is newer.
            fetchClipboardGraphManager(originalServiceInputData);
            TSConstPoint mousePoint = new TSPoint(mouse_x, mouse_y);
            TSDGraph graph = null;

            if (owner instanceof TSDGraph)
            {
                graph = (TSDGraph) owner;
                // Each owner type is centered on what it will receive: for a graph, all non-demo
                // nodes and edges; for a node, the node labels; for a connector, the connector
                // labels; for an edge, the edge labels.
                TSConstPoint clipboardCenterPoint = getCenterOfClipboardGraph(true, false, false, false);
                // The shift moves the clipboard center onto the mouse point. With the mouse at
                // (100, 50) and the center at (30, 20), every pasted object moves by (70, 30).
                TSSize relShiftAmount = new TSSize(mousePoint.getX() - clipboardCenterPoint.getX(), 
                                                        mousePoint.getY() - clipboardCenterPoint.getY());
                pasteToGraph(graph, relShiftAmount, resultNodeList, resultEdgeList, originalServiceInputData);
            }
            else if (owner instanceof TSDNode)
            {
                TSDNode mouseNode = (TSDNode) owner;
                TSConstPoint clipboardCenterPoint = getCenterOfClipboardGraph(false, false, true, false);
                TSSize relShiftAmount = new TSSize(mousePoint.getX() - clipboardCenterPoint.getX(), 
                                                        mousePoint.getY() - clipboardCenterPoint.getY());
                pasteToNode(mouseNode, relShiftAmount, resultNodeLabelList, originalServiceInputData);
            }
            else if (owner instanceof TSConnector)
            {
                TSConnector mouseConnector = (TSConnector) owner;
                TSConstPoint clipboardCenterPoint = getCenterOfClipboardGraph(false, false, false, true);
                TSSize relShiftAmount = new TSSize(mousePoint.getX() - clipboardCenterPoint.getX(), 
                                                        mousePoint.getY() - clipboardCenterPoint.getY());
                pasteToConnector(mouseConnector, relShiftAmount, resultConnectorLabelList, originalServiceInputData);
            }
            else if (owner instanceof TSDEdge)
            {
                TSDEdge mouseEdge = (TSDEdge) owner;
                TSConstPoint clipboardCenterPoint = getCenterOfClipboardGraph(false, true, false, false);
                TSSize relShiftAmount = new TSSize(mousePoint.getX() - clipboardCenterPoint.getX(), 
                                                        mousePoint.getY() - clipboardCenterPoint.getY());
                pasteToEdge(mouseEdge, relShiftAmount, resultEdgeLabelList, originalServiceInputData);
            }

            // Clear the utility objects of the clipboard graph manager.
            getClipboardGraphManager().nullifyUtilityObject();
        }
    }  

    /**
     * Does a duplication given the list of objects to duplicate. The
     * duplicates are placed in the owners of the originals, shifted by the
     * given amount.
     * 
     * @param graphManager The graph manager containing the objects to
     *            duplicate
     * @param nodeList The list of nodes that are to be duplicated
     * @param edgeList The list of edges that are to be duplicated
     * @param nodeLabelList The list of node labels that are to be duplicated
     * @param connectorLabelList The list of connector labels that are to be
     *            duplicated
     * @param edgeLabelList The list of edge labels that are to be duplicated
     * @param resultNodeList Gets set to the list of nodes created in the
     *            duplicate.
     * @param resultEdgeList Gets set to the list of edges created in the
     *            duplicate.
     * @param resultNodeLabelList Gets set to the list of node labels created in
     *            the duplicate.
     * @param resultConnectorLabelList Gets set to the list of connector labels
     *            created in the duplicate.
     * @param resultEdgeLabelList Gets set to the list of edge labels created in
     *            the duplicate.
     * @param shiftAmount The shift that is added to all newly created objects.
     * 
     */
    public void duplicate(TSDGraphManager graphManager, 
        List nodeList, List edgeList, List nodeLabelList,
        List connectorLabelList, List edgeLabelList,
        List resultNodeList, List resultEdgeList, List resultNodeLabelList,
        List resultConnectorLabelList, List resultEdgeLabelList,
        TSSize shiftAmount)
    {
        duplicate(graphManager, null, nodeList, edgeList, nodeLabelList, connectorLabelList, edgeLabelList,
            resultNodeList, resultEdgeList, resultNodeLabelList, resultConnectorLabelList, resultEdgeLabelList,
            shiftAmount);
    }

    /**
     * Does a duplication given the list of objects to duplicate. The
     * duplicates are placed in the owners of the originals, shifted by the
     * given amount.
     * 
     * @param graphManager The graph manager containing the objects to
     *            duplicate
     * @param originalServiceInputData The service input data associated with the
     * graph manager, which would be the data for the top level graph manager.  
     * @param nodeList The list of nodes that are to be duplicated
     * @param edgeList The list of edges that are to be duplicated
     * @param nodeLabelList The list of node labels that are to be duplicated
     * @param connectorLabelList The list of connector labels that are to be
     *            duplicated
     * @param edgeLabelList The list of edge labels that are to be duplicated
     * @param resultNodeList Gets set to the list of nodes created in the
     *            duplicate.
     * @param resultEdgeList Gets set to the list of edges created in the
     *            duplicate.
     * @param resultNodeLabelList Gets set to the list of node labels created in
     *            the duplicate.
     * @param resultConnectorLabelList Gets set to the list of connector labels
     *            created in the duplicate.
     * @param resultEdgeLabelList Gets set to the list of edge labels created in
     *            the duplicate.
     * @param shiftAmount The shift that is added to all newly created objects.
     * 
     */
    public void duplicate(TSDGraphManager graphManager, TSOptionData originalServiceInputData,
        List nodeList, List edgeList, List nodeLabelList,
        List connectorLabelList, List edgeLabelList,
        List resultNodeList, List resultEdgeList, List resultNodeLabelList,
        List resultConnectorLabelList, List resultEdgeLabelList,
        TSSize shiftAmount)
    {
        if ((graphManager != null) && 
            (nodeList != null || edgeList != null || nodeLabelList != null ||
             connectorLabelList != null || edgeLabelList != null))
        {
            // The copy keeps original references, so the affected lists survive for the loops
            // below. It also overwrites the clipboard.
            if (resultNodeList != null)
            {
                resultNodeList.clear();
            }
            if (resultEdgeList != null)
            {
                resultEdgeList.clear();
            }
            if (resultEdgeLabelList != null)
            {
                resultEdgeLabelList.clear();
            }
            if (resultNodeLabelList != null)
            {
                resultNodeLabelList.clear();
            }
            if (resultConnectorLabelList != null)
            {
                resultConnectorLabelList.clear();            
            }

            // Performs the normal copy.
            copy(graphManager, originalServiceInputData, nodeList, edgeList, nodeLabelList, connectorLabelList, edgeLabelList, true);

            // Stores the positions of the expanded clones so they can be restored.
            HashMap clonePositions = new HashMap();

            // duplicates nodes
            for (Object element : affectedNodeList())
            {
                TSDNode node = (TSDNode) element;
                // true skips the inverse transform: the copy lands in its original's graph, so the
                // shift is applied in that graph's own coordinates. Afterwards the original's
                // utility object holds its clone.
                cloneAndInsertNodeToGraph((TSDGraph) node.getOwner(), node, shiftAmount, resultNodeList, true, 
                                          originalServiceInputData, originalServiceInputData);
                if (node.isExpanded())
                {

                    // Stores the position so it can be restored later.
                    TSGNode clonedNode = (TSDNode) node.getUtilityObject();
                    clonePositions.put(clonedNode, clonedNode.getLocalCenter());
                }
            }

            // duplicates edges
            for (Object element : affectedEdgeList())
            {
                TSDEdge edge = (TSDEdge) element;

                // gets some defaults
                TSDGraph graph = (TSDGraph) edge.getOwner();
                TSDNode
                    sourceNode = (TSDNode) edge.getSourceNode();
                TSDNode
                    targetNode = (TSDNode) edge.getTargetNode();
                // An end that was duplicated is replaced by its clone. Otherwise the copy stays on
                // the original node, so duplicating an edge alone gives an edge between the same
                // two nodes.
                if (sourceNode.getUtilityObject() != null)
                    sourceNode = (TSDNode) sourceNode.getUtilityObject();
                if (targetNode.getUtilityObject() != null)
                    targetNode = (TSDNode) targetNode.getUtilityObject();

                cloneAndInsertEdgeToGraph(graph, edge, sourceNode, targetNode, shiftAmount, resultEdgeList, true, originalServiceInputData, originalServiceInputData);
            }

            // duplicates node labels
			for (Object element : affectedNodeLabelList())
			{
				TSNodeLabel nodeLabel = (TSNodeLabel) element;
				TSDNode node = (TSDNode) nodeLabel.getOwner();
				// Labels whose owner was duplicated above are skipped. Only labels on owners left
				// in place get a copy of their own.
				if (node.getUtilityObject() == null)
					cloneAndInsertNodeLabelToNode(node, nodeLabel, shiftAmount, resultNodeLabelList, true, originalServiceInputData, originalServiceInputData);
			}

			// duplicates connector labels
			for (Object element : affectedConnectorLabelList())
			{
				TSConnectorLabel connectorLabel = (TSConnectorLabel) element;
				TSConnector connector = (TSConnector) connectorLabel.getOwner();
				if (connector.getUtilityObject() == null)
					cloneAndInsertConnectorLabelToConnector(connector, connectorLabel, shiftAmount, resultConnectorLabelList, true, originalServiceInputData, originalServiceInputData);
			}

			// duplicates edge labels
			for (Object element : affectedEdgeLabelList())
			{
				TSEdgeLabel edgeLabel = (TSEdgeLabel) element;
				TSDEdge edge = (TSDEdge) edgeLabel.getOwner();
				if (edge.getUtilityObject() == null)
					cloneAndInsertEdgeLabelToEdge(edge, edgeLabel, shiftAmount, resultEdgeLabelList, true, originalServiceInputData, originalServiceInputData);
			}

            // Now put all compound nodes back in place.
            Iterator it = clonePositions.entrySet().iterator();
            // The firing state saved before muting is what gets restored, so graphs that were
            // already silent stay silent.
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                TSDNode cloneNode = (TSDNode) entry.getKey();

                // Turns off all events in the owner graph of the clone
                boolean firingEvents = cloneNode.getOwnerGraph().isFiringEvents();
                cloneNode.getOwnerGraph().setFireEvents(false);
                TSConstPoint originalCenter = (TSConstPoint) entry.getValue();

                // This is the actual action, after everything is set up
                cloneNode.setLocalCenter(originalCenter.getX(), originalCenter.getY());

                // Turns the events back on
                cloneNode.getOwnerGraph().setFireEvents(firingEvents);
            }

            // Resets the utility object of each graph object (originated from the cloning).
            graphManager.nullifyUtilityObject();
        }
    }

    /**
     * Creates the clipboard graph holding the hidden demo node, connector and
     * edge, and makes it the main display graph of the clipboard graph manager.
     */
    public void createClipboardGraph()
    {
        // getClipboardGraphManager builds the clipboard manager from the original's class on first
        // use, so an original must be set.
        TSSystem.tsAssert(getOriginalGraphManager() != null);
        // The demo node, connector and edge are the first objects added to the emptied graph.
        // getDemoNode, getDemoConnector and getDemoEdge depend on this to find them at index 0.
        getClipboardGraphManager().emptyTopology();
        TSDGraph graph = (TSDGraph) (getClipboardGraphManager().addGraph());
        TSDNode demoNode = (TSDNode) (graph.addNode());
        TSConnector demoConnector = demoNode.addConnector();
        // The demo edge is a loop on the demo node. These hidden objects own every copied edge,
        // node and connector label in the clipboard graph.
        TSDEdge demoEdge = (TSDEdge) (graph.addEdge(demoNode, demoNode));
        demoNode.setVisible(false);
        demoConnector.setVisible(false);
        demoEdge.setVisible(false);
        getClipboardGraphManager().setMainDisplayGraph(graph);
    }

    /**
     * Returns true if the current clipboard makes some paste operation
     * possible.
     */
    public boolean canPaste()
    {
        Transferable contents = null;
        Clipboard clp = getClipboard();
        if (clp != null)
        {
            contents = clp.getContents(this);
        }
        if (contents == null) // Clipboard is empty,
        {
            return false; // CanPaste is false
        }
        
        // In XML mode on the system clipboard, any string that starts with MAGIC_LINE is accepted
        // without parsing the rest, so paste can still throw an IOException. Contents that are not
        // a string make getTransferData throw, which gives false.
        if (isUsingSystemClipboard() && this.isUsingXML())
        {
            try
            {
                // This is an optimistic solution. 
                // Other data types can be inputed, that might be uncompatible with graphs.
                String gmStr = (String) contents.getTransferData(DataFlavor.stringFlavor);
                return gmStr.startsWith(MAGIC_LINE);
            }
            catch (Exception ex)
            {
                return false;
            }
        }

        return contents.isDataFlavorSupported(graphFlavor);
    }

    /**
     * Clears all of the affected object lists.
     */
    public void clearAffectedObjectLists()
    {
        affectedGraphList.clear();
        affectedNodeList.clear();
        affectedEdgeList.clear();
        affectedEdgeLabelList.clear();
        affectedNodeLabelList.clear();
        affectedConnectorLabelList.clear();
    }

    /**
     * Query method. Returns the last graph manager used to find the affected
     * objects.
     */
    TSDGraphManager getOriginalGraphManager()
    {
        return originalGraphManager;
    }

    /**
     * Sets the original graph manager to this and computes
     * all of the list of the affected object for a last cut,
     * copy, or paste operation.
     * @param originalGraphManager The graph manager containing the original
     *            objects.
     * @param originalServiceInputData The service input data associated with the
     * graph manager, which would be the data for the top level graph manager.  
     *            It can be null, in which case those references will not be set in the clipboard
     *            service input data.
     * @param nodeList The list of nodes that are to be copied.
     * @param edgeList The list of edges that are to be copied.
     * @param nodeLabelList The list of node labels that are to be copied.
     * @param connectorLabelList The list of connector labels that are to be
     *            copied.
     * @param edgeLabelList The list of edge labels that are to be copied.
     */
    public void setAffectedObjectLists(TSDGraphManager originalGraphManager, TSOptionData originalServiceInputData, 
                                       List nodeList, List edgeList, List nodeLabelList,
                                       List connectorLabelList, List edgeLabelList)
    {
        if (originalGraphManager != null)
        {
            this.originalGraphManager = originalGraphManager;
            this.originalServiceInputData = originalServiceInputData;
            // The caller's lists are kept by reference, not copied. computeAffectedObjectLists
            // iterates all five, so none may be null. With a null graph manager, nothing changes.
            this.inputNodeList = nodeList;
            this.inputEdgeList = edgeList;
            this.inputEdgeLabelList = edgeLabelList;
            this.inputNodeLabelList = nodeLabelList;
            this.inputConnectorLabelList = connectorLabelList;
            computeAffectedObjectLists();
        }
    }

    /**
     * Computes all of the list of the affected objects for a last cut, copy,
     * or paste operation. Based on the original graph manager, computes all of
     * the graphs for the hierarchy and all nodes and edges using the utility
     * object of the nodes, edges and graphs.
     */
    void computeAffectedObjectLists()
    {
        // Marked, visited and traversed flags are used as scratch state below, so all must be
        // clear on entry. The final unmarking pass restores that state.
        TSSystem.tsAssert(!getOriginalGraphManager().hasMarkedObject());
        TSSystem.tsAssert(!getOriginalGraphManager().hasVisitedNodes());
        TSSystem.tsAssert(!getOriginalGraphManager().hasTraversedEdges());

        // Graph marks live in utility objects, so leftover values such as clones from an earlier
        // operation would read as marks.
        getOriginalGraphManager().nullifyUtilityObject();
        clearAffectedObjectLists();
        // cloneEdge refills this list during the copy that follows.
        partiallyAffectedEdgeList.clear();
        // First compute affected graphs. This method marks the utility
        // object of the graphs involved and includes the affected ones in the
        // affectedGraphList
        computeAffectedGraphLists();
        // Second mark with "Marked" all selected objects
        markGraphObjectsOfLists(true);
        // Third create all the affected object list using the marks
        // for the selection and the graph list for the affected graphs
        for (TSDGraph graph : (List<TSDGraph>) affectedGraphList())
        {
            // This runs after graphs are marked "1L" and input nodes and edges are flagged, so it
            // collects only flagged members of affected graphs.
            addGraphAffectedObjectsToLists(graph);
        }
        // Calculate intergraph edges
        addIntergraphAffectedObjectsToLists();
        // Fourth reset again all the marks of the "Marked" list
        markGraphObjectsOfLists(false);
    }

    /**
     * Returns the clipboard graph manager, creating it from the class of the
     * original graph manager if needed.
     */
    public TSDGraphManager getClipboardGraphManager()
    {
        // The manager is created once and reused by later copies. No manager is created while no
        // original graph manager is set.
        if (clipboardGraphManager == null)
        {
            TSSystem.tsAssert(getOriginalGraphManager() != null);
            if (getOriginalGraphManager() != null)
            {
                try
                {
                    // The clipboard manager is built from the original's runtime class, which
                    // needs an accessible no-argument constructor. Any exception here falls back
                    // to a plain TSDGraphManager. An extended manager shares the original's
                    // cloning manager.
                    clipboardGraphManager = (TSDGraphManager) getOriginalGraphManager().getClass().newInstance();
                    if (clipboardGraphManager instanceof TSEGraphManager)
                    {
                        ((TSEGraphManager) clipboardGraphManager).setCloningManager(((TSEGraphManager) getOriginalGraphManager()).getCloningManager());
                    }
                }
                catch (Exception ex)
                {
                    // Fall back to a plain TSDGraphManager.
                    clipboardGraphManager = new TSDGraphManager();
                }
            }
        }
        // Any getter that reaches the clipboard manager stamps it, but only while timeStamp is
        // negative. The stamp then stays fixed until privateCopy or reset clears it.
        if (timeStamp < 0)
        {
            timeStamp = System.currentTimeMillis();
        }

        return clipboardGraphManager;
    }

    // The procedure operates on the method
    // "markSuccessors" setting the utility object of the graphs
    // holding the input objects.
    public void computeAffectedGraphLists()
    {
        // Graphs nested under a selected node get "2L". Graphs owning selected objects, and the
        // ancestors of those holding selected nodes, get "1L". Only "1L" graphs reach
        // affectedGraphList, and every mark is removed before returning.
        TSSystem.tsAssert(getOriginalGraphManager() != null);

        Object object = null;
        TSDNode node = null;
        TSDEdge edge = null;
        TSLabel label = null;
        TSDGraph graph = null;
        TSDGraph ownerGraph = null;
        TSDGraph nestedGraph = null;

        TSDGraphManager originalGraphManager = getOriginalGraphManager();
        TSDGraph mainDisplayGraph = originalGraphManager.getMainDisplayGraph();
        Iterator it = null;
        // Iterate through all nodes and mark their nested graphs.
        for (Object element : inputNodeList())
        {
            node = (TSDNode) element;
            graph = (TSDGraph) node.getOwnerGraph();
            object = graph.getUtilityObject();
            // the node could be deleted or unviewable.
            // If the node is unviewable then don't do anything
            if (!graph.isViewable())
            {
                continue;
            }
            // When the owner graph already carries a mark, this node lies inside a selected node's
            // child graph. Its content travels with that graph, so nothing more is marked.
            if (object == null)
            {
                // Mark all graphs below that haven't already been marked.
                nestedGraph = TSNestingManager.getNestedGraph(node);
                // markSuccessors stops at graphs already carrying "2L". All "2L" marks are placed
                // before any "1L" mark, so the later loops recognize nested objects whatever the
                // order of the input lists.
                markSuccessors(nestedGraph, "2L");
            }
        }
        // fix all edges
        it = inputEdgeList().iterator();
        while (it.hasNext())
        {
            edge = (TSDEdge) it.next();
            graph = (TSDGraph) edge.getOwnerGraph();
            object = graph.getUtilityObject();
            // the edge could be deleted or unviewable
            if (!graph.isViewable())
            {
                continue;
            }
            // If the graph is unmarked then set the utility object.
            if (object == null)
            {
                // Edges and labels mark only their own graph. The final traversal still finds that
                // graph at any depth.
                graph.setUtilityObject("1L");
            }
        }
        // Fix all node labels
        it = inputNodeLabelList().iterator();
        while (it.hasNext())
        {
            label = (TSNodeLabel) it.next();
            graph = (TSDGraph) label.getOwnerGraph();
            object = graph.getUtilityObject();
            // the node could be deleted or unviewable
            if (!graph.isViewable())
            {
                continue;
            }
            // If the graph is unmarked then set the utility object.
            if (object == null)
            {
                graph.setUtilityObject("1L");
            }
        }
        // Fix all connector labels
        for (Object element : inputConnectorLabelList())
        {
            label = (TSConnectorLabel) element;
            graph = (TSDGraph) label.getOwnerGraph();
            object = graph.getUtilityObject();
            // the node could be deleted or unviewable
            if (!graph.isViewable())
            {
                continue;
            }
            // If the graph is unmarked then set the utility object.
            if (object == null)
            {
                graph.setUtilityObject("1L");
            }
        }
        // Fix all edge labels
        it = inputEdgeLabelList().iterator();
        while (it.hasNext())
        {
            label = (TSEdgeLabel) it.next();
            graph = (TSDGraph) label.getOwnerGraph();
            object = graph.getUtilityObject();
            // the edge label could be deleted or unviewable
            if (!graph.isViewable())
            {
                continue;
            }
            // If the graph is unmarked then set the utility object.
            if (object == null)
            {
                graph.setUtilityObject("1L");
            }
        }
        // Iterate through all the nodes
        for (Object element : inputNodeList())
        {
            node = (TSDNode) element;
            ownerGraph = (TSDGraph) node.getOwnerGraph();
            object = ownerGraph.getUtilityObject();
            // the node could be deleted or unviewable.
            // If the node is unviewable then don't do anything
            if (!ownerGraph.isViewable())
            {
                continue;
            }
            // A node whose graph is already marked is skipped here. In particular, a graph nested
            // in a selected node never becomes "1L".
            if (object == null)
            {
                graph = ownerGraph;
                // Mark all ancestor graphs up to the main display graph.
                while (graph != mainDisplayGraph)
                {
                    // Each graph's parent is the node or edge that owns it, and that member's
                    // owner graph is the next level up. The assert requires every such graph to
                    // lie below the main display graph.
                    graph.setUtilityObject("1L");
                    graph = (TSDGraph) graph.getParent().getOwnerGraph();
                    TSSystem.tsAssert(graph != null);
                }
                // Set the value of the top graph.
                if (graph == mainDisplayGraph && graph.getUtilityObject() == null)
                {
                    graph.setUtilityObject("1L");
                }
            }
        }
        // Find all the graphs by a traversal down the tree.
        GraphListBase graphList = new GraphListBase();
        TSNestingManager.buildAllNestedGraphList(originalGraphManager.getMainDisplayGraph(), graphList, false);
        // add the main display graph
        graphList.add(0, originalGraphManager.getMainDisplayGraph());
        // The main display graph is checked first, then the graphs in the order of
        // buildAllNestedGraphList, and affectedGraphList keeps that order.
        for (GraphListNode graphNode = graphList.getFirst(); graphNode != null; graphNode = graphNode.getNext())
        {
            TSDGraph g = (TSDGraph) graphNode.getValue();
            if (g.getUtilityObject() != null)
            {
                // Only add the graph if it was marked prior to this operation.
                if (g.getUtilityObject().equals("1L"))
                {
                    affectedGraphList().add(g);
                }
                // Both "1L" and "2L" are removed here, which leaves graph utility objects free for
                // markGraphObjectsOfLists.
                g.nullifyUtilityObject();
            }
        }
    }

    /**
     * Marks all of the objects in the Graph lists as either marked or unmarked.
     * <p>
     * The affected graphs get the utility object "1L" when marking and
     * "0L" when unmarking. Input nodes and edges whose owner graph carries that
     * utility object, and all affected nodes and edges, get their
     * {@link TSDNode#setVisited(boolean)} or
     * {@link TSEdge#setTraversed(boolean)} flag set, respectively.
     * <p>
     * Labels are visited by setting their {@link TSGraphObject#setMarked(boolean)}
     * flag.
     * 
     * @param mark If <code>true</code>, marks objects; if not,
     *            unmarks objects.
     */
    public void markGraphObjectsOfLists(boolean mark)
    {
        TSGraphObject obj = null;
        Object objectMark = null;

        // utilityObject is always one of these two literals. The == and != tests against "0L"
        // below therefore just ask whether this is the unmarking pass.
        String utilityObject = "1L";
        if (!mark)
        {
            utilityObject = "0L";
        }

        TSDNode node = null;
        TSDEdge edge = null;
        TSLabel label = null;

        Iterator it = affectedGraphList().iterator();
        while (it.hasNext())
        {
            obj = (TSDGraph) it.next();
            objectMark = obj.getUtilityObject();
            // A graph is rewritten when its mark differs from the target, with null counted as
            // "0L". Unmarking therefore leaves affected graphs holding "0L" rather than null.
            if (objectMark == null && utilityObject != "0L" || objectMark != null
                    && !objectMark.equals(utilityObject))
            {
                obj.setUtilityObject(utilityObject);
            }
        }
        it = inputNodeList().iterator();
        while (it.hasNext())
        {
            node = (TSDNode) it.next();
            TSDGraph graph = (TSDGraph) node.getOwnerGraph();
            // Input nodes change only in graphs carrying the current mark. While unmarking, a null
            // mark also matches, so nodes in graphs that were never marked are reset too. Called
            // from computeAffectedObjectLists, this means only input nodes inside affected graphs
            // become visited.
            objectMark = graph.getUtilityObject();
            // ensure that this node is viewable.
            if (graph == null || !graph.isViewable() || !(objectMark == null && utilityObject == "0L" || objectMark != null
                    && objectMark.equals(utilityObject)))
                continue;
            if (node.isVisited() != mark)
            {
                node.setVisited(mark);
            }
        }

        for (Object element : inputEdgeList())
        {
            edge = (TSDEdge) element;
            // If the edge is a viewable intergraph edge, then set it to the visit mark. 
            TSDGraph
                ownerGraph = (TSDGraph) edge.getOwnerGraph();
            objectMark = ownerGraph.getUtilityObject();
            // Viewable intergraph edges are set whatever the mark of their owner graph.
            boolean markIntergraphEdge = edge.isIntergraphEdge() && edge.isViewable();
            if (markIntergraphEdge || 
                (ownerGraph != null && ownerGraph.isViewable() && 
                 (objectMark == null && utilityObject == "0L" || objectMark != null
                    && objectMark.equals(utilityObject)) && edge.isTraversed() != mark))
            {
                edge.setTraversed(mark);
            }
        }
        // These lists are empty during the marking pass of computeAffectedObjectLists. In the
        // unmarking pass they clear the flags of everything collected, including the label marks
        // set by addGraphAffectedObjectsToLists.
        for (Object element : affectedNodeList())
        {
            node = (TSDNode) element;
            if (node.isVisited() != mark)
            {
                node.setVisited(mark);
            }
        }
        for (Object element : affectedEdgeList())
        {
            edge = (TSDEdge) element;
            if (edge.isTraversed() != mark)
            {
                edge.setTraversed(mark);
            }
        }
        for (Object element : affectedNodeLabelList())
        {
            label = (TSNodeLabel) element;
            if (label.isMarked() != mark)
            {
                label.setMarked(mark);
            }
        }
        for (Object element : affectedConnectorLabelList())
        {
            label = (TSConnectorLabel) element;
            if (label.isMarked() != mark)
            {
                label.setMarked(mark);
            }
        }
        for (Object element : affectedEdgeLabelList())
        {
            label = (TSEdgeLabel) element;
            if (label.isMarked() != mark)
            {
                label.setMarked(mark);
            }
        }
    }

    /**
     * Query method.
     */
    public List affectedGraphList()
    {
        return affectedGraphList;
    }

    /**
     * Adds all of the marked objects of the given graph, and the input labels
     * owned by it, to the affected lists.
     */
    void addGraphAffectedObjectsToLists(TSDGraph graph)
    {
        Object obj = null;
        TSLabel label = null;

        // Add all nodes which are considered visited
        Iterator it = graph.nodes().iterator();
        while (it.hasNext())
        {
            // The visited and traversed flags come from markGraphObjectsOfLists, so this must run
            // between its marking and unmarking passes.
            obj = (TSDNode) it.next();
            if (((TSDNode) obj).isVisited())
            {
                affectedNodeList.add((TSDNode) obj);
            }
        }
        // Add all edges already marked somewhere else
        it = graph.edges().iterator();
        while (it.hasNext())
        {
            obj = (TSDEdge) it.next();
            if (((TSDEdge) obj).isTraversed())
            {
                affectedEdgeList.add((TSDEdge) obj);
            }
        }
        // Add all edges labels owned by the graph
        for (Object element : inputEdgeLabelList())
        {
            // Edge label marks are reset on every call, so the mark check below drops duplicates
            // only within one graph's pass. Node label marks are not reset, so a node label listed
            // twice is added once overall.
            label = (TSLabel) element;
            ((TSEdgeLabel) label).setMarked(false);
        }
        for (Object element : inputEdgeLabelList())
        {
            label = (TSEdgeLabel) element;
            if (label.getOwnerGraph() == graph && !((TSEdgeLabel) label).isMarked())
            {
                ((TSEdgeLabel) label).setMarked(true);
                affectedEdgeLabelList.add(label);
            }
        }
        // Add all node labels whose owners belong to the graph
        for (Object element : inputNodeLabelList())
        {
            label = (TSLabel) element;
            if (((TSNodeLabel) label).getOwnerGraph() == graph && !((TSNodeLabel) label).isMarked())
            {
                ((TSNodeLabel) label).setMarked(true);
                affectedNodeLabelList.add((TSNodeLabel) label);
            }
        }
        // Add all connector labels whose owners belong to the graph
        for (Object element : inputConnectorLabelList())
        {
            label = (TSConnectorLabel) element;
            if (((TSConnectorLabel) label).getOwnerGraph() == graph && !((TSConnectorLabel) label).isMarked() &&
                !((TSConnectorLabel) label).getOwner().isMarked())
            {
                ((TSConnectorLabel) label).setMarked(true);
                affectedConnectorLabelList.add(label);
            }
        }
    }

    /**
     * Marks intergraph edges, adding them to the list of affected objects.
     */
    public void addIntergraphAffectedObjectsToLists()
    {
        Object obj = null;
        TSDGraphManager gm = getOriginalGraphManager();
        TSDGraph intergraph = null;
        // Get an intergraph
        if (gm != null)
        {
            intergraph = (TSDGraph) gm.queryIntergraph();
        }
        // add all edges already marked somewhere else
        if (intergraph != null)
        {
            Iterator it = gm.intergraphEdges().iterator();
            while (it.hasNext())
            {
                obj = (TSDEdge) it.next();
                if (((TSDEdge) obj).isTraversed())
                {
                    affectedEdgeList.add((TSDEdge) obj);
                }
            }
            // Add the intergraph label edges
            for (Object element : inputEdgeLabelList())
            {
                TSLabel label = (TSLabel) element;
                if (label.getOwnerGraph() == intergraph)
                {
                    affectedEdgeLabelList.add((TSEdgeLabel) label);
                    ((TSEdgeLabel) label).setMarked(true);
                }
            }
            // Add the intergraph to the list of affected graphs
            if (!affectedGraphList().contains(intergraph))
            {
                // The intergraph is not part of the traversal in computeAffectedGraphLists, so it
                // is appended here, after the nested graphs.
                affectedGraphList().add(intergraph);
            }
        }
    }

    /**
     * Query method.
     */
    public List affectedNodeLabelList()
    {
        return affectedNodeLabelList;
    }

    /**
     * Query method.
     */
    public List affectedEdgeLabelList()
    {
        return affectedEdgeLabelList;
    }

    /**
     * Query method.
     */
    public List affectedConnectorLabelList()
    {
        return affectedConnectorLabelList;
    }

    /**
     * Query method.
     */
    public TSDGraph getClipboardGraph()
    {
        // This uses queryClipboardGraphManager, so it never creates the manager and returns null
        // before the first copy or fetch.
        TSDGraphManager gm = queryClipboardGraphManager();
        TSDGraph graph = null;
        if (gm != null)
        {
            graph = gm.getMainDisplayGraph();
        }
        return graph;
    }

    /**
     * Stores the current clipboardGraphManager into the current clipboard.
     * The graph manager is stored into the system clipboard in string
     * format by using XML, or otherwise stored as is within the clipboard.
     */
    private void storeClipboardGraphManager()
    {
        try
        {
            Transferable newContents;
            if (isUsingSystemClipboard() && this.isUsingXML())
            {
                // The text layout matches createGraphFromStringManager. MAGIC_LINE and the time
                // stamp share the first line, the manager class name comes next, then the service
                // input data class name or "null". Each line ends in '\n', and the XML body
                // follows.
                StringWriter out = new StringWriter(); // remember to close the
                // StringWriter.
                // Create the Magic line at first.
                out.write(MAGIC_LINE);
                out.write(Long.toString(timeStamp));
                out.write('\n');
                out.write(clipboardGraphManager.getClass().getName());
                out.write('\n');
                if (clipboardServiceInputData != null)
                {
                    out.write(clipboardServiceInputData.getClass().getName());
                    out.write('\n');
                }
                else
                {
                    out.write("null");
                    out.write('\n');
                }
                xmlWrite(out, clipboardGraphManager, clipboardServiceInputData);
                out.close(); // closing the StringWriter, in order to free up
                // resources.

                // The XML text is stored as a plain string.
                newContents = new StringSelection(out.toString());
            }
            else
            {
                // When XML is off, or the clipboard is not the system one, the manager object
                // itself goes into the clipboard through GraphTransferable.
                newContents = new GraphTransferable(clipboardGraphManager);

            }
            getClipboard().setContents(newContents, this);
        }
        catch (Exception ex)
        {
            // Failures are printed and swallowed, so a copy or cut returns normally even when the
            // clipboard was not updated.
            TSSystem.printException(ex, 2);
        }
    }

    /**
     * Query method.
     */
    public List affectedNodeList()
    {
        return affectedNodeList;
    }

    /**
     * Query method.
     */
    public List affectedEdgeList()
    {
        return affectedEdgeList;
    }

    /**
     * Query method.
     */
    public List partiallyAffectedEdgeList()
    {
        return partiallyAffectedEdgeList;
    }

    /**
     * Query method.
     */
    public TSDEdge getDemoEdge()
    {
        if (getClipboardGraphManager() != null)
        {
            TSGraph graph = getClipboardGraphManager().getMainDisplayGraph();
            if (graph != null)
            {
                // Index 0 holds the demo edge because createClipboardGraph adds it first.
                return (TSDEdge) graph.edges().get(0);
            }
        }
        return null;
    }

    /**
     * Query method.
     */
    public TSDNode getDemoNode()
    {
        TSDNode demoNode = null;
        if (getClipboardGraphManager() != null)
        {
            TSGraph graph = getClipboardGraphManager().getMainDisplayGraph();
            if (graph != null)
            {
                // Index 0 holds the demo node because createClipboardGraph adds it first.
                demoNode = (TSDNode) graph.nodes().get(0);
            }
        }
        return demoNode;
    }

    /**
     * Query method.
     */
    public TSConnector getDemoConnector()
    {
        TSConnector demoConnector = null;
        TSDNode demoNode = getDemoNode();
        if (demoNode != null)
        {
            // Index 0 holds the demo connector because createClipboardGraph adds it first.
            demoConnector = (TSConnector) demoNode.connectors().get(0);
        }
        return demoConnector;
    }

    /**
     * Computes the center of the given clipboard graph.
     * 
     * @param includeAll Includes all nodes and edges, except the demo ones, for
     *            the bounds computation.
     * @param includeEdgeLabels Includes all edge labels for the bounds
     *            computation.
     * @param includeNodeLabels Includes all node labels for the bounds
     *            computation.
     * @param includeConnectorLabels Includes all connector labels for the bounds
     *            computation.
     */
    public TSPoint getCenterOfClipboardGraph(boolean includeAll, boolean includeEdgeLabels, 
                                             boolean includeNodeLabels, boolean includeConnectorLabels)
    {
        TSGraph clipboardGraph = getClipboardGraph();
        TSRect bounds = new TSRect();
        TSRect tempBounds = new TSRect();
        // boundsComputed becomes 1 at the first included rectangle, which seeds the bounds; later
        // rectangles merge into it. Rectangles spanning x 0 to 10 and x 20 to 30, both over y 0 to
        // 10, give x 0 to 30, y 0 to 10, centered at (15, 5). With nothing included, the center of
        // a default-constructed TSRect is returned.
        int boundsComputed = 0;
        
        if (includeAll)
        {
            for (TSDEdge edge : (List<TSDEdge>) (List) clipboardGraph.edges())
            { // traverse in tsdgraph
                // The hidden demo objects are skipped so that they do not shift the center.
                if (edge != getDemoEdge())        // if it's not the demo edge
                {
                    tempBounds = new TSRect(edge.getLocalBounds()); // finds the local bounds

                    if (boundsComputed == 0)                 // if its the first time
                    {                                        
                        bounds = new TSRect(tempBounds);      // make the bounds equal to the temp bounds
                        boundsComputed = 1;
                    }
                    else
                    {
                        bounds.merge(tempBounds);       
                    }
                }
            }
            for (TSDNode node : (List<TSDNode>) (List) clipboardGraph.nodes())
            {
                if (node != getDemoNode())
                {
                    tempBounds = new TSRect(node.getLocalBounds());

                    if (boundsComputed == 0)
                    {
                        bounds = new TSRect(tempBounds);
                        boundsComputed = 1;
                    }
                    else
                    {
                        bounds.merge(tempBounds);
                    }
                }
            }
        }
        // The labels are taken from the demo edge, node and connector, so these flags need a
        // clipboard graph with its demo objects.
        if (includeEdgeLabels)
        {
            for (Object element : getDemoEdge().labels())
            {
                TSLabel label = (TSEdgeLabel) element;
                tempBounds = new TSRect(label.getLocalBounds());
                
                if (boundsComputed == 0)
                {
                    bounds = new TSRect(tempBounds);
                    boundsComputed = 1;
                }
                else
                {
                    bounds.merge(tempBounds);
                }
            }
        }

        if (includeNodeLabels)
        {
            for (Object element : getDemoNode().labels())
            {
                TSLabel label = (TSNodeLabel) element;
                tempBounds = new TSRect(label.getLocalBounds());
                
                if (boundsComputed == 0)
                {
                    bounds = new TSRect(tempBounds);
                    boundsComputed = 1;
                }
                else
                {
                    bounds.merge(tempBounds);
                }
            }
        }

        if (includeConnectorLabels)
        {
            for (Object element : getDemoConnector().labels())
            {
                TSLabel label = (TSConnectorLabel) element;
                tempBounds = new TSRect(label.getLocalBounds());
                
                if (boundsComputed == 0)
                {
                    bounds = new TSRect(tempBounds);
                    boundsComputed = 1;
                }
                else
                {
                    bounds.merge(tempBounds);
                }
            }
        }        
        return new TSPoint(bounds.getCenter());
    }

    /**
     * Query method.
     */
    public TSDGraphManager queryClipboardGraphManager()
    {
        return clipboardGraphManager;
    }

    /**
     * Query method.
     */
    public List inputNodeList()
    {
        return inputNodeList;
    }

    /**
     * Query method.
     */
    public List inputEdgeList()
    {
        return inputEdgeList;
    }

    /**
     * Query method.
     */
    public List inputNodeLabelList()
    {
        return inputNodeLabelList;
    }

    /**
     * Query method.
     */
    public List inputEdgeLabelList()
    {
        return inputEdgeLabelList;
    }

    /**
     * Query method.
     */
    public List inputConnectorLabelList()
    {
        return inputConnectorLabelList;
    }

    // Sets the given utility object on the graph and, recursively, on all
    // graphs nested in it, including a non-empty hide graph.
    void markSuccessors(TSDGraph graph, String uobj)
    {
        Object obj = null;

        if (graph != null)
        {
            // This implies that the graph has not yet been set.
            obj = graph.getUtilityObject();
            // Recursion stops at graphs already carrying uobj, so each graph is handled once per
            // marking. A null mark counts as "0L".
            if (obj == null && uobj != "0L" || obj != null && !obj.equals(uobj))
            {
                graph.setUtilityObject(uobj);

                // Find all nested graphs.
                List<TSDGraph> nestedList = new Vector<TSDGraph>();
                TSNestingManager.buildNestedGraphList(graph, nestedList, false);
                TSDGraph hideGraph = graph.hideGraph();
                // An empty hide graph is skipped. One with nodes, edges or disconnected edges is
                // marked like any nested graph.
                if (hideGraph != null && (hideGraph.numberOfNodes() != 0 || hideGraph.numberOfEdges() != 0 || hideGraph
                        .numberOfDisconnectedEdges() != 0))
                {
                    nestedList.add(hideGraph);
                }
                // Make a recursive call on all graphs reachable from this.
                for (TSDGraph nestedGraph : nestedList)
                {
                    markSuccessors(nestedGraph, uobj);
                }
            }
        }
    }

    /**
     * Rebuilds the clipboard from the current affected lists and publishes it: empties the
     * manager, recreates the hidden demo objects, clones the affected objects, then stores the
     * result in the clipboard. It does not recompute the affected lists.
     */
    void privateCopy()
    {
        // emptyTopology goes through getClipboardGraphManager, which may create and stamp the
        // manager. The stamp is then cleared so that the getClipboardGraphManager call inside
        // createClipboardGraph gives this copy a fresh stamp, which storeClipboardGraphManager
        // writes out.
        getClipboardGraphManager().emptyTopology();

        // Reset the time stamp; it is renewed by the next call to
        // getClipboardGraphManager().
        timeStamp = -1;

        // Creates the demo graph.
        createClipboardGraph();

        // Copies graph elements to the clipboard (graph manager).
        copyToClipboard();

        // Stores the clipboard graph manager into the clipboard.
        storeClipboardGraphManager();
    }

    /**
     * Copies all the nodes and edges of the
     * <code>affectedNodeList</code> and <code>affectedEdgeList</code>,
     * along with the affected labels, to the clipboard graph manager.
     * If the original graph manager is deep, the nesting information is
     * copied as well.
     */
    void copyToClipboard()
    {
        // A zero shift keeps copied objects at their top-level positions; paste applies the real
        // shift.
        TSSize shiftAmount = new TSSize(0.0, 0.0);

        TSSystem.tsAssert(getOriginalGraphManager() != null);

        if (!getOriginalGraphManager().deep()) // since we don't want to follow
        // nesting, just reproduce
        // everything flat
        {
            flatCopy(getClipboardGraph(), shiftAmount);
        }
        else
        {
            // Empty the child graph forest of the clipboard graph manager.
            getClipboardGraphManager().getChildGraphForest().emptyTopology();
            // copyNestingInfo must follow flatCopy and precede the nullify below, because it finds
            // each original's clone through its utility object.
            flatCopy(getClipboardGraph(), shiftAmount);
            copyNestingInfo(); // copies nesting information for graphs, nodes
            // and edges.
        }

        // Reset the original graph utility object, so that no memory leaks
        // happen, since the clones point to these items.
        getOriginalGraphManager().nullifyUtilityObject();

    }

    /**
     * Clones all the affected nodes, edges and labels into the given clipboard
     * graph. See {@link #copyToClipboard()} .
     */
    private void flatCopy(TSDGraph clipboardGraph, TSSize shiftAmount)
    {
        // The clipboard service data is a new instance of the original's class, built on the
        // clipboard manager. Without a constructor taking a TSDGraphManager, service data is not
        // copied.
        if ((originalServiceInputData != null) && (clipboardGraphManager != null))
        {
            try
            {
                clipboardServiceInputData = originalServiceInputData.getClass()
                        .getConstructor(TSDGraphManager.class)
                        .newInstance(new Object[] {clipboardGraphManager});
                // If the option data is present, also sets the internal service name.
                if ((clipboardServiceInputData instanceof TSServiceInputData) &&
                        (originalServiceInputData instanceof TSServiceInputData))
                {
                    ((TSServiceInputData) clipboardServiceInputData).setInternalServiceName(
                    ((TSServiceInputData) originalServiceInputData).getInternalServiceName());
                }
            }
            catch (Exception ex)
            {
                clipboardServiceInputData = null;
            }
        }
        else
        {
            clipboardServiceInputData = null;
        }

        // Route all object cloning routines to the utility object in order to circumvent
        // the default protection clauses in the cloning procedures.
        TSGraphObject.setStoreCloneInUtilityObject(true);

        // Copy all affected nodes to the demo graphs.
        TSDNode nodeClone = null;
        // With a clipboard graph, every node goes into it flat. Without one, each clone goes back
        // into its original's graph.
        for (TSDNode node : (List<TSDNode>) affectedNodeList())
        {
            TSDGraph clipboardGraphHolder;
            if (clipboardGraph != null)
                clipboardGraphHolder = clipboardGraph;
            else
                clipboardGraphHolder = (TSDGraph) node.getOwnerGraph(); // otherwise nodes go to their own graphs.
            // The clone receives the original's getBounds rather than its local bounds. Clipboard
            // positions therefore do not depend on how deeply the original was nested, and paste
            // converts them back with an inverse expanded transform.
            nodeClone = (TSDNode) node.clone();
            clipboardGraphHolder.insert(nodeClone);
            // Clone the child graphs of the node, if any.
            TSDGraph childGraph = (TSDGraph) node.getChildGraph();
            // Child graphs are cloned once the node clone exists, since cloneChildGraphs attaches
            // them to the clone found in the node's utility object.
            if (childGraph != null)
            {
                cloneChildGraphs(node, clipboardGraphHolder.getOwnerGraphManager());
            }
            
            // Now hookup every service input data reference from the old object to the clone.
            copyNodeRelatedServiceInputData(node, nodeClone, originalServiceInputData, clipboardServiceInputData);

            // Since the node clone is in place, storing the relative logical bounds
            // will work.
            if (nodeClone != null)
            {
                nodeClone.setLocalBoundsInternal(node.getBounds());
            }
        }

        // Collect intergraph edges.
        for (Object edgeObj : getOriginalGraphManager().intergraphEdges())
        {
            TSDEdge edge = (TSDEdge) edgeObj;
            TSDNode srcNode = (TSDNode) edge.getSourceNode();
            TSDNode tarNode = (TSDNode) edge.getTargetNode();
            TSDGraph srcGraph = (TSDGraph) srcNode.getOwner();
            TSDGraph tarGraph = (TSDGraph) tarNode.getOwner();
            //Get common owner graph;
            TSDGraph commonOwnerGraph = (TSDGraph) (tarGraph.getOwnerGraphManager()).getCommonOwnerGraph(srcGraph, tarGraph);
            //Include the edge whose parent link is in the affected edge list
            //or whose graph has been cloned.
            boolean include = false;
            // The walk goes up from the common owner graph of the edge's ends. The edge is
            // included when a graph on the way was cloned (its utility object is a TSDGraph) or is
            // owned by an affected edge. An edge between two nodes inside a copied node's child
            // graph is therefore carried along with that graph.
            while (!include && commonOwnerGraph != null)
            {
                include = include | (commonOwnerGraph.getUtilityObject() instanceof TSDGraph);
                include = include | (commonOwnerGraph.getParent() != null && affectedEdgeList.contains(commonOwnerGraph.getParent()));
                if (commonOwnerGraph.getParent() != null)
                {
                    commonOwnerGraph = (TSDGraph) commonOwnerGraph.getParent().getTransformGraph();
                }
                else
                {
                    commonOwnerGraph = null;
                }
            }
            if (include && !affectedEdgeList().contains(edge))
            {
                affectedEdgeList().add(edge);
            }
        }

        // Copy all affected edges to the demo graphs.
        for (TSDEdge edge : (List<TSDEdge>) affectedEdgeList())
        {
            TSDNode srcNode = (TSDNode) edge.getSourceNode();
            TSDNode tarNode = (TSDNode) edge.getTargetNode();
            // Edges with no cloned end are skipped. Those with one cloned end are copied, and
            // cloneEdge records them as partially affected.
            if (srcNode.getUtilityObject() != null || tarNode.getUtilityObject() != null)
            {
                // Get graph.
                TSDGraph clipboardGraphHolder;
                if (clipboardGraph != null)
                    clipboardGraphHolder = clipboardGraph;
                else
                    clipboardGraphHolder = (TSDGraph) edge.getOwnerGraph(); // otherwise edges go to their own graphs.
                // Clone edge and paste in proper graph.
                cloneEdge(edge, srcNode, tarNode, clipboardGraphHolder, shiftAmount);
            }
        }

        // first get the proper labels for the owners.
        TSDEdge edge = getDemoEdge();
        // With a clipboard graph, every copied label hangs on the demo edge, node or connector,
        // whatever its original owner. Paste to an edge, node or connector reads the labels from
        // there.
        for (TSEdgeLabel label : (List<TSEdgeLabel>) affectedEdgeLabelList())
        {
            if (clipboardGraph == null)
            {
                edge = (TSDEdge) label.getOwner();
            }
            // Insert the clones into the right owner's list -- the demo graphs.
            TSEdgeLabel labelClone = (TSEdgeLabel) label.clone();
            edge.insert(labelClone);
            // Service input data restoration.  Only done if the service input data objects
            // are present.
            copyServiceInputData(label, labelClone, originalServiceInputData, clipboardServiceInputData);
            // Restore the labels.
            if (labelClone != null)
            {
                labelClone.setLocalBounds(label.getBounds());
            }
        }
        TSDNode node = getDemoNode();
        for (TSNodeLabel label : (List<TSNodeLabel>) affectedNodeLabelList())
        {
            if (clipboardGraph == null)
            {
                node = (TSDNode) label.getOwner();
            }
            // Insert the clones into the right owner's list -- the demo graphs.
            TSNodeLabel labelClone = (TSNodeLabel) label.clone();
            node.insert(labelClone);
            // Service input data restoration.  Only done if the service input data objects
            // are present.
            copyServiceInputData(label, labelClone, originalServiceInputData, clipboardServiceInputData);            
            // Restore the labels.
            if (labelClone != null)
            {
                labelClone.setLocalBounds(label.getBounds());
            }
        }
        TSConnector connector = getDemoConnector();
        for (TSConnectorLabel label : (List<TSConnectorLabel>) affectedConnectorLabelList())
        {
            if (clipboardGraph == null)
            {
                connector = (TSConnector) label.getOwner();
            }
            // Insert the clones into the right owner's list -- the demo graphs.
            TSConnectorLabel labelClone = (TSConnectorLabel) label.clone();
            connector.insert(labelClone);
            // Service input data restoration.  Only done if the service input data objects
            // are present.
            copyServiceInputData(label, labelClone, originalServiceInputData, clipboardServiceInputData);                        
            // Restore the labels.
            if (labelClone != null)
            {
                labelClone.setLocalBounds(label.getBounds());
            }
        }

        // Turn off cloning utility object.
        TSGraphObject.setStoreCloneInUtilityObject(false);
    }

    /**
     * Copies the nesting structure information of the recently copied objects,
     * expanding the clones of expanded nodes, and updates the bounds of all
     * clipboard graphs.
     */
    private void copyNestingInfo()
    {
        TSSystem.tsAssert(getOriginalGraphManager() != null);
        if (getOriginalGraphManager() == null)
        {
            return;
        }

        TSDGraph originalChildGraph = null;
        TSGraphMember objToClone = null;
        TSGraphMember utilityObject = null;

        // Both nodes and edges can own child graphs, so both are scanned.
        List<TSGraphMember> nestedOwners = new Vector<TSGraphMember>(affectedNodeList());
        nestedOwners.addAll(affectedEdgeList());

        for (TSGraphMember element : nestedOwners)
        {
            // Get the originating member of the graph.
            objToClone = element;
            // Retrieve the original graph located in this clone.
            originalChildGraph = (TSDGraph) objToClone.getChildGraph();
            // Retrieve the clone item.
            utilityObject = (TSGraphMember) objToClone.getUtilityObject();
            // Make sure that the children of this graph are expanded on copy
            // where needed.
            expandNecessaryCloneNodes(originalChildGraph);

            if (objToClone instanceof TSDNode)
            {
                TSDNode originalNode = (TSDNode) objToClone;
                TSDNode cloneNode = (TSDNode) utilityObject;
                // An expanded original gets an expanded clone with its expanded-node data copied.
                // Nested members are handled first by expandNecessaryCloneNodes.
                if (originalNode.isExpanded() && cloneNode != null)
                {
                    ((TSDGraphManager) cloneNode.getOwnerGraphManager()).expandNodeOnCopy(cloneNode);
                    cloneNode.expandedNodeExtension().copy(originalNode.expandedNodeExtension());
                }
            }
        }

        // Update the bounds of all clipboard graphs.
        for (TSDGraph graph : (List<TSDGraph>) (List) getClipboardGraphManager().graphs(false))
        {
            // Bounds are updated after all expansions, so each graph covers its final content.
            graph.updateBounds();
        }

    }

    /**
     * Makes sure that all of the children of the graph are expanded on copy, if
     * applicable.
     * 
     * @param inOriginal The original graph whose children have to be checked.
     */
    private void expandNecessaryCloneNodes(TSDGraph inOriginal)
    {
        if (inOriginal == null)
        {
            return;
        }

        List<TSGraphMember> nestedMembers = new Vector<TSGraphMember>(inOriginal.nodes());
        nestedMembers.addAll(inOriginal.edges());
        // Members of the hide graph, including disconnected edges, are scanned as well.
        TSGraph hideGraph = inOriginal.hideGraph();
        if (hideGraph != null)
        {
            nestedMembers.addAll(hideGraph.nodes());
            nestedMembers.addAll(hideGraph.edges());
            nestedMembers.addAll(hideGraph.disconnectedEdges());
        }
        for (TSGraphMember currentMember : nestedMembers)
        {
            TSGraphMember currentClone = (TSGraphMember) currentMember.getUtilityObject();
            TSDGraph currentGraph = (TSDGraph) currentMember.getChildGraph();

            // Recursion comes before expanding the current member, so inner clones are expanded
            // before outer ones.
            if (currentGraph != null)
            {
                expandNecessaryCloneNodes(currentGraph);
            }

            if (currentMember instanceof TSDNode)
            {
                TSDNode originalNode = (TSDNode) currentMember;
                TSDNode cloneNode = (TSDNode) currentClone;
                // This needs utility objects that still hold clones. A member without a clone is
                // skipped.
                if (originalNode.isExpanded() && cloneNode != null)
                {
                    ((TSDGraphManager) cloneNode.getOwnerGraphManager()).expandNodeOnCopy(cloneNode);
                    cloneNode.expandedNodeExtension().copy(originalNode.expandedNodeExtension());
                }
            }
        }
    }

    /**
     * Clones an edge and sets all of the appropriate cloned fields.
     * 
     * @param edge The edge to be cloned.
     * @param sn The source node to be used.
     * @param tn The target node to be used.
     * @param owner The owner to be used.
     */
    private void cloneEdge(TSDEdge edge, TSDNode sn, TSDNode tn, TSDGraph owner, TSSize shiftAmount)
    {
        // Route all object cloning routines to the utility object in order to circumvent
        // the default protection clauses in the cloning procedures.
        TSGraphObject.setStoreCloneInUtilityObject(true);

        TSPoint pointLocation = new TSPoint();
        TSDGraph commonOriginalGraph = null;

        boolean isRemainingEdge = false;

        // Clones the edge.
        TSDEdge edgeClone = (TSDEdge) edge.clone();

        // Now we set the nodes, and the graph.
        if (sn.getUtilityObject() == null)
        {
            // An end without a clone stays on the original node, which makes the clone a remaining
            // edge.
            edgeClone.setSourceNode(sn);
            isRemainingEdge = true;
        }
        else
        {
            edgeClone.setSourceNode((TSDNode) sn.getUtilityObject());
        }
        if (tn.getUtilityObject() == null)
        {
            edgeClone.setTargetNode(tn);
            isRemainingEdge = true;
        }
        else
        {
            edgeClone.setTargetNode((TSDNode) tn.getUtilityObject());
        }
        // Need to move the position of the route now, in order to make the
        // movement uniform.
        if (edgeClone != null)
        {
            // Get the common owner graph
            TSGraphObject extSourceNode = (TSDNode) edge.getSourceNode();
            TSGraphObject extTargetNode = (TSDNode) edge.getTargetNode();
            TSDGraph srcGraph = (TSDGraph) extSourceNode.getOwner();
            TSDGraph tarGraph = (TSDGraph) extTargetNode.getOwner();
            commonOriginalGraph = (TSDGraph) srcGraph.getOwnerGraphManager().getCommonOwnerGraph(srcGraph, tarGraph);
            // If the common graph of the original ends was cloned, its utility object is that
            // clone and the route moves with it. Otherwise each path node and label is converted
            // into top-level coordinates and shifted, which matches the top-level bounds flatCopy
            // gives the node clones.
            if (commonOriginalGraph != null && !(commonOriginalGraph.getUtilityObject() instanceof TSDGraph))
            {
                Iterator originalPathNodes = edge.pathNodes().iterator();
                Iterator clonePathNodes = edgeClone.pathNodes().iterator();
                // Path nodes and labels of the original and the clone are paired by their position
                // in the lists.
                while (originalPathNodes.hasNext() && clonePathNodes.hasNext())
                {
                    TSPNode currentPathNode = (TSPNode) originalPathNodes.next();
                    pointLocation = new TSPoint();
                    currentPathNode.getLocalCenter(pointLocation);
                    // Get the transform of that point in the common graph
                    commonOriginalGraph.expandedTransformPoint(pointLocation);
                    // Now place the moved point into the clone.
                    pointLocation.moveBy(shiftAmount);
                    ((TSPNode) clonePathNodes.next()).assignCenter(pointLocation.getX(), pointLocation.getY());
                }
                // Both iterations should end at the same time.
                TSSystem.tsAssert(!clonePathNodes.hasNext() && !originalPathNodes.hasNext());
                Iterator originalLabels = edge.labels().iterator();
                Iterator cloneLabels = edgeClone.labels().iterator();

                while (originalLabels.hasNext() && cloneLabels.hasNext())
                {
                    TSLabel currentEdgeLabel = (TSEdgeLabel) originalLabels.next();
                    pointLocation = new TSPoint(currentEdgeLabel.getLocalCenter());
                    // Get the transform of that point in the common graph
                    commonOriginalGraph.expandedTransformPoint(pointLocation);
                    // Now place the moved point into the clone.
                    pointLocation.moveBy(shiftAmount);
                    ((TSEdgeLabel) cloneLabels.next()).assignCenter(pointLocation.getX(), pointLocation.getY());
                }
            }
        }
        // A remaining edge goes straight into the owner graph and is listed in
        // partiallyAffectedEdgeList. Any other clone is inserted by the owner graph's manager
        // between its two cloned ends.
        if (isRemainingEdge)
        {
            owner.insert(edgeClone);
            // Remember the edges that keep an end node outside the clipboard.
            partiallyAffectedEdgeList.add(edgeClone);
        }
        else
        {
            ((TSDGraphManager) owner.getOwner()).insert(edgeClone, edgeClone.getSourceNode(), edgeClone.getTargetNode());
        }

        // build subgraphs if necessary.
        TSDGraph childGraph = (TSDGraph) edge.getChildGraph();
        // Child graphs are cloned after insertion, because cloneChildGraphs puts them into the
        // clone's own graph manager.
        if (childGraph != null)
        {
            cloneChildGraphs(edge, edgeClone.getOwnerGraphManager());
        }

        TSConnector eSourceConnector = edge.getSourceConnector();
        if (eSourceConnector != null)
        {
            if (eSourceConnector.getUtilityObject() != null)
            {
                edgeClone.setSourceConnector((TSConnector) eSourceConnector.getUtilityObject());
            }
            else
            {
                edgeClone.setSourceConnector(eSourceConnector);
            }
        }
        TSConnector eTargetConnector = edge.getTargetConnector();
        if (eTargetConnector != null)
        {
            if (eTargetConnector.getUtilityObject() != null)
            {
                edgeClone.setTargetConnector((TSConnector) eTargetConnector.getUtilityObject());
            }
            else
            {
                edgeClone.setTargetConnector(eTargetConnector);
            }
        }

        // Do cloning of the clipboardServiceInputData. Only cloned if the service input 
        // data object is present.
        copyEdgeRelatedServiceInputData(edge, edgeClone, originalServiceInputData, clipboardServiceInputData);
        
        // Turns off cloning utility object.
        TSGraphObject.setStoreCloneInUtilityObject(false);
    }

    /**
     * Pastes the clipboard nodes and edges into the given graph, shifted by the
     * given amount.
     * 
     * @param graphDestination The graph receiving the clipboard objects.
     * @param shiftAmount The shift added to the pasted objects.
     * @param nodesCreated Gets the nodes created in the paste.
     * @param edgesCreated Gets the edges created in the paste.
     * @param originalServiceInputData The service input data of the destination.
     */
    void pasteToGraph(final TSDGraph graphDestination, final TSSize shiftAmount, List<TSDNode> nodesCreated, 
                      List<TSDEdge> edgesCreated, final TSOptionData originalServiceInputData) throws IOException
    {
        // Route all object cloning routines to the utility object in order to circumvent
        // the default protection clauses in the cloning procedures.
        TSGraphObject.setStoreCloneInUtilityObject(true);

        // Fetch the graph manager for the clipboard into the copy paste control object.
        fetchClipboardGraphManager(originalServiceInputData);

        // Insert all nodes in their proper graph.
        TSGraph clipboardGraph = getClipboardGraph();
        for (TSDNode node : (List<TSDNode>) (List) clipboardGraph.nodes())
        {
            // Each clipboard node keeps its clone in its utility object, and the edge loop below
            // uses that to attach edges to the new nodes. false makes the top-level clipboard
            // coordinates convert into the destination graph.
            cloneAndInsertNodeToGraph(graphDestination, node, shiftAmount, nodesCreated, false, clipboardServiceInputData, originalServiceInputData);
        }

        // Collect the partially affected edges, the intergraph edges and
        // the edges of the clipboard graph.
        List clipboardEdges = clipboardGraph.edges();
        List extraEdges = new Vector();
        // These clipboard edges still have one end on an original node, so their pasted copies
        // reconnect to that node. The list is emptied when the clipboard is rebuilt from text.
        extraEdges.addAll(partiallyAffectedEdgeList());
        extraEdges.addAll(getClipboardGraphManager().intergraphEdges());
        for (Object clipboardEdge : clipboardEdges)
        {
            // The partially affected edges are edges of the clipboard graph too; each is added once.
            if (!partiallyAffectedEdgeList().contains(clipboardEdge))
            {
                extraEdges.add(clipboardEdge);
            }
        }

        // Clones all the collected edges, using the clones of their end nodes
        // where present.
        TSDNode sourceNode = null;
        TSDNode targetNode = null;
        for (TSEdge listObj : (List<TSEdge>) extraEdges)
        {
            TSDEdge edge = (TSDEdge) listObj;
            sourceNode = (TSDNode) edge.getSourceNode();
            targetNode = (TSDNode) edge.getTargetNode();
            // An end without a clone stays the end of the new edge.
            if (sourceNode.getUtilityObject() != null)
            {
                sourceNode = (TSDNode) sourceNode.getUtilityObject();
            }
            if (targetNode.getUtilityObject() != null)
                targetNode = (TSDNode) targetNode.getUtilityObject();
            cloneAndInsertEdgeToGraph(graphDestination, edge, sourceNode, targetNode, shiftAmount, 
                                      edgesCreated, false, clipboardServiceInputData, originalServiceInputData);
        }

        graphDestination.updateBounds();

        // Turns off cloning utility object.
        TSGraphObject.setStoreCloneInUtilityObject(false);
    }

    /**
     * Clones a node and a list of labels attached to it, to put it into the graph
     * destination.
     * @param graphDestination The graph that will hold the node to clone and insert.
     * @param node The source node that needs to be cloned.
     * @param shiftAmount The relative location from the original node's location to the new
     * node's location
     * @param nodesCreated At the end of the method, stores all nodes created in this list.
     * @param noNegativeTransform If true, the location is not inverse transformed
     * into the destination graph.
     * @param clonedServiceInputData The service input data of the node being cloned.
     * @param originalServiceInputData The service input data receiving the data of the clone.
     */
    private void cloneAndInsertNodeToGraph(final TSDGraph graphDestination, final TSDNode node, TSSize shiftAmount, 
            List<TSDNode> nodesCreated, boolean noNegativeTransform, final TSOptionData clonedServiceInputData, 
            final TSOptionData originalServiceInputData)
    {
        // Route all object cloning routines to the utility object in order to circumvent
        // the default protection clauses in the cloning procedures.
        TSGraphObject.setStoreCloneInUtilityObject(true);
        // Set up temporary objects.
        TSPoint pointLocation = new TSPoint();

        // The hidden demo node is never pasted. It is recognized by identity against the current
        // clipboard's demo node.
        if (getDemoNode() != node)
        {
            // While clone storing is on, the original keeps this clone in its utility object.
            // Edges, child graphs and service data rely on that link.
            TSDNode clone = (TSDNode) node.clone();
            nodesCreated.add(clone);

            // Insert the node into the specified graph, before moving it, or
            // nesting.
            graphDestination.insert(clone);

            // The clone is centered on the original's bounds center plus the shift. A center of
            // (40, 20) with a shift of (10, -10) lands at (50, 10) before any transform.
            TSRect originalBounds = new TSRect(node.getLocalBounds());
            TSSize nodeSize = new TSSize(node.getLocalOriginalSize());
            
            // Take the center of the original node's bounds.
            pointLocation.setLocation(((TSConstRect)originalBounds).getCenter());
            // Move node to the correct location.
            pointLocation.moveBy(shiftAmount);
            // Paste passes false: the stored point and size are top-level and are mapped back into
            // the destination graph. duplicate passes true, since the copy shares its original's
            // graph.
            if (!noNegativeTransform)
            {
                // Transform the location back into the coordinates of the
                // destination graph.
                graphDestination.inverseExpandedTransformPoint(pointLocation);
                graphDestination.inverseExpandedTransformSize(nodeSize);            
                graphDestination.inverseExpandedTransformRect(originalBounds);
            }

            clone.setLocalCenter(pointLocation.getX(), pointLocation.getY());
            clone.setLocalOriginalWidth(nodeSize.getWidth());
            clone.setLocalOriginalHeight(nodeSize.getHeight());            

            // Clone the child graphs of the node, if any.
            TSDGraph childGraph = (TSDGraph) node.getChildGraph();
            if (childGraph != null)
            {
                cloneChildGraphs(node, clone.getOwnerGraphManager());
            }
            // This runs after cloneChildGraphs, so the nested clones exist and can be expanded.
            expandNecessaryCloneNodes((TSDGraph)node.getChildGraph());
            if (node.isExpanded()){
                ((TSDGraphManager) clone.getOwnerGraphManager()).expandNodeOnCopy(clone);
                clone.expandedNodeExtension().copy(node.expandedNodeExtension());
            }
                          
            // Service data is copied last, when the node's labels, connectors and child graph
            // clones can all be reached through utility objects.
            copyNodeRelatedServiceInputData(node, clone, clonedServiceInputData, originalServiceInputData);            
        }

        // Turns off cloning utility object.
        TSGraphObject.setStoreCloneInUtilityObject(false);
    }

    /**
     * Clones an edge and all of the labels attached to it, to put it into the graph
     * destination.
     * @param graphDestination The graph that will hold the edge to clone and insert.
     * @param edge The source edge that needs to be cloned.
     * @param sourceNode The source node of the edge.
     * @param targetNode The target node node of the edge.
     * @param shiftAmount The relative location from the original edge's location to the new
     * edge's location
     * @param edgesCreated At the end of the method, stores the edge created to the 
     * edgesCreated list.
     * @param noNegativeTransform If true, the locations are not inverse transformed
     * into the common graph of the end nodes.
     * @param clonedServiceInputData The service input data of the edge being cloned.
     * @param originalServiceInputData The service input data receiving the data of the clone.
     */
    private void cloneAndInsertEdgeToGraph(final TSDGraph graphDestination, final TSDEdge edge,
            final TSDNode sourceNode, final TSDNode targetNode,
                                           
            final TSSize shiftAmount, 
            List<TSDEdge> edgesCreated, boolean noNegativeTransform, final TSOptionData clonedServiceInputData, 
            final TSOptionData originalServiceInputData)
    {
        // Route all object cloning routines to the utility object in order to circumvent
        // the default protection clauses in the cloning procedures.
        TSGraphObject.setStoreCloneInUtilityObject(true);

        if (getDemoEdge() != edge)
        {
            TSPoint pointLocation = new TSPoint();

            TSDGraphManager destinationManager = (TSDGraphManager) graphDestination.getOwnerGraphManager();

            TSDEdge edgeClone = (TSDEdge) edge.clone();
            // Mark the edgeClone is created in the list
            edgesCreated.add(edgeClone);

            // Sets the nodes.
            edgeClone.setSourceNode(sourceNode);
            edgeClone.setTargetNode(targetNode);

            // Discover the common graph of the source and target to the edge
            TSDGraph srcGraph = (TSDGraph) ((TSDNode) edge.getSourceNode()).getOwner();
            TSDGraph tarGraph = (TSDGraph) ((TSDNode) edge.getTargetNode()).getOwner();
            // The original common graph decides whether the route is moved. The clone common graph
            // is the frame the moved points are converted into.
            TSDGraph commonOriginalGraph = (TSDGraph) (tarGraph.getOwnerGraphManager()).getCommonOwnerGraph(srcGraph, tarGraph);
            // Discover the common graph of the sourceClone and targetClone to the edgeClone
            srcGraph = (TSDGraph) sourceNode.getOwner();
            tarGraph = (TSDGraph) targetNode.getOwner();
            TSDGraph commonCloneGraph = (TSDGraph) (tarGraph.getOwnerGraphManager()).getCommonOwnerGraph(srcGraph, tarGraph);

            // Insert the edge, before moving its path.
            destinationManager.insert(edgeClone, edgeClone.getSourceNode(), edgeClone.getTargetNode());

            // When the original ends' common graph was cloned, its utility object is that clone,
            // and the route is left as cloned.
            if (commonOriginalGraph == null || !(commonOriginalGraph.getUtilityObject() instanceof TSDGraph))
            {
                Iterator originalPathNodes = edge.pathNodes().iterator();
                Iterator clonePathNodes = edgeClone.pathNodes().iterator();
                while (originalPathNodes.hasNext() && clonePathNodes.hasNext())
                {
                    TSPNode originalEdgePoint = (TSPNode) originalPathNodes.next();
                    pointLocation = new TSPoint();
                    originalEdgePoint.getLocalCenter(pointLocation);
                    // Move point to the correct location.
                    pointLocation.moveBy(shiftAmount);
                    // The shift is added before the inverse transform, so it is given in top-level
                    // units.
                    if (!noNegativeTransform)
                    {
                        // Now place the moved point into the clone.
                        commonCloneGraph.inverseExpandedTransformPoint(pointLocation);
                    }
                    ((TSPNode) clonePathNodes.next()).assignCenter(pointLocation.getX(), pointLocation.getY());
                }
                Iterator originalLabels = edge.labels().iterator();
                Iterator cloneLabels = edgeClone.labels().iterator();
                while (originalLabels.hasNext() && cloneLabels.hasNext())
                {
                    TSLabel currentLabel = (TSEdgeLabel) originalLabels.next();
                    
                    pointLocation = new TSPoint(currentLabel.getLocalCenter());
                    // Move point to the correct location.
                    pointLocation.moveBy(shiftAmount);
                    if (!noNegativeTransform)
                    {
                        // Now place the moved point into the clone.
                        commonCloneGraph.inverseExpandedTransformPoint(pointLocation);
                    }
                    ((TSEdgeLabel) cloneLabels.next()).assignCenter(pointLocation.getX(), pointLocation.getY());
                }
            }

            // Each connector end uses the connector's clone when one exists, and otherwise the
            // original connector.
            TSConnector eSourceConnector = edge.getSourceConnector();
            if (eSourceConnector != null)
            {
                if (eSourceConnector.getUtilityObject() != null)
                {
                    edgeClone.setSourceConnector((TSConnector) eSourceConnector.getUtilityObject());
                }
                else
                {
                    edgeClone.setSourceConnector(eSourceConnector);
                }
            }

            TSConnector eTargetConnector = edge.getTargetConnector();
            if (eTargetConnector != null)
            {
                if (eTargetConnector.getUtilityObject() != null)
                {
                    edgeClone.setTargetConnector((TSConnector) eTargetConnector.getUtilityObject());
                }
                else
                {
                    edgeClone.setTargetConnector(eTargetConnector);
                }
            }

            // build subgraphs if necessary.
            TSDGraph childGraph = (TSDGraph) edge.getChildGraph();
            if (childGraph != null)
            {
                cloneChildGraphs(edge, edgeClone.getOwnerGraphManager());
            }
            // This runs after cloneChildGraphs, so the nested clones exist and can be expanded.
            expandNecessaryCloneNodes((TSDGraph)edge.getChildGraph());
            copyEdgeRelatedServiceInputData(edge, edgeClone, clonedServiceInputData, originalServiceInputData);
        }

        // Turns off cloning utility object.
        TSGraphObject.setStoreCloneInUtilityObject(false);
    }

    /**
     * Clones a node label to put it into the specified node label list.
     * 
     * @param destination The destination to hold the cloned label.
     * @param nodeLabel The label to be cloned.
     * @param shiftAmount The shift that is going to be added to the label's original location.
     * @param resultNodeLabels The list that will hold all the cloned labels. At the end of the
     * method, the cloned labels will be inserted into the list.
     * @param noNegativeTransform if true, this method will not inverse transform the cloned object's
     * center.
     * @param clonedServiceInputData The service input data of the label being cloned.
     * @param originalServiceInputData The service input data receiving the data of the clone.
     */
    private void cloneAndInsertNodeLabelToNode(final TSDNode destination, final TSNodeLabel nodeLabel,
            final TSSize shiftAmount, List<TSNodeLabel> resultNodeLabels, boolean noNegativeTransform, 
            final TSOptionData clonedServiceInputData, final TSOptionData originalServiceInputData)
    {
        // Route all object cloning routines to the utility object in order to circumvent
        // the default protection clauses in the cloning procedures.
        TSGraphObject.setStoreCloneInUtilityObject(true);

        TSPoint labelPoint = new TSPoint(nodeLabel.getLocalCenter());
        // The clone is placed at the original center plus the shift: (5, 5) with (10, -10) gives
        // (15, -5), before any transform.
        labelPoint.moveBy(shiftAmount);
        
        TSNodeLabel clone = (TSNodeLabel) nodeLabel.clone();
        resultNodeLabels.add(clone);
        destination.insert(clone);
        if (clone != null)
        {
            // Paste maps the top-level point into the destination node's frame. duplicate passes
            // true, because there the shift is already local.
            TSDGraph originalObjectOwnerGraph = destination.getTransformGraph();
            if (!noNegativeTransform)
            {
                originalObjectOwnerGraph.inverseExpandedTransformPoint(labelPoint);
            }
            clone.setLocalCenter(labelPoint);
        }
        
        copyServiceInputData(nodeLabel, clone, clonedServiceInputData, originalServiceInputData);                
        
        // Turns off cloning utility object.
        TSGraphObject.setStoreCloneInUtilityObject(false);
    }

    /**
     * Clones an edge label to put it into the specified edge label list.
     * 
     * @param destination The destination to hold the edge label.
     * @param edgeLabel The label to be cloned.
     * @param shiftAmount The shift that is going to be added to the label's original location.
     * @param resultEdgeLabels The list that will hold all the cloned labels. At the end of the
     * method, the cloned labels will be inserted into the list.
     * @param clonedServiceInputData The service input data of the label being cloned.
     * @param originalServiceInputData The service input data receiving the data of the clone.
     */
    private void cloneAndInsertEdgeLabelToEdge(final TSDEdge destination, final TSEdgeLabel edgeLabel, 
            final TSSize shiftAmount, List<TSEdgeLabel> resultEdgeLabels, boolean noNegativeTransform,
            final TSOptionData clonedServiceInputData, final TSOptionData originalServiceInputData)
    {
        // Route all object cloning routines to the utility object in order to circumvent
        // the default protection clauses in the cloning procedures.
        TSGraphObject.setStoreCloneInUtilityObject(true);

        TSPoint labelPoint = new TSPoint(edgeLabel.getLocalCenter());
        labelPoint.moveBy(shiftAmount);
        
        TSEdgeLabel clone = (TSEdgeLabel) edgeLabel.clone();
        resultEdgeLabels.add(clone);
        destination.insert(clone);
        if (clone != null)
        {
            // Paste maps the top-level point into the destination edge's frame. duplicate passes
            // true, because there the shift is already local.
            TSDGraph originalObjectOwnerGraph = destination.getTransformGraph();
            if (!noNegativeTransform)
            {
                originalObjectOwnerGraph.inverseExpandedTransformPoint(labelPoint);
            }
            clone.setLocalCenter(labelPoint);
        }
        
        copyServiceInputData(edgeLabel, clone, clonedServiceInputData, originalServiceInputData);        
        
        // Turns off cloning utility object.
        TSGraphObject.setStoreCloneInUtilityObject(false);
    }

    /**
     * Clones a connector label to put it into the specified connector label list.
     * 
     * @param destination The destination to hold the connector label.
     * @param connectorLabel The label to be cloned.
     * @param shiftAmount The shift that is going to be added to the label's original location.
     * @param resultConnectorLabels The list that will hold all the cloned labels. At the end of the
     * method, the cloned labels will be inserted into the list.
     * @param noNegativeTransform If true, will avoid transforming the point back into its 
     * original state.
     * @param clonedServiceInputData The service input data of the label being cloned.
     * @param originalServiceInputData The service input data receiving the data of the clone.
     */
    private void cloneAndInsertConnectorLabelToConnector(final TSConnector destination, 
            final TSConnectorLabel connectorLabel, final TSSize shiftAmount, 
            List<TSConnectorLabel> resultConnectorLabels, boolean noNegativeTransform,
            final TSOptionData clonedServiceInputData, final TSOptionData originalServiceInputData)
    {
        // Route all object cloning routines to the utility object in order to circumvent
        // the default protection clauses in the cloning procedures.
        TSGraphObject.setStoreCloneInUtilityObject(true);

        TSPoint labelPoint = new TSPoint(connectorLabel.getLocalCenter());
        labelPoint.moveBy(shiftAmount);
        
        TSConnectorLabel clone = (TSConnectorLabel) connectorLabel.clone();
        resultConnectorLabels.add(clone);
        destination.insert(clone);
        if (clone != null)
        {
            // A connector's frame is that of its owning node's transform graph.
            TSDGraph originalObjectOwnerGraph = ((TSDNode) destination.getOwner()).getTransformGraph();
            if (!noNegativeTransform)
            {
                originalObjectOwnerGraph.inverseExpandedTransformPoint(labelPoint);
            }
            clone.setLocalCenter(labelPoint);
        }
        copyServiceInputData(connectorLabel, clone, clonedServiceInputData, originalServiceInputData);                
        
        // Turns off cloning utility object.
        TSGraphObject.setStoreCloneInUtilityObject(false);
    }

    /**
     * Clones the child graph of the given member, and recursively the graphs
     * nested in it, into the given graph manager, attaching each cloned graph
     * to the clone of its parent.
     * 
     * @param original The member whose child graph is to be cloned.
     * @param destination Where the cloned item is going to go.
     */
    private void cloneChildGraphs(TSGraphMember original, TSGraphManager destination)
    {
        TSDGraph originalChildGraph = (TSDGraph) original.getChildGraph();
        List<TSDGraph> nestedGraphs = null;

        // Check for graph. If there is none, move on.
        if (originalChildGraph == null)
        {
            return;
        }
        // Only members that have been cloned get a cloned child graph.
        TSGraphMember cloneObject = (TSGraphMember) original.getUtilityObject();
        // Only a member whose clone sits in its utility object gets a cloned child graph, so the
        // member must have been cloned first.
        if (cloneObject == null)
        {
            return;
        }

        // The cloned graph is inserted into the destination manager before it is attached to the
        // clone of its owner.
        TSGraph clonedChildGraph = (TSGraph) originalChildGraph.clone(true);
        destination.insert(clonedChildGraph);
        cloneObject.setChildGraph(clonedChildGraph);

        // build sub graphs, including those of the hide graph
        nestedGraphs = new Vector<TSDGraph>();
        // Graphs under the hide graph are included. Recursion goes through each nested graph's
        // owning member, so a member without a clone ends that branch.
        originalChildGraph.buildChildGraphList(nestedGraphs);
        TSGraph hideGraph = originalChildGraph.hideGraph();
        if (hideGraph != null)
        {
            Vector hiddenGraphs = new Vector();
            hideGraph.buildChildGraphList(hiddenGraphs);
            nestedGraphs.addAll(hiddenGraphs);
        }

        for (Object element : nestedGraphs)
        {
            TSDGraph graph = (TSDGraph) element;
            cloneChildGraphs(graph.getParent(), destination);
        }
    }

    /**
     * Paste to some node given a shift amount. Clones the node labels of the
     * clipboard into the node.
     */
    void pasteToNode(TSDNode mouseNode, TSSize shiftAmount, List<TSNodeLabel> list, TSOptionData originalServiceInputData) throws IOException
    {
        if (mouseNode != null)
        {
            // Fetch the graph manager for the clipboard into the copy paste control object.
            fetchClipboardGraphManager(originalServiceInputData);

            // The node labels live on the demo node, and each is copied into the target node with
            // the shift.
            for (TSNodeLabel label : (List<TSNodeLabel>) (List) getDemoNode().labels())
            {
                cloneAndInsertNodeLabelToNode(mouseNode, label, shiftAmount, list, false, clipboardServiceInputData, originalServiceInputData);
            }
        }
    }

    /**
     * Paste to some connector given a shift amount. Clones the connector labels
     * of the clipboard into the connector.
     */
    void pasteToConnector(TSConnector mouseConnector, TSSize shiftAmount, List<TSConnectorLabel> list, TSOptionData originalServiceInputData) throws IOException
    {
        if (mouseConnector != null)
        {
            // Fetch the graph manager for the clipboard into the copy paste control object.
            fetchClipboardGraphManager(originalServiceInputData);

            // The connector labels live on the demo connector, and each is copied into the target
            // connector with the shift.
            for (TSConnectorLabel label : (List<TSConnectorLabel>) (List) getDemoConnector().labels())
            {
                cloneAndInsertConnectorLabelToConnector(mouseConnector, label, shiftAmount, list, false, clipboardServiceInputData, originalServiceInputData);
            }
        }
    }

    /**
     * Paste to some edge given a shift amount. Clones the edge labels of the
     * clipboard into the edge.
     */
    void pasteToEdge(TSDEdge mouseEdge, TSSize shiftAmount, List<TSEdgeLabel> list, TSOptionData originalServiceInputData) throws IOException
    {
        if (mouseEdge != null)
        {
            // Fetch the graph manager for the clipboard into the copy paste control object.
            fetchClipboardGraphManager(originalServiceInputData);

            // The edge labels live on the demo edge, and each is copied into the target edge with
            // the shift.
            for (TSEdgeLabel label : (List<TSEdgeLabel>) (List) getDemoEdge().labels())
            {
                cloneAndInsertEdgeLabelToEdge(mouseEdge, label, shiftAmount, list, false, clipboardServiceInputData, originalServiceInputData);
            }
        }
    }

    /**
     * Sets the clipboard to the one passed in.
     * 
     * @param clipboard The clipboard instance used
     * @see Clipboard
     */
    public void setClipboard(Clipboard clipboard)
    {
        this.clipboard = clipboard;
    }

    /**
     * Gets the clipboard used by this object.
     * 
     * @see Clipboard
     */
    public Clipboard getClipboard()
    {
        return clipboard;
    }

    /**
     * Returns true if is using the system clipboard.
     */
    public boolean isUsingSystemClipboard()
    {
        // The decision rests on the clipboard name alone, and a clipboard must be set. Only a
        // clipboard named "System" uses the text format.
        return getClipboard().getName().equals("System");
    }

    /**
     * Does nothing when the ownership of the clipboard is lost.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {

    }

    /**
     * Fetch a line of data.
     */
    String getLine(Reader in) throws IOException
    {
        StringBuffer rtn = new StringBuffer(80);

        int inp;
        // Characters are read one at a time so the reader stops right after the newline. This
        // leaves the XML body untouched for xmlRead.
        while ((inp = in.read()) != -1)
        {
            if (inp != '\n')
            {
                rtn.append((char) inp);
            }
            else
            {
                break;
            }
        }
        // A last line without a newline is still returned. EOFException is thrown only when input
        // ends before any character is read. An empty line returns "". A carriage return before
        // the newline stays in the result.
        if (inp == -1 && rtn.length() <= 0)
        {
            throw new EOFException();
        }
        return rtn.toString();
    }

    /**
     * Reads the clipboard graph manager, and its service input data if any,
     * from a string starting with MAGIC_LINE, if its time stamp is newer than
     * the current one.
     * 
     * @param str The stored graph manager state.
     * @param originalServiceInputData The service input data associated with 
     * the original graph manager.
     */
    private void createGraphFromStringManager(String str, TSOptionData originalServiceInputData) throws IOException
    {
        try
        {
            StringReader reader = new StringReader(str);
            // Read the Magic line
            String firstLine;
            // The first line must be MAGIC_LINE followed directly by the writer's time stamp in
            // decimal, as storeClipboardGraphManager writes it. For example, MAGIC_LINE + "42"
            // yields 42. The stamp is read from just after the first occurrence of MAGIC_LINE's
            // last character, so that character must not appear earlier in MAGIC_LINE. A stamp
            // that does not parse is reported as "Time stamp error".
            firstLine = getLine(reader);

            if (!firstLine.startsWith(MAGIC_LINE))
            {
                throw new IOException("Not a graph Manager");
            }
            // Check for the Time Stamp
            long sysTimeStamp = Long.parseLong(firstLine.substring(firstLine.indexOf(MAGIC_LINE.charAt(MAGIC_LINE.length() - 1)) + 1));
            // Compare time stamp.
            if (timeStamp < sysTimeStamp)
            {
                // Get the name of the graph manager and service input data objects.
                String managerClassName = getLine(reader);
                // The text is read only when its stamp is newer than timeStamp. After a copy made
                // by this object, timeStamp equals the stamp it wrote, so pasting that copy keeps
                // the in-memory manager and partiallyAffectedEdgeList. After init or reset,
                // timeStamp is -1 and any clipboard text is read. Lines two and three name the
                // manager class and the service input data class, or "null".
                String serviceInputDataClassName = getLine(reader);
                // Only subclasses of TSDGraphManager are instantiated. Any other named class is
                // rejected as a class cast error before its constructor runs.
                Class managerClass = Class.forName(managerClassName);
                // Only graph manager classes may be instantiated from clipboard text.
                if (!TSDGraphManager.class.isAssignableFrom(managerClass))
                {
                    throw new ClassCastException(managerClassName);
                }
                // This requires an accessible no-argument constructor. The new manager replaces
                // the current one even if the XML read below then fails.
                clipboardGraphManager = (TSDGraphManager) (managerClass.newInstance());
                // If the service input data is null, the clipboard graph manager
                // will also have no service input data objects.
                if ((clipboardGraphManager != null) && !serviceInputDataClassName.equals("null"))
                {
                    // The same check applies to the service data class. It must be a TSOptionData
                    // with a constructor that takes a TSDGraphManager.
                    Class serviceInputDataClass = Class.forName(serviceInputDataClassName);
                    // Only option data classes may be instantiated from clipboard text.
                    if (!TSOptionData.class.isAssignableFrom(serviceInputDataClass))
                    {
                        throw new ClassCastException(serviceInputDataClassName);
                    }
                    clipboardServiceInputData = (TSOptionData) serviceInputDataClass
                            .getConstructor(TSDGraphManager.class)
                            .newInstance(new Object[] {clipboardGraphManager});
                    // If the option data is present, also sets the internal service name.
                    if ((clipboardServiceInputData instanceof TSServiceInputData) &&
                            (originalServiceInputData instanceof TSServiceInputData))
                    {
                        ((TSServiceInputData) clipboardServiceInputData).setInternalServiceName(
                                        ((TSServiceInputData) originalServiceInputData).getInternalServiceName());
                    }
                    
                }
                else
                {
                    // "null" on line three means no service input data, which matches what
                    // storeClipboardGraphManager writes.
                    clipboardServiceInputData = null;                    
                }
                xmlRead(reader, clipboardGraphManager, clipboardServiceInputData);
                // Partially affected edges from an earlier copy point at nodes outside the new
                // manager, so they are dropped.
                partiallyAffectedEdgeList().clear();
            }
            reader.close();
        }
        catch (java.lang.NumberFormatException nfe)
        {
            throw new IOException("Time stamp error");
        }
        catch (IOException ex)
        { // Was a problem creating the graph manager.
            TSSystem.printException(ex, 2);
            // Every IOException from above lands here, including "Not a graph Manager" and an
            // EOFException from a short header. Each is printed and rethrown with this one
            // message.
            throw new IOException("Graph Manager reading error");
        }
        catch (java.lang.ClassNotFoundException cnfe)
        { // Was a problem with the class name of the graph manager
            throw new IOException("Class specification exception");
        }
        catch (java.lang.ClassCastException cce)
        { // Was a problem creating the graph manager.
            throw new IOException("Class cast error");
        }
        catch (Exception ex)
        { // Generic error
            throw new IOException(ex.getClass().getName());
        }

    }

    /**
     * Fetches the graph manager from the clipboard and fills the affected
     * object lists with its contents.
     */
    public void fetchClipboardGraphManager(TSOptionData originalServiceInputData) throws IOException
    {
        // The affected lists are rebuilt from the clipboard on every fetch, replacing whatever a
        // copy left in them.
        clearAffectedObjectLists();

        Transferable contents = null;

        Clipboard clp = getClipboard();
        if (clp != null)
        {
            contents = clp.getContents(this);
        }

        // If the transferable is present, we try to create the graph from it.
        if (contents != null)
        {
            try
            {
                // In XML mode, a clipboard without string data leaves clipboardGraphManager as it
                // was, and the lists are filled from it.
                if (isUsingSystemClipboard() && this.isUsingXML())
                {
                    if (contents.isDataFlavorSupported(DataFlavor.stringFlavor))
                    {
                        String str = (String) contents.getTransferData(DataFlavor.stringFlavor);
                        createGraphFromStringManager(str, originalServiceInputData);
                    }
                }
                else if (contents.isDataFlavorSupported(graphFlavor))
                {
                    clipboardGraphManager = (TSDGraphManager) contents.getTransferData(graphFlavor);
                }
                // Contents that gave no graph manager, and none held from before, cannot be read.
                if (clipboardGraphManager == null)
                {
                    throw new IOException("Graph Manager reading error");
                }
                // Add clipboard lists to the elements in the clipboard.
                affectedGraphList.addAll(clipboardGraphManager.graphs(true));
                // The lists include the hidden demo node and edge, which the clone helpers skip by
                // identity.
                affectedNodeList.addAll(clipboardGraphManager.getMainDisplayGraph().nodes());
                affectedEdgeList.addAll(clipboardGraphManager.getMainDisplayGraph().edges());
                affectedEdgeList.addAll(clipboardGraphManager.intergraphEdges());
                affectedEdgeLabelList.addAll(getDemoEdge().labels());
                affectedNodeLabelList.addAll(getDemoNode().labels());
                affectedConnectorLabelList.addAll(getDemoConnector().labels());
            }
            catch (UnsupportedFlavorException ufe)
            {
                // Flavor support was checked first, so this exception is not expected and becomes
                // an error.
                throw new InternalError();
            }
        }
    }

    /**
     * Resets the paste buffer -- drops the clipboard graph manager.
     */
    public void reset()
    {
        if (clipboardGraphManager != null)
        {
            clipboardGraphManager = null;
        }
        // With timeStamp at -1, the next XML fetch reads any clipboard text, since every stamp
        // written is larger.
        timeStamp = -1;

        resetOriginalReferences();
    }

    /**
     * Sets all references of the original graph manager and its related lists to
     * null. This ensures better garbage collection. Also clears all of the affected
     * lists by calling {@link #clearAffectedObjectLists()}.
     */
    public void resetOriginalReferences()
    {
        originalGraphManager = null;
        originalServiceInputData = null;
        // Fresh lists are assigned instead of clearing the old ones, because
        // setAffectedObjectLists keeps the caller's lists and clearing would empty them.
        inputNodeList = new Vector();
        inputEdgeList = new Vector();
        inputEdgeLabelList = new Vector();
        inputNodeLabelList = new Vector();
        inputConnectorLabelList = new Vector();
        clearAffectedObjectLists();
    }

    /**
     * Returns true if this operator is using XML for cut, copy, and paste operation, 
     * and the appropriate XML tools have been loaded into memory.
     */
    public boolean isUsingXML()
    {
        // This is false whenever any of the four reader and writer classes is absent, whatever
        // setUsingXML was given. Storing, fetching and canPaste then use graphFlavor instead.
        return usingXML && isXMLPackagesAvailable();
    }

    /**
     * Sets whether the graph manager copied into the clipboard will be done via XML.
     * 
     * @param usingXML Using XML for clipboard copy and paste.
     */
    public void setUsingXML(boolean usingXML)
    {
        this.usingXML = usingXML;
    }

    /**
     * Specifies whether this operation by default will use XML to place the graph
     * into the Clipboard as text.
     */
    public boolean isUsingXMLByDefault()
    {
        return true;
    }

    /**
     * Returns true if all appropriate XML packages are available in memory.
     * 
     * @return true If the appropriate packages are available for XML use.
     */
    protected boolean isXMLPackagesAvailable()
    {
        return (getGraphManagerXMLReaderClass() != null && getGraphManagerXMLWriterClass() != null && getServiceInputDataXMLReaderClass() != null && getServiceInputDataXMLWriterClass() != null);
    }

    /**
     * Retrieves a reference to the XML reader for graph managers.
     * 
     * @return An XML reader for graph managers.
     */
    protected Class getGraphManagerXMLReaderClass()
    {

        // A failed lookup is not remembered: the field stays null, and the next call tries again.
        if (graphManagerXMLReaderClass == null)
        {
            Class cls = null;
            try
            {
                // The TSE reader is preferred, and the TSD reader is the fallback.
                cls = Class.forName("com.ralrotro.graphicaldrawing.xml.TSEGraphManagerXMLReader");
            }
            catch (ClassNotFoundException cnfe)
            {
                try
                {
                    cls = Class.forName("com.ralrotro.drawing.xml.TSDGraphManagerXMLReader");
                }
                catch (ClassNotFoundException cnfe2)
                {
                    cls = null;
                }
            }
            graphManagerXMLReaderClass = cls;
        }

        return graphManagerXMLReaderClass;
    }

    /**
     * Retrieves a reference to the XML writer for graph managers.
     * @return An XML writer for graph managers.
     * 
     */
    protected Class getGraphManagerXMLWriterClass()
    {
        if (graphManagerXMLWriterClass == null)
        {
            Class cls = null;
            try
            {
                cls = Class.forName("com.ralrotro.graphicaldrawing.xml.TSEGraphManagerXMLWriter");
            }
            catch (ClassNotFoundException cnfe)
            {
                try
                {
                    cls = Class.forName("com.ralrotro.drawing.xml.TSDGraphManagerXMLWriter");
                }
                catch (ClassNotFoundException cnfe2)
                {
                    cls = null;
                }
            }
            graphManagerXMLWriterClass = cls;
        }

        return graphManagerXMLWriterClass;
    }

    /**
     * Retrieves a reference to the XML reader for service input data.
     * @return An XML reader for service input data.
     * 
     */
    protected Class getServiceInputDataXMLReaderClass()
    {
        if (serviceInputDataXMLReaderClass == null)
        {
            Class cls = null;
            try
            {
                cls = Class.forName("com.ralrotro.service.xml.TSServiceInputDataXMLReader");
            }
            catch (ClassNotFoundException cnfe)
            {
                cls = null;
            }
            serviceInputDataXMLReaderClass = cls;
        }

        return serviceInputDataXMLReaderClass;
    }

    /**
     * Retrieves a reference to the XML writer for service input data.
     * @return An XML writer for service input data.
     * 
     */
    protected Class getServiceInputDataXMLWriterClass()
    {
        if (serviceInputDataXMLWriterClass == null)
        {
            Class cls = null;
            try
            {
                cls = Class.forName("com.ralrotro.service.xml.TSServiceInputDataXMLWriter");
            }
            catch (ClassNotFoundException cnfe)
            {
                cls = null;
            }
            serviceInputDataXMLWriterClass = cls;
        }

        return serviceInputDataXMLWriterClass;
    }

    /**
     * Writes the graph manager out to a writer in XML format.
     * The graph manager and service input data objects are not required.
     * 
     * @param out The writer to write out to.
     * @param graphManager The graph manager to be written.
     * @param serviceInputData The service input data object associated with the 
     * graph manager that is to be written; this should include the data for the top 
     * level graph manager.  
     * 
     * @exception Exception Any exception signalling that some sort of problem
     * has occurred. Note that the calling procedures are the exception handlers of
     * all of these cases.
     */
    @SuppressWarnings("unchecked")
    protected void xmlWrite(Writer out, final TSDGraphManager graphManager, final TSOptionData serviceInputData) throws Exception
    {
        TSCompositeXMLWriter compositeXMLWriter = new TSCompositeXMLWriter(out);
        if (graphManager != null)
        {
            // The keys GRAPH_MANAGER and SERVICE_INPUT_DATA tie each object to its section, and
            // xmlRead registers the same keys.
            compositeXMLWriter.setObjectToWrite(GRAPH_MANAGER, graphManager);
            // The graph manager writer is built with a no-argument constructor. The service data
            // writer takes the key string as its only argument.
            compositeXMLWriter.setWriter(GRAPH_MANAGER, (TSTopLevelXMLWriter) getGraphManagerXMLWriterClass().getConstructor().newInstance());
        }
        if (serviceInputData != null)
        {
            compositeXMLWriter.setObjectToWrite(SERVICE_INPUT_DATA, serviceInputData);
            compositeXMLWriter.setWriter(SERVICE_INPUT_DATA, (TSTopLevelXMLWriter) getServiceInputDataXMLWriterClass()
                    .getConstructor(String.class)
                    .newInstance(new Object[] {SERVICE_INPUT_DATA}));

        }
        compositeXMLWriter.write();
    }

    /**
     * Reads the graph manager from a reader in XML format.
     * 
     * @param in The reader to read from.
     * @param graphManager The graph manager that represents the output.
     * @param serviceInputData The service input data object associated with the 
     * graph manager that is being read.   
     * 
     * @exception Exception Any exception signalling that some sort of 
     * problem has occurred. Note that the calling procedures 
     * are the exception handlers of all of these cases.
     */
    @SuppressWarnings("unchecked")
    protected void xmlRead(Reader in, final TSDGraphManager graphManager, final TSOptionData serviceInputData) throws Exception
    {
        // The reader is positioned right after the three header lines, so the XML body starts
        // here.
        TSCompositeXMLReader compositeXMLReader = new TSCompositeXMLReader(in);

        if (graphManager != null)
        {
            compositeXMLReader.setObjectToRead(GRAPH_MANAGER, graphManager);
            compositeXMLReader.setReader(GRAPH_MANAGER, (TSTopLevelXMLReader) getGraphManagerXMLReaderClass().getConstructor().newInstance());
        }
        if (serviceInputData != null)
        {
            compositeXMLReader.setObjectToRead(SERVICE_INPUT_DATA, serviceInputData);
            compositeXMLReader.setReader(SERVICE_INPUT_DATA, (TSTopLevelXMLReader) getServiceInputDataXMLReaderClass()
                    .getConstructor(String.class)
                    .newInstance(new Object[] {SERVICE_INPUT_DATA}));
        }
        compositeXMLReader.read();
    }

    /**
     * Restores the information about the service input data objects.
     * The source graph should be the graph that was copied from.
     * The target graph should be the clone of the source graph.
     */
    private void copyGraphRelatedServiceInputData(TSDGraph sourceGraph, TSDGraph targetGraph, TSOptionData originalServiceInputData, TSOptionData clonedServiceInputData)
    {
    	// Any null argument ends the recursion, which includes a target without a hide graph.
    	if (sourceGraph == null || targetGraph == null || originalServiceInputData == null || clonedServiceInputData == null)
    	{
    		return;
    	}
    	// Restores the service input data pointers of this graph.
    	copyServiceInputData(sourceGraph, targetGraph, originalServiceInputData, clonedServiceInputData);
    	// Restores service input data for all nodes.
    	TSDNode clonedNode = null;
    	for (Object element : sourceGraph.nodes())
    	{
    		TSDNode sourceNode = (TSDNode) element;
    		clonedNode = null;
    		// Clones are looked up through utility objects. An original without a clone passes
    		// null, which the callee ignores.
    		if (sourceNode.getUtilityObject() instanceof TSDNode)
    		{
    			clonedNode = (TSDNode) sourceNode.getUtilityObject();
    		}
    		copyNodeRelatedServiceInputData(sourceNode, clonedNode, originalServiceInputData, clonedServiceInputData);
    	}
    	// Restores service input data for all edges.
    	TSDEdge clonedEdge = null;
    	for (Object element : sourceGraph.edges())
    	{
    		TSDEdge sourceEdge = (TSDEdge) element;
            clonedEdge = null;
    		if (sourceEdge.getUtilityObject() instanceof TSDEdge)
    		{
    			clonedEdge = (TSDEdge) sourceEdge.getUtilityObject();
    		}
    		copyEdgeRelatedServiceInputData(sourceEdge, clonedEdge, originalServiceInputData, clonedServiceInputData);
    	}
    	// Restores service input data for all disconnected edges.
    	for (Object element : sourceGraph.disconnectedEdges())
    	{
    		TSDEdge sourceEdge = (TSDEdge) element;
            clonedEdge = null;
    		if (sourceEdge.getUtilityObject() instanceof TSDEdge)
    		{
    			clonedEdge = (TSDEdge) sourceEdge.getUtilityObject();
    		}
    		copyEdgeRelatedServiceInputData(sourceEdge, clonedEdge, originalServiceInputData, clonedServiceInputData);
    	}
    	
        // The source's hide graph is paired with the target's hide graph.
        copyGraphRelatedServiceInputData(sourceGraph.hideGraph(), targetGraph.hideGraph(), originalServiceInputData, clonedServiceInputData);
    }
    
    
    /**
     * Restores the information about the service input data objects of an
     * edge, its labels and its child graph.
     * 
     * The source edge should be the edge that was copied from.
     * The target edge should be the clone of the source edge.
     */
    private void copyEdgeRelatedServiceInputData(TSDEdge sourceEdge, TSDEdge targetEdge, 
    		                                               TSOptionData originalServiceInputData, TSOptionData clonedServiceInputData)
    {
    	if (sourceEdge != null && targetEdge != null && originalServiceInputData != null && clonedServiceInputData != null)
    	{
    		// Restore edge option data.
    		copyServiceInputData(sourceEdge, targetEdge, originalServiceInputData, clonedServiceInputData);
    		// Restore edge label option data.
    		TSEdgeLabel clonedLabel = null;
    		for (Object element : sourceEdge.labels())
    		{
    			TSLabel originalLabel = (TSLabel) element;
                clonedLabel = null;
    			if (originalLabel.getUtilityObject() instanceof TSEdgeLabel)
    			{	
    				clonedLabel = (TSEdgeLabel) originalLabel.getUtilityObject();
    			}
    			copyServiceInputData(originalLabel, clonedLabel, originalServiceInputData, clonedServiceInputData);
    		}
    	}
		if (sourceEdge.getChildGraph() != null)
		{
	    	TSDGraph originalChildGraph = (TSDGraph) sourceEdge.getChildGraph();
	    	TSDGraph clonedChildGraph = null;
	    	if (originalChildGraph.getUtilityObject() instanceof TSDGraph)
	    	{
	    		clonedChildGraph = (TSDGraph) originalChildGraph.getUtilityObject();
	    	}
	    	copyGraphRelatedServiceInputData(originalChildGraph, clonedChildGraph, originalServiceInputData, clonedServiceInputData);
		}
    }

    /**
     * Restores the information about the service input data objects of a
     * node, its labels, its connectors and their labels, and its child graph.
     * 
     * The source node should be the node that was copied from.
     * The target node should be the clone of the source node.
     */
    private void copyNodeRelatedServiceInputData(TSDNode sourceNode, TSDNode targetNode, 
                                                       TSOptionData originalServiceInputData, TSOptionData clonedServiceInputData)
    {
    	if (sourceNode != null && targetNode != null && originalServiceInputData != null && clonedServiceInputData != null)
    	{
    		// Restore node option data.
    		copyServiceInputData(sourceNode, targetNode, originalServiceInputData, clonedServiceInputData);
    		// Restore node label option data.
    		TSNodeLabel clonedLabel = null;
    		for (Object element : sourceNode.labels())
    		{
    			TSLabel originalLabel = (TSNodeLabel) element;
                clonedLabel = null;
    			if (originalLabel.getUtilityObject() instanceof TSNodeLabel)
    			{	
    				clonedLabel = (TSNodeLabel) originalLabel.getUtilityObject();
    			}
    			copyServiceInputData(originalLabel, clonedLabel, originalServiceInputData, clonedServiceInputData);
    		}
            // Restore connector and connector label option data
            TSConnector clonedConnector;
            for (Object connectorElement : sourceNode.connectors())
            {
            	TSConnector connector = (TSConnector) connectorElement;
                clonedConnector = null;
                if (connector.getUtilityObject() instanceof TSConnector)
                {
                    clonedConnector = (TSConnector) connector.getUtilityObject();
                }
                // Connectors without a clone are skipped together with their labels.
                if (clonedConnector != null)
                {
                    copyServiceInputData(connector, clonedConnector, originalServiceInputData, clonedServiceInputData);
                    for (Object labelElement : connector.labels())
                    {
                        TSGraphObject originalLabel = (TSConnectorLabel)labelElement;
                        TSConnectorLabel clonedConnectorLabel = null;
                        if (originalLabel.getUtilityObject() instanceof TSConnectorLabel)
                        {   
                            clonedConnectorLabel = (TSConnectorLabel) originalLabel.getUtilityObject();
                        }
                        copyServiceInputData(originalLabel, clonedConnectorLabel, originalServiceInputData, clonedServiceInputData);
                    }
                }
            }
    	    // The child graph's clone is also found through its utility object, and its own nodes
    	    // and edges are then walked.
    	    if (sourceNode.getChildGraph() != null)
    	    {
    		    TSDGraph originalChildGraph = (TSDGraph) sourceNode.getChildGraph();
    		    TSDGraph clonedChildGraph = null;
    		    if (originalChildGraph.getUtilityObject() instanceof TSDGraph)
    		    {
    			    clonedChildGraph = (TSDGraph) originalChildGraph.getUtilityObject();
    		    }
    		    copyGraphRelatedServiceInputData(originalChildGraph, clonedChildGraph, originalServiceInputData, clonedServiceInputData);
    	    }
    	}
    	
    }
    
    /**
     * Restores the information about the service input data objects and 
     * sets the cloned object as the key and the value as the option data
     * associated with the original object. 
     * Only do this if the clonedObject and originalObject are present.   
     */
    private void copyServiceInputData(Object originalObject, Object clonedObject, 
    		                             TSOptionData originalServiceInputData, TSOptionData clonedServiceInputData)
    {
    	if (originalServiceInputData == null || clonedServiceInputData == null ||
    		originalObject == null || clonedObject == null)
    	{
    		return;
    	}
    	// An object without options yields null, and nothing is set.
    	Map dataMap = originalServiceInputData.getValues(originalObject);
    	if (dataMap != null)
    	{
    		// The clone becomes the key. The new HashMap keeps later option changes on the clone
    		// out of the original's map, while the values themselves are shared.
    		clonedServiceInputData.setOption(clonedObject, new HashMap(dataMap));
    	}	
    }
    
}
