/*
 * Checks TSTransform's world-to-device mapping at a fixed zoom against hand-computed values, after
 * a pan, and when composed with a local-to-main transform.
 */
package com.ralrotro.graphicaldrawing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSExpTransform;
import java.awt.Rectangle;
import org.junit.jupiter.api.Test;

class TSTransformTest
{
    /**
     * World (-100, 100) at device (0, 0), 2 pixels per world unit, on a
     * 400 x 300 device.
     */
    private static TSTransform zoomed()
    {
        TSTransform t = new TSTransform(-100, 100, 2, 2);
        t.setDeviceBounds(new Rectangle(0, 0, 400, 300));
        return t;
    }

    @Test
    void worldAndDeviceMapOntoEachOtherAtAZoom()
    {
        // x: (30 + 100) * 2 = 260; y: (100 - 20) * 2 = 160, because device y runs the other way
        // from world y.
        TSTransform t = zoomed();

        // world y grows upward, device y downward
        assertEquals(260, t.xToDevice(30));
        assertEquals(160, t.yToDevice(20));
        assertEquals(30.0, t.xToWorld(260));
        assertEquals(20.0, t.yToWorld(160));
        // Right edge -100 + 400 / 2 = 100, bottom edge 100 - 300 / 2 = -50.
        assertEquals(new TSConstRect(-100, 100, 100, -50), t.getWorldBounds());

        // the visible world moves by the given world distance
        t.moveWorldBy(10, -5);
        assertEquals(new TSConstRect(-90, 95, 110, -55), t.getWorldBounds());
        // The left edge is now -90, so device 240 is -90 + 240 / 2 = 30.
        assertEquals(30.0, t.xToWorld(240));
    }

    @Test
    void composingPutsNestedLocalCoordinatesAtTheirDevicePlace()
    {
        TSTransform t = zoomed();
        TSExpTransform localToMain = new TSExpTransform(1, 1, 10, -5);

        TSTransform composed = TSTransform.compose(t, localToMain);

        // Local (20, 25) becomes main (30, 20), so it must land on the same device pixels as main
        // (30, 20).
        assertEquals(t.xToDevice(30), composed.xToDevice(20));
        assertEquals(t.yToDevice(20), composed.yToDevice(25));
        assertEquals(t.getDeviceBounds(), composed.getDeviceBounds());
    }
}
