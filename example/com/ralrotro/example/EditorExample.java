/*
 * Builds a four-node graph and a two-node child graph inside the Team node through the node
 * helper, then puts it on a Swing canvas in a window. It sends a layout command and an add-node
 * command through transmit, which routes them to the canvas's command manager. A step that throws
 * TSRuntimeException is printed and skipped, so the later steps still run.
 */
package com.ralrotro.example;

import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.command.editing.TSEAddNodeCommand;
import com.ralrotro.interactive.command.editing.TSEGlobalLayoutCommand;
import com.ralrotro.interactive.swing.TSSwingCanvas;
import com.ralrotro.interactive.swing.editing.tool.TSEditingToolHelper;
import com.ralrotro.interactive.swing.viewing.tool.TSESelectTool;
import com.ralrotro.interactive.tool.TSToolManager;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.TSServiceName;
import com.ralrotro.service.client.TSServiceProxy;
import com.ralrotro.util.TSRuntimeException;
import com.ralrotro.util.preference.TSPreferenceData;

import java.awt.Toolkit;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the editing layer the way a host application does: builds a small
 * diagram, shows it on an interactive canvas with the select tool as the
 * default tool, registers the editing tools and lays the diagram out with the
 * layout service. Where the licence check refuses, it says so and goes on.
 */
public class EditorExample {

    public static void main(String[] args) throws Exception {
        // invokeAndWait runs start on the Swing event dispatch thread and blocks main until it
        // returns.
        SwingUtilities.invokeAndWait(EditorExample::start);
    }

    static void start() {
        TSEGraphManager graphManager = new TSEGraphManager();
        TSEGraph graph = (TSEGraph) graphManager.addGraph();

        TSENode start = node(graph, "Start", -200, 0);
        TSENode review = node(graph, "Review", 0, 100);
        TSENode publish = node(graph, "Publish", 200, 0);
        TSENode team = node(graph, "Team", 0, -150);
        graph.addEdge(start, review);
        graph.addEdge(review, publish);
        graph.addEdge(start, team);

        // a node with a child graph, shown inside it
        TSEGraph teamGraph = (TSEGraph) graphManager.addGraph();
        // The child graph is attached first and filled afterwards; expand then marks Team as
        // showing its nested graph.
        team.setChildGraph(teamGraph);
        TSENode writer = node(teamGraph, "Writer", -60, 0);
        TSENode editor = node(teamGraph, "Editor", 60, 0);
        teamGraph.addEdge(writer, editor);
        TSNestingManager.expand(team);

        TSSwingCanvas canvas = new TSSwingCanvas(graphManager, new TSPreferenceData());
        canvas.setClipboard(Toolkit.getDefaultToolkit().getSystemClipboard());

        TSToolManager toolManager = canvas.getToolManager();
        // The select tool is set before registerAll, so it stays the default even when
        // registration throws.
        toolManager.setDefaultTool(new TSESelectTool());
        try {
            // A refusal here is printed and start goes on, leaving the canvas with only the select
            // tool.
            TSEditingToolHelper.registerAll(toolManager);
        }
        catch (TSRuntimeException e) {
            System.out.println("Editing tools refused: " + e.getMessage());
        }

        TSServiceProxy layoutService = new TSServiceProxy(
            new TSServiceName("layout", "com.ralrotro.service.layout.server.LayoutServerStandIn"));

        JFrame frame = new JFrame("Diagram editor example");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(canvas);
        frame.setSize(800, 600);
        frame.setVisible(true);

        // Layout is requested only after the frame is shown, and its outcome is printed by
        // transmit.
        transmit(canvas, new TSEGlobalLayoutCommand(canvas, layoutService, new TSServiceInputData()),
            "Global layout");
        try {
            // This try is needed because transmit catches only what the command manager throws. A
            // refusal raised while building the command, for example by getCurrentNodeUI or the
            // constructor, happens before transmit is called.
            transmit(canvas, new TSEAddNodeCommand(graph, 0, 250, toolManager.getCurrentNodeUI()),
                "Add node");
        }
        catch (TSRuntimeException e) {
            System.out.println("Add node refused: " + e.getMessage());
        }
        // Fitting comes last, so the view takes in the laid-out nodes and the added node; true
        // repaints at once.
        canvas.fitInCanvas(true);
    }

    static TSENode node(TSEGraph graph, String text, double x, double y) {
        // addNode returns the base node type, so the cast is needed to reach setCenter and
        // addLabel.
        TSENode node = (TSENode) graph.addNode();
        node.setCenter(x, y);
        TSNodeLabel label = node.addLabel();
        label.setText(text);
        return node;
    }

    static void transmit(TSSwingCanvas canvas, TSCommand command, String name) {
        try {
            // Only TSRuntimeException is caught and reported under the given name; any other
            // exception propagates to start.
            canvas.getCommandManager().transmit(command);
            System.out.println(name + ": done");
        }
        catch (TSRuntimeException e) {
            System.out.println(name + " refused: " + e.getMessage());
        }
    }
}
