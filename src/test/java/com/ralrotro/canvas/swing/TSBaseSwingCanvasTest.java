/*
 * Checks a Swing canvas drawing the Scene diagram. It paints the canvas into an image and reads
 * pixel colors back through the canvas transform, checks how fitting, scrolling and resizing
 * change the world bounds in view, checks how invalid regions reach Swing's repaint manager, and
 * checks how a grid is painted and snapped to. Each test gets a fresh Scene and a 400 x 300 canvas
 * from the field initializers and the constructor, so selection, zoom or grid changes made by one
 * test do not reach the next.
 */
package com.ralrotro.canvas.swing;

import static com.ralrotro.canvas.swing.Scene.paint;
import static com.ralrotro.canvas.swing.Scene.rgbAt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.canvas.TSGrid;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.util.preference.TSPreferenceData;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import javax.swing.JComponent;
import javax.swing.RepaintManager;
import org.junit.jupiter.api.Test;

class TSBaseSwingCanvasTest
{
    /**
     * Expected colors are 24-bit RGB values, compared with pixels whose alpha byte is masked off
     * by 0xFFFFFF.
     */
    private static final int NODE_FILL = 0xDCE6F5;
    private static final int CONNECTOR_FILL = 0x606060;
    private static final int WHITE = 0xFFFFFF;

    /**
     * Field initializers run in order, so the scene and its manager exist before the canvas is
     * built from them.
     */
    private final Scene scene = new Scene();
    private final TSBaseSwingCanvas canvas = new TSBaseSwingCanvas(scene.manager, new TSPreferenceData());

    TSBaseSwingCanvasTest()
    {
        // paint sizes its image from the canvas width and height, and the Scene coordinates assume
        // the default transform of a 400 x 300 canvas.
        canvas.setSize(400, 300);
    }

