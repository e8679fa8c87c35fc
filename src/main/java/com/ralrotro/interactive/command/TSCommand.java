package com.ralrotro.interactive.command;

import java.util.List;
import java.util.Vector;

/**
 * An undoable change of the model. {@link #execute()} runs {@link #init()}
 * and then {@link #doAction()}; {@link #undo()} runs {@link #undoAction()}
 * and {@link #redo()} runs {@link #redoAction()}, which performs
 * {@link #doAction()} again unless a subclass overrides it.
 *
 * <p>A Throwable thrown by an action reaches the caller unchanged when it is
 * unchecked; a checked one is wrapped in a RuntimeException.</p>
 */
public abstract class TSCommand {

    /**
     * The state of a command that has not run yet.
     */
    protected static final String CREATED = "CREATED";

    /**
     * The state of a command that was executed or redone.
     */
    private static final String DONE = "DONE";

    /**
     * The state of a command that was undone.
     */
    protected static final String UNDONE = "UNDONE";

    /**
     * The current state: CREATED, DONE or UNDONE.
     */
    private Object state = CREATED;

    /**
     * Whether the command manager keeps this command for undo.
     */
    private boolean addToUndoHistory = true;

    /**
     * Whether the events fired by this command are coalesced.
     */
    private boolean coalesced;

    /**
     * One of the actions of this command.
     */
    private interface Action {
        void run() throws Throwable;
    }

    protected TSCommand() {
    }

    /**
     * Initializes and performs the command.
     */
    public void execute() {
        init();
        perform(this::doAction);
        state = DONE;
    }

    /**
     * Reverts the command.
     */
    public void undo() {
        perform(this::undoAction);
        state = UNDONE;
    }

    /**
     * Performs the command again after an undo.
     */
    public void redo() {
        perform(this::redoAction);
        state = DONE;
    }

    /**
     * Runs an action, passing unchecked throwables on unchanged and wrapping
     * checked ones.
     */
    private static void perform(Action action) {
        try {
            action.run();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Prepares the command; called by execute() before doAction().
     */
    protected void init() {
    }

    /**
     * Performs the change.
     */
    protected abstract void doAction() throws Throwable;

    /**
     * Reverts the change.
     */
    protected abstract void undoAction() throws Throwable;

    /**
     * Performs the change again; by default doAction() is run once more.
     */
    protected void redoAction() throws Throwable {
        doAction();
    }

    /**
     * Releases what the done command still holds, when it leaves the undo
     * history.
     */
    protected void doCleanup() {
    }

    /**
     * Releases what the undone command still holds, when it leaves the redo
     * history or when it was not kept at all.
     */
    protected void undoCleanup() {
    }

    /**
     * Returns the objects that this command changes.
     */
    protected List getAffectedObjects() {
        return new Vector();
    }

    /**
     * Returns CREATED before the first execution, UNDONE after an undo, and
     * another value once the command is done. The state changes after the
     * action has finished, so redoAction() sees UNDONE.
     */
    protected Object getState() {
        return state;
    }

    public boolean isAddToUndoHistory() {
        return addToUndoHistory;
    }

    protected void setAddToUndoHistory(boolean addToUndoHistory) {
        this.addToUndoHistory = addToUndoHistory;
    }

    protected boolean isCoalesced() {
        return coalesced;
    }

    protected void setCoalesced(boolean coalesced) {
        this.coalesced = coalesced;
    }
}
