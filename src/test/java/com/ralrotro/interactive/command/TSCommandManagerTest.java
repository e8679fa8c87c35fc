/*
 * Drives TSCommandManager with Step commands that write each hook call into a shared log, then
 * compares the log and the canUndo/canRedo flags with the expected sequence. The tests cover a
 * plain undo/redo round trip, a new transmit dropping the redo history, a command that keeps
 * itself out of the undo history, how thrown failures surface, and a TSGroupCommand with one child
 * that opts out.
 */
package com.ralrotro.interactive.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.util.TSLicenseRuntimeException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class TSCommandManagerTest {

    /** Writes each step it takes into a shared log. */
    static class Step extends TSCommand {
        final String name;
        final List<String> log;
        /**
         * When set, doAction asks to be left out of the undo history.
         */
        boolean veto;
        Throwable failure;

        Step(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        protected void init() {
            log.add(name + ".init");
        }

        protected void doAction() throws Throwable {
            // Thrown before anything is logged for the run.
            if (failure != null) {
                throw failure;
            }
            // getState() gives CREATED on the first run and UNDONE on a redo, as the expected logs
            // show.
            log.add(name + ".do@" + getState());
            setAddToUndoHistory(!veto);
        }

        protected void undoAction() {
            log.add(name + ".undo");
        }

        protected void undoCleanup() {
            log.add(name + ".undoCleanup");
        }
    }

    /**
     * Every Step of a test writes here. JUnit builds a new test instance, so each test gets a new
     * log and a new manager.
     */
    private final List<String> log = new ArrayList<>();
    private final TSCommandManager manager = new TSCommandManager();

    @Test
    void transmitUndoRedoRunTheActionsAndRedoRepeatsDoAction() {
        manager.transmit(new Step("a", log));
        manager.undo();
        assertTrue(manager.canRedo());
        manager.redo();
        // Redo reruns doAction rather than calling a separate redo hook, and init is called only
        // once.
        assertEquals(List.of("a.init", "a.do@CREATED", "a.undo", "a.do@UNDONE"), log);
        assertTrue(manager.canUndo());
        assertFalse(manager.canRedo());
    }

    @Test
    void newTransmitDropsTheRedoHistoryAndCleansItUp() {
        manager.transmit(new Step("a", log));
        manager.undo();
        manager.transmit(new Step("b", log));
        assertFalse(manager.canRedo());
        assertTrue(log.contains("a.undoCleanup"));
        // Only b is in the undo history, so the second undo changes nothing and b.undo stays the
        // last entry.
        manager.undo();
        manager.undo();
        assertFalse(manager.canUndo());
        assertEquals("b.undo", log.get(log.size() - 1));
    }

    @Test
    void vetoedCommandStaysOutOfHistoryAndKeepsTheRedoHistory() {
        manager.transmit(new Step("a", log));
        manager.undo();
        Step vetoed = new Step("b", log);
        vetoed.veto = true;
        manager.transmit(vetoed);
        // a can still be redone even though b ran after it. b gets undoCleanup instead of a place
        // in the history.
        assertTrue(manager.canRedo());
        assertFalse(manager.canUndo());
        assertEquals("b.undoCleanup", log.get(log.size() - 1));
    }

    @Test
    void uncheckedThrowablesPassUnchangedAndCheckedOnesAreWrapped() {
        Step refused = new Step("a", log);
        TSLicenseRuntimeException licence = new TSLicenseRuntimeException("no licence");
        refused.failure = licence;
        assertSame(licence, assertThrows(TSLicenseRuntimeException.class, () -> manager.transmit(refused)));

        Step broken = new Step("b", log);
        IOException io = new IOException("disk");
        broken.failure = io;
        // The checked IOException arrives as the cause of a RuntimeException, and neither failed
        // command ends up undoable.
        assertSame(io, assertThrows(RuntimeException.class, () -> manager.transmit(broken)).getCause());
        assertFalse(manager.canUndo());
    }

    @Test
    void groupRunsInOrderUndoesInReverseAndSkipsWhatItDidNotDo() {
        TSGroupCommand group = new TSGroupCommand();
        Step vetoed = new Step("b", log);
        vetoed.veto = true;
        group.add(new Step("a", log));
        group.add(vetoed);
        group.add(new Step("c", log));
        manager.transmit(group);
        manager.undo();
        manager.redo();
        // b kept itself out of the group's history, so undo runs c and then a, and redo runs a and
        // then c, never touching b.
        assertEquals(List.of("a.init", "a.do@CREATED", "b.init", "b.do@CREATED", "c.init", "c.do@CREATED",
                "c.undo", "a.undo", "a.do@UNDONE", "c.do@UNDONE"), log);
    }
}
