package com.ralrotro.interactive.command;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Executes the commands of a canvas and keeps their undo and redo history.
 * Only commands whose isAddToUndoHistory() is true after execution are
 * kept; keeping one clears the redo history.
 */
public class TSCommandManager {

    /**
     * Done commands, the most recent first.
     */
    private final Deque<TSCommand> undoHistory = new ArrayDeque<>();

    /**
     * Undone commands, the most recently undone first.
     */
    private final Deque<TSCommand> redoHistory = new ArrayDeque<>();

    /**
     * Executes the command and records it for undo. A command that keeps
     * out of the undo history changed nothing; it is cleaned up as undone.
     */
    public void transmit(TSCommand command) {
        command.execute();
        if (command.isAddToUndoHistory()) {
            clearRedoHistory();
            undoHistory.push(command);
        } else {
            command.undoCleanup();
        }
    }

    /**
     * Undoes the most recent done command, if any.
     */
    public void undo() {
        if (canUndo()) {
            TSCommand command = undoHistory.peek();
            command.undo();
            redoHistory.push(undoHistory.pop());
        }
    }

    /**
     * Redoes the most recently undone command, if any.
     */
    public void redo() {
        if (canRedo()) {
            TSCommand command = redoHistory.peek();
            command.redo();
            undoHistory.push(redoHistory.pop());
        }
    }

    public boolean canUndo() {
        return !undoHistory.isEmpty();
    }

    public boolean canRedo() {
        return !redoHistory.isEmpty();
    }

    private void clearRedoHistory() {
        while (!redoHistory.isEmpty()) {
            redoHistory.pop().undoCleanup();
        }
    }
}
