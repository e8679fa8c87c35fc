package com.ralrotro.interactive.command;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * A command made of commands. They are executed and redone in the order
 * they were added and undone in reverse order. A command that was left out
 * of the undo history when it ran (nothing was done) is neither undone nor
 * redone.
 */
public class TSGroupCommand extends TSCommand {

    /**
     * The commands of this group.
     */
    private final List commandList = new Vector();

    public TSGroupCommand() {
    }

    /**
     * Appends a command to this group.
     */
    public void add(TSCommand command) {
        commandList.add(command);
    }

    /**
     * Returns the commands of this group, in order.
     */
    public List getCommandList() {
        return commandList;
    }

    protected void doAction() throws Throwable {
        for (Object command : commandList) {
            ((TSCommand) command).execute();
        }
    }

    protected void undoAction() throws Throwable {
        for (ListIterator i = commandList.listIterator(commandList.size()); i.hasPrevious();) {
            TSCommand command = (TSCommand) i.previous();
            if (command.isAddToUndoHistory()) {
                command.undo();
            }
        }
    }

    protected void redoAction() throws Throwable {
        for (Object command : commandList) {
            if (((TSCommand) command).isAddToUndoHistory()) {
                ((TSCommand) command).redo();
            }
        }
    }

    public void doCleanup() {
        for (Object command : commandList) {
            ((TSCommand) command).doCleanup();
        }
    }

    public void undoCleanup() {
        for (Object command : commandList) {
            ((TSCommand) command).undoCleanup();
        }
    }
}
