package com.ralrotro.util.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import org.junit.jupiter.api.Test;

class TSBaseEventManagerTest {

    @Test
    void aListenerVetoesAVetoableEventOnly() {
        TSBaseEventManager em = new TSBaseEventManager();
        List<String> seen = new ArrayList<>();
        em.addListener((e, vetoable) -> {
            seen.add(e.getSource() + (vetoable ? "?" : "!"));
            return !"move".equals(e.getSource());
        });

        assertFalse(em.fireEvent(new EventObject("move"), true));
        assertTrue(em.fireEvent(new EventObject("move")), "a plain event cannot be vetoed");

        em.setFireVetoableEvents(false);
        assertTrue(em.fireEvent(new EventObject("move"), true), "goes out as a plain event");
        em.setFireEvents(false);
        assertTrue(em.fireEvent(new EventObject("lost"), true));
        assertEquals(List.of("move?", "move!", "move!"), seen);
    }

    @Test
    void coalescedEventsArriveWhenCoalescingEnds() {
        TSBaseEventManager em = new TSBaseEventManager();
        List<Object> seen = new ArrayList<>();
        em.addListener((e, vetoable) -> seen.add(e.getSource()));

        em.setCoalesce(true);
        em.fireEvent(new EventObject("a"));
        em.fireEvent(new EventObject("b"));
        assertTrue(seen.isEmpty());
        em.setCoalesce(false);
        assertEquals(List.of("a", "b"), seen);
    }
}
