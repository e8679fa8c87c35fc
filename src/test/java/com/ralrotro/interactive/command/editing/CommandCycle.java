package com.ralrotro.interactive.command.editing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.command.TSCommandManager;
import java.util.function.BooleanSupplier;

/**
 * Runs a command through a command manager as the canvas does.
 */
final class CommandCycle {

    private CommandCycle() {
    }

    /** Transmits the command, undoes and redoes it, checking the change each time. */
    static void cycle(TSCommandManager commands, TSCommand command, BooleanSupplier changed) {
        commands.transmit(command);
        assertTrue(changed.getAsBoolean(), "after execute");
        commands.undo();
        assertFalse(changed.getAsBoolean(), "after undo");
        commands.redo();
        assertTrue(changed.getAsBoolean(), "after redo");
    }
}