    /**
     * Tells whether a black pixel lies in the world rectangle.
     */
    private boolean hasBlackIn(BufferedImage image, TSConstRect r)
    {
        // Device y grows downward, so the rectangle's top, the larger world y, gives the smaller
        // device y. Both loops run from the first edge to the last, including each, and the scan
        // stops at the first pixel whose masked color is 0.
        for (int x = canvas.transform.xToDevice(r.getLeft()); x <= canvas.transform.xToDevice(r.getRight()); x++)
        {
            for (int y = canvas.transform.yToDevice(r.getTop()); y <= canvas.transform.yToDevice(r.getBottom()); y++)
            {
                if ((image.getRGB(x, y) & 0xFFFFFF) == 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static TSConstRect around(double x, double y, double half)
    {
        // Corners are given as (left, top, right, bottom) with y up; for example, around(120,
        // -110, 1) spans x 119..121 and y -111..-109.
        return new TSConstRect(x - half, y + half, x + half, y - half);
    }

    @Test
    void theDisplayedGraphIsPaintedThroughTheUIs()
    {
        BufferedImage image = paint(canvas);

        // Node a is centered at (60, -60), so (40, -45) lies inside it, clear of its border.
        assertEquals(NODE_FILL, rgbAt(image, canvas, 40, -45));
        // With a proportional x offset of 0.5, the connector sits half of a's width right of its
        // center: with the 60 wide node, that is x 90, the middle of its right side.
        assertEquals(CONNECTOR_FILL, rgbAt(image, canvas, 90, -60));
        assertTrue(hasBlackIn(image, scene.label.getBounds()));
        // the first segment, from a towards the bend, and the edge label between the segments
        assertTrue(hasBlackIn(image, around(120, -110, 1)));
        // The edge label is offset 30 above the bend at (180, -160), so its text is drawn around
        // (180, -130).
        assertTrue(hasBlackIn(image, scene.edgeLabel.getBounds()));
        // the child graph is drawn inside its expanded node, which shows only its frame
        assertEquals(NODE_FILL, rgbAt(image, canvas, 300, -220));
        // This point is inside the expanded node but off the child node, and it shows the
        // background.
        assertEquals(WHITE, rgbAt(image, canvas, 284, -205));
        // This point is left of every node, so it shows the background color.
        assertEquals(WHITE, rgbAt(image, canvas, 200, -250));
    }

    @Test
    void selectedObjectsShowTheirGrapples()
    {
        scene.a.setSelected(true);
        scene.bend.setSelected(true);

        BufferedImage image = paint(canvas);

        // inside a, next to its upper left corner, and between the two segments above the bend
        assertEquals(0, rgbAt(image, canvas, 32, -42));
        // This point is 3 above the bend, inside the bend's grapple.
        assertEquals(0, rgbAt(image, canvas, 180, -157));
        // (272, -42) is as far from b's center as (32, -42) is from a's center, and b is not
        // selected, so it shows plain node fill there.
        assertEquals(NODE_FILL, rgbAt(image, canvas, 272, -42));
    }

    @Test
    void fittingAndScrollingMoveTheView()
    {
        // Node a's bounds are x 30..90 and y -80..-40. The fit is limited by width, since 60 / 400
        // exceeds 40 / 300, so 60 world units fill 400 pixels and the view is 45 units high.
        canvas.fitRectInCanvas(scene.a.getBounds(), false);

        // a is as wide as the canvas and centered, b is out of view
        double zoom = 400 / 60.0;
        TSConstRect view = canvas.getTransform().getWorldBounds();
        assertEquals(60, view.getWidth(), 1e-9);
        assertEquals(-60, view.getCenterY(), 1e-9);
        // World x 60, a's center, maps to device x 200, the middle of the 400 pixel width.
        assertEquals(200, canvas.transform.xToDevice(60));
        assertEquals(NODE_FILL, paint(canvas).getRGB(150, 150) & 0xFFFFFF);
        assertFalse(view.contains(scene.b.getCenter()));
        // Device coordinates are whole pixels, so a round trip may be off by up to one pixel,
        // which is 1 / zoom = 0.15 world units.
        assertEquals(123.45, canvas.transform.xToWorld(canvas.transform.xToDevice(123.45)), 1 / zoom);
        assertEquals(-67.8, canvas.transform.yToWorld(canvas.transform.yToDevice(-67.8)), 1 / zoom);

        // positive amounts show what lies to the right and below
        canvas.scrollBy(40, 20, false);
        TSConstRect scrolled = canvas.getTransform().getWorldBounds();
        // 40 pixels at zoom 400 / 60 are 6 world units, and 20 pixels are 3. Because y is up, the
        // top moves down by 3.
        assertEquals(view.getLeft() + 40 / zoom, scrolled.getLeft(), 1e-9);
        assertEquals(view.getTop() - 20 / zoom, scrolled.getTop(), 1e-9);

        // a larger canvas shows more world from the same upper left corner
        canvas.setSize(800, 600);
        assertEquals(scrolled.getLeft(), canvas.getTransform().getWorldBounds().getLeft(), 1e-9);
        assertEquals(scrolled.getTop(), canvas.getTransform().getWorldBounds().getTop(), 1e-9);
        // 800 pixels at the unchanged zoom of 400 / 60 cover 120 world units.
        assertEquals(120, canvas.getTransform().getWorldBounds().getWidth(), 1e-9);

        // the whole graph, (20, -250)..(340, -30), fits with a margin of 10 pixels
        canvas.setSize(400, 300);
        canvas.fitInCanvas(false);
        // The graph is 320 x 220, and the room is 380 x 280 once the margins are taken off. Width
        // limits the zoom to 380 / 320, so x 20 lands on 10 and x 340 lands on 390.
        assertEquals(10, canvas.transform.xToDevice(20));
        assertEquals(390, canvas.transform.xToDevice(340));
        // The vertical center of the graph, -140, lands on the vertical center of the canvas, 150.
        assertEquals(150, canvas.transform.yToDevice(-140));
    }

    @Test
    void updatingTheInvalidRegionRepaintsItOnce()
    {
        // The single-element array lets the anonymous manager below write to a local that is
        // effectively final.
        Rectangle[] repainted = new Rectangle[1];
        // The installed manager records the last dirty region instead of scheduling a paint; the
        // finally block resets the current manager so later code does not record through it.
        RepaintManager.setCurrentManager(new RepaintManager()
        {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
            {
                repainted[0] = new Rectangle(x, y, w, h);
            }
        });
        try
        {
            // The invalid region is kept in world terms until updateInvalidRegion turns it into
            // one device rectangle and hands it to the repaint manager.
            canvas.addInvalidRegion(scene.a);
            canvas.updateInvalidRegion();

            // a spans device x 30..90 and y 40..80, b starts at x 270
            assertTrue(repainted[0].contains(new Rectangle(30, 40, 61, 41)));
            assertTrue(repainted[0].getMaxX() < 270);

            repainted[0] = null;
            // Nothing was invalidated since the last update, so no dirty region is sent; the
            // region is cleared by each update.
            canvas.updateInvalidRegion();
            assertNull(repainted[0]);
        }
        finally
        {
            RepaintManager.setCurrentManager(null);
        }
    }

    @Test
    void theGridIsPaintedAndSnappedTo()
    {
        assertEquals(WHITE, rgbAt(paint(canvas), canvas, 150, -150));

        canvas.setGrid(new TSGrid(10));

        // With a grid spacing of 10, world (150, -150) lies on a grid point, which is drawn in
        // this gray.
        assertEquals(0xC0C0C0, rgbAt(paint(canvas), canvas, 150, -150));
        // 13 is nearer to 10 than to 20, and -16 is nearer to -20 than to -10.
        assertEquals(new TSConstPoint(10, -20), canvas.getGrid().getNearestGridPoint(new TSConstPoint(13, -16)));
    }
}
