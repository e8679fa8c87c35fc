package com.ralrotro.graphicaldrawing;

import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.util.TSProperty;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws one graph object, its owner, with Java2D. The owner is drawn in the
 * local coordinates of the graph it belongs to; the caller hands graphics
 * whose transform maps those coordinates onto the device (for a nested graph,
 * the canvas transform composed with the graph's local-to-main transform).
 * <p>
 * {@link #draw} is the entry a canvas calls for each visible object: it draws
 * the owner as it stands, with its selection grapples when it is selected.
 * {@link #drawSelected} always adds the grapples; the outline methods draw
 * only the outline, as tools do while dragging.
 * <p>
 * The look is kept in named properties whose values are strings (colors as
 * "#RRGGBB", fonts as accepted by Font.decode); a clone copies them and gets
 * no owner.
 */
public abstract class TSEObjectUI implements Cloneable
{
    /**
     * Side of a grapple square, in device pixels.
     */
    protected static final int GRAPPLE_SIZE = 7;

    private TSEObject owner;
    private Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * Returns the object this UI draws, or null before it is set on one.
     */
    protected TSEObject getOwner()
    {
        return owner;
    }

    /**
     * Makes ui the UI of owner and returns the UI to keep. A UI that already
     * draws another object is cloned first, so no two objects share one.
     */
    static TSEObjectUI attach(TSEObjectUI ui, TSEObject owner)
    {
        if (ui.owner != null && ui.owner != owner)
        {
            ui = (TSEObjectUI) ui.clone();
        }
        ui.owner = owner;
        return ui;
    }

    /**
     * Returns the size a label needs to show the text in the font property
     * of ui at zoom 1, with a margin of 2 on each side; null when the text is
     * empty or ui has no font.
     */
    static TSConstSize textSize(TSEObjectUI ui, String text)
    {
        if (text.isEmpty() || !ui.properties.containsKey("font"))
        {
            return null;
        }
        Font font = Font.decode(ui.getStringProperty("font"));
        FontRenderContext context = new FontRenderContext(null, true, true);
        String[] lines = text.split("\n");
        double width = 0;
        for (String line : lines)
        {
            width = Math.max(width, font.getStringBounds(line, context).getWidth());
        }
        double height = lines.length * font.getLineMetrics(text, context).getHeight();
        return new TSConstSize(width + 4, height + 4);
    }

    /**
     * Returns a copy of this UI with the same properties and no owner.
     */
    public Object clone()
    {
        try
        {
            TSEObjectUI copy = (TSEObjectUI) super.clone();
            copy.owner = null;
            copy.properties = new LinkedHashMap<>(properties);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e);
        }
    }

    /**
     * Draws the owner as it stands: with its grapples when it is selected.
     */
    public void draw(TSEGraphics g)
    {
        drawOwner(g);
        if (owner.isSelected())
        {
            drawGrapples(g);
        }
    }

    /**
     * Draws the owner with its selection grapples.
     */
    public void drawSelected(TSEGraphics g)
    {
        drawOwner(g);
        drawGrapples(g);
    }

    /**
     * Draws the outline of the owner, with its grapples when it is selected.
     */
    public void drawOutline(TSEGraphics g)
    {
        drawOwnerOutline(g);
        if (owner.isSelected())
        {
            drawGrapples(g);
        }
    }

    /**
     * Draws the outline of the owner with its selection grapples.
     */
    public void drawSelectedOutline(TSEGraphics g)
    {
        drawOwnerOutline(g);
        drawGrapples(g);
    }

    /**
     * Returns the world rectangle that drawing the owner, selected or not,
     * may paint: its local drawing bounds mapped by lt, the local-to-main
     * transform of its graph, grown by a grapple and a pixel on each side at
     * the zoom of t.
     */
    public TSConstRect getInvalidRegion(TSTransform t, TSExpTransform lt)
    {
        TSRect region = new TSRect(getLocalDrawingBounds());
        lt.transformRect(region);
        double margin = (GRAPPLE_SIZE / 2 + 2) / Math.abs(t.getScaleX());
        region.setLeft(region.getLeft() - margin);
        region.setRight(region.getRight() + margin);
        region.setBottom(region.getBottom() - margin);
        region.setTop(region.getTop() + margin);
        return region;
    }

    /**
     * Returns the named property, or null when this UI has none by that
     * name. The property is a copy: changing it changes nothing until it is
     * given to {@link #setProperty}.
     */
    public TSProperty getProperty(String name)
    {
        if (!properties.containsKey(name))
        {
            return null;
        }
        return new TSProperty(name, properties.get(name));
    }

    /**
     * Sets the value of the property of the same name.
     */
    public void setProperty(TSProperty p)
    {
        properties.put(p.getName(), p.getValue());
    }

    /**
     * Draws the owner itself.
     */
    protected abstract void drawOwner(TSEGraphics g);

    /**
     * Draws the outline of the owner.
     */
    protected abstract void drawOwnerOutline(TSEGraphics g);

    /**
     * Draws the grapples that show the owner is selected.
     */
    protected abstract void drawGrapples(TSEGraphics g);

    /**
     * Returns the local rectangle covering what drawOwner paints.
     */
    protected abstract TSConstRect getLocalDrawingBounds();

    /**
     * Returns the color held by a property, "#RRGGBB".
     */
    protected Color getColorProperty(String name)
    {
        return Color.decode(String.valueOf(properties.get(name)));
    }

    /**
     * Returns the number held by a property.
     */
    protected double getDoubleProperty(String name)
    {
        return Double.parseDouble(String.valueOf(properties.get(name)));
    }

    /**
     * Returns the string held by a property.
     */
    protected String getStringProperty(String name)
    {
        return String.valueOf(properties.get(name));
    }

    /**
     * Gives a property its value when it has none yet; subclasses declare
     * their properties and defaults this way.
     */
    protected void defineProperty(String name, String defaultValue)
    {
        properties.putIfAbsent(name, defaultValue);
    }

    /**
     * Returns the device rectangle of a rectangle in the coordinates t
     * transforms.
     */
    protected static Rectangle toDevice(TSExpTransform t, TSConstRect r)
    {
        int x1 = (int) Math.round(t.transformX(r.getLeft()));
        int x2 = (int) Math.round(t.transformX(r.getRight()));
        int y1 = (int) Math.round(t.transformY(r.getTop()));
        int y2 = (int) Math.round(t.transformY(r.getBottom()));
        return new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Returns the device square of a grapple centered at the device point.
     */
    protected static Rectangle grappleAt(double x, double y)
    {
        return new Rectangle((int) Math.round(x) - GRAPPLE_SIZE / 2,
            (int) Math.round(y) - GRAPPLE_SIZE / 2, GRAPPLE_SIZE, GRAPPLE_SIZE);
    }

    /**
     * Fills a grapple centered at the device point.
     */
    protected static void fillGrapple(TSEGraphics g, double x, double y)
    {
        Rectangle r = grappleAt(x, y);
        g.setColor(Color.black);
        g.fillRect(r.x, r.y, r.width, r.height);
    }
}
