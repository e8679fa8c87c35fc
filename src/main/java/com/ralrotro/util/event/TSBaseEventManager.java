package com.ralrotro.util.event;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Delivers the events of a graph manager to its listeners. Firing can be
 * switched off as a whole or for vetoable events only, and while coalescing
 * the plain events are held back and delivered together when coalescing ends.
 */
public class TSBaseEventManager {

    /**
     * Receives the events of an event manager.
     */
    public interface Listener {

        /**
         * Handles the event.
         * @param e the event.
         * @param vetoable whether the listener may veto the change.
         * @return false to veto a vetoable event; ignored otherwise.
         */
        boolean handle(EventObject e, boolean vetoable);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final List<EventObject> heldEvents = new ArrayList<>();
    private boolean fireEvents = true;
    private boolean fireVetoableEvents = true;
    private boolean coalesce;
    private int context;

    public void addListener(Listener l) {
        listeners.add(l);
    }

    /**
     * Fires a plain event that no listener can veto.
     * @return true.
     */
    public boolean fireEvent(EventObject e) {
        return fireEvent(e, false);
    }

    /**
     * Fires the event to every listener. Nothing is delivered while firing
     * is off. A vetoable event is delivered at once and stops at the first
     * listener that vetoes it; while vetoable events are off it goes out as a
     * plain event. A plain event is held back while coalescing.
     * @return false when a listener vetoed the event, true otherwise.
     */
    public boolean fireEvent(EventObject e, boolean vetoable) {
        if (!fireEvents) {
            return true;
        }
        if (vetoable && fireVetoableEvents) {
            for (Listener l : new ArrayList<>(listeners)) {
                if (!l.handle(e, true)) {
                    return false;
                }
            }
            return true;
        }
        if (coalesce) {
            heldEvents.add(e);
        } else {
            deliver(e);
        }
        return true;
    }

    private void deliver(EventObject e) {
        for (Listener l : new ArrayList<>(listeners)) {
            l.handle(e, false);
        }
    }

    public boolean isFiringEvents() {
        return fireEvents;
    }

    public void setFireEvents(boolean b) {
        fireEvents = b;
    }

    public boolean isFiringVetoableEvents() {
        return fireVetoableEvents;
    }

    public void setFireVetoableEvents(boolean b) {
        fireVetoableEvents = b;
    }

    public boolean isCoalesce() {
        return coalesce;
    }

    /**
     * Starts or ends coalescing. Ending it delivers the held events in the
     * order they were fired.
     */
    public void setCoalesce(boolean b) {
        coalesce = b;
        if (!b && !heldEvents.isEmpty()) {
            List<EventObject> events = new ArrayList<>(heldEvents);
            heldEvents.clear();
            for (EventObject e : events) {
                deliver(e);
            }
        }
    }

    /**
     * Returns the context that tells listeners which tool or command causes
     * the current events; 0 when none is set.
     */
    public int getContext() {
        return context;
    }

    public void setContext(int c) {
        context = c;
    }
}
