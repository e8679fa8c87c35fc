/*
 * Wraps a device Graphics2D so that graph-object UIs draw with one object carrying both the device
 * graphics and the world-to-device TSTransform. Nearly every Graphics and Graphics2D method
 * forwards unchanged to the wrapped graphics, so the coordinates they take are device pixels. Only
 * drawLine with two TSConstPoint arguments converts world coordinates itself. UIs that draw other
 * shapes first convert their world geometry through getTSTransform. The transform object is stored
 * as given, so changes made to it later move where subsequent world points land.
 */
package com.ralrotro.graphicaldrawing.awt;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSTransform;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * The graphics that graph objects are drawn with. Every Graphics2D call goes
 * to the wrapped graphics in device coordinates; the TSTransform tells where
 * world coordinates fall on the device, for the methods that take world
 * points and for the UIs, which convert through {@link #getTSTransform()}.
 */
public class TSEGraphics extends Graphics2D
{
    /**
     * Color, font, clip, stroke, composite and the Java2D transform all live in this object; the
     * wrapper keeps no drawing state of its own. A setColor through one wrapper is therefore seen
     * by every wrapper holding the same graphics, such as one made by deriveGraphics.
     */
    private final Graphics2D graphics;
    /**
     * Independent of the Java2D transform of graphics: translate, scale or setTransform change
     * only the wrapped graphics. Device points computed through this transform are then further
     * mapped by whatever Java2D transform graphics has.
     */
    private final TSTransform transform;

    /**
     * Wraps the device graphics g; world coordinates go through t.
     */
    public TSEGraphics(Graphics2D g, TSTransform t)
    {
        // No argument is checked here; a null g fails only at the first forwarded call.
        this.graphics = g;
        this.transform = t;
    }

    /**
     * Returns graphics that draw on the same device through another
     * transform, for example the canvas transform composed with the
     * local-to-main transform of a nested graph.
     */
    public TSEGraphics deriveGraphics(TSTransform t)
    {
        // The new wrapper shares the same device graphics, so state set through it, and a dispose
        // on it, affect this wrapper too. Only the world-to-device mapping differs, for example
        // the result of TSTransform.compose(canvasTransform, localToMain) for a nested graph.
        return new TSEGraphics(graphics, t);
    }

    /**
     * Returns the transform from world coordinates to the device.
     */
    public TSTransform getTSTransform()
    {
        // The transform itself, not a copy: calling moveWorldBy or setDeviceBounds on it changes
        // the drawing of this wrapper and of any other holder of the same transform.
        return transform;
    }

    /**
     * Draws a line between two world points.
     */
    public void drawLine(TSConstPoint a, TSConstPoint b)
    {
        // Each endpoint is converted on its own through xToDevice and yToDevice, which yield the
        // integer device coordinates the Graphics line call needs. Any rounding therefore happens
        // per endpoint inside the transform.
        graphics.drawLine(transform.xToDevice(a.getX()), transform.yToDevice(a.getY()),
            transform.xToDevice(b.getX()), transform.yToDevice(b.getY()));
    }

    public Graphics create()
    {
        // The device graphics is duplicated, so state changes and dispose on the copy leave this
        // wrapper alone, while the TSTransform is shared with it. The result is typed as Graphics;
        // callers cast it to TSEGraphics to reach the world-point methods.
        return new TSEGraphics((Graphics2D) graphics.create(), transform);
    }

    public void dispose()
    {
        // Disposes the wrapped graphics, so every wrapper sharing it, including those from
        // deriveGraphics, can no longer draw.
        graphics.dispose();
    }

    public void draw(Shape s)
    {
        // The shape is drawn in device coordinates as mapped by the wrapped graphics' own Java2D
        // transform; the TSTransform plays no part.
        graphics.draw(s);
    }

    public void fill(Shape s)
    {
        graphics.fill(s);
    }

    /**
     * The rectangle is in device space, the same space the shape is drawn in.
     */
    public boolean hit(Rectangle rect, Shape s, boolean onStroke)
    {
        return graphics.hit(rect, s, onStroke);
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs)
    {
        return graphics.drawImage(img, xform, obs);
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y)
    {
        graphics.drawImage(img, op, x, y);
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform)
    {
        graphics.drawRenderedImage(img, xform);
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform)
    {
        graphics.drawRenderableImage(img, xform);
    }

    public void drawString(String str, int x, int y)
    {
        graphics.drawString(str, x, y);
    }

    public void drawString(String str, float x, float y)
    {
        graphics.drawString(str, x, y);
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y)
    {
        graphics.drawString(iterator, x, y);
    }

    public void drawString(AttributedCharacterIterator iterator, float x, float y)
    {
        graphics.drawString(iterator, x, y);
    }

    public void drawGlyphVector(GlyphVector g, float x, float y)
    {
        graphics.drawGlyphVector(g, x, y);
    }

    public GraphicsConfiguration getDeviceConfiguration()
    {
        return graphics.getDeviceConfiguration();
    }

    public void setComposite(Composite comp)
    {
        graphics.setComposite(comp);
    }

    public Composite getComposite()
    {
        return graphics.getComposite();
    }

    public void setPaint(Paint paint)
    {
        graphics.setPaint(paint);
    }

    public Paint getPaint()
    {
        return graphics.getPaint();
    }

    public void setStroke(Stroke s)
    {
        graphics.setStroke(s);
    }

    public Stroke getStroke()
    {
        return graphics.getStroke();
    }

    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue)
    {
        graphics.setRenderingHint(hintKey, hintValue);
    }

    public Object getRenderingHint(RenderingHints.Key hintKey)
    {
        return graphics.getRenderingHint(hintKey);
    }

    public void setRenderingHints(Map<?, ?> hints)
    {
        graphics.setRenderingHints(hints);
    }

    public void addRenderingHints(Map<?, ?> hints)
    {
        graphics.addRenderingHints(hints);
    }

    public RenderingHints getRenderingHints()
    {
        return graphics.getRenderingHints();
    }

    public void translate(int x, int y)
    {
        graphics.translate(x, y);
    }

    public void translate(double tx, double ty)
    {
        graphics.translate(tx, ty);
    }

    public void rotate(double theta)
    {
        graphics.rotate(theta);
    }

    public void rotate(double theta, double x, double y)
    {
        graphics.rotate(theta, x, y);
    }

    public void scale(double sx, double sy)
    {
        graphics.scale(sx, sy);
    }

    public void shear(double shx, double shy)
    {
        graphics.shear(shx, shy);
    }

    public void transform(AffineTransform tx)
    {
        graphics.transform(tx);
    }

    public void setTransform(AffineTransform tx)
    {
        // Replaces only the Java2D transform of the wrapped graphics; getTSTransform still returns
        // the same world mapping.
        graphics.setTransform(tx);
    }

    /**
     * The Java2D transform of the wrapped graphics, not the world-to-device TSTransform.
     */
    public AffineTransform getTransform()
    {
        return graphics.getTransform();
    }

    public void setBackground(Color color)
    {
        graphics.setBackground(color);
    }

    public Color getBackground()
    {
        return graphics.getBackground();
    }

    public void clip(Shape s)
    {
        graphics.clip(s);
    }

    /**
     * From the wrapped graphics, so it reflects that device's hints. TSEObjectUI.textSize builds
     * its own context instead.
     */
    public FontRenderContext getFontRenderContext()
    {
        return graphics.getFontRenderContext();
    }

    public Color getColor()
    {
        return graphics.getColor();
    }

    public void setColor(Color c)
    {
        // The color stays set on the wrapped graphics after the call. TSEObjectUI.fillGrapple sets
        // black here, and later drawing on the same graphics keeps that color unless it sets
        // another.
        graphics.setColor(c);
    }

    public void setPaintMode()
    {
        graphics.setPaintMode();
    }

    public void setXORMode(Color c1)
    {
        graphics.setXORMode(c1);
    }

    public Font getFont()
    {
        return graphics.getFont();
    }

    public void setFont(Font font)
    {
        graphics.setFont(font);
    }

    /**
     * Measures with the wrapped device graphics, so the metrics follow its rendering hints.
     */
    public FontMetrics getFontMetrics(Font f)
    {
        return graphics.getFontMetrics(f);
    }

    public Rectangle getClipBounds()
    {
        return graphics.getClipBounds();
    }

    public void clipRect(int x, int y, int width, int height)
    {
        graphics.clipRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height)
    {
        graphics.setClip(x, y, width, height);
    }

    public Shape getClip()
    {
        return graphics.getClip();
    }

    /**
     * The clip shape is given in the device space of the wrapped graphics.
     */
    public void setClip(Shape clip)
    {
        graphics.setClip(clip);
    }

    /**
     * Both the source area and the offsets are in device pixels.
     */
    public void copyArea(int x, int y, int width, int height, int dx, int dy)
    {
        graphics.copyArea(x, y, width, height, dx, dy);
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * TSEObjectUI.fillGrapple reaches this with the device square from grappleAt. A grapple is
     * GRAPPLE_SIZE pixels on a side, so its size does not change with zoom.
     */
    public void fillRect(int x, int y, int width, int height)
    {
        graphics.fillRect(x, y, width, height);
    }

    public void clearRect(int x, int y, int width, int height)
    {
        graphics.clearRect(x, y, width, height);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void drawOval(int x, int y, int width, int height)
    {
        graphics.drawOval(x, y, width, height);
    }

    public void fillOval(int x, int y, int width, int height)
    {
        graphics.fillOval(x, y, width, height);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        graphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
    {
        graphics.drawPolyline(xPoints, yPoints, nPoints);
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
    {
        graphics.drawPolygon(xPoints, yPoints, nPoints);
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
    {
        graphics.fillPolygon(xPoints, yPoints, nPoints);
    }

    /**
     * Image positions are device pixels; the return value and observer callbacks come from the
     * wrapped graphics as they are.
     */
    public boolean drawImage(Image img, int x, int y, ImageObserver observer)
    {
        return graphics.drawImage(img, x, y, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
    {
        return graphics.drawImage(img, x, y, width, height, observer);
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
    {
        return graphics.drawImage(img, x, y, bgcolor, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
        ImageObserver observer)
    {
        return graphics.drawImage(img, x, y, width, height, bgcolor, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
        int sx1, int sy1, int sx2, int sy2, ImageObserver observer)
    {
        return graphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
        int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer)
    {
        return graphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
    }
}
