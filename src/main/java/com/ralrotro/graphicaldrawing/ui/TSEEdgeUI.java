package com.ralrotro.graphicaldrawing.ui;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graphicaldrawing.TSEColor;
import com.ralrotro.graphicaldrawing.TSEObject;
import com.ralrotro.graphicaldrawing.TSEPNode;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;

import java.awt.BasicStroke;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws an edge as a polyline from its source clipping point through its
 * bends to its target clipping point, with arrowheads. The arrow type is a
 * bit set: 1 puts an arrowhead on the source end, 2 on the target end. Arrow
 * sizes are in world units: the width across the arrowhead, the height along
 * the edge. A selected edge shows a grapple on each end and each bend.
 */
public class TSEEdgeUI extends TSEAnnotatedUI
{
    public TSEEdgeUI()
    {
        defineProperty("lineColor", "#000000");
        defineProperty("lineWidth", "1");
        defineProperty("arrowType", "2");
        defineProperty("arrowWidth", "8");
        defineProperty("arrowHeight", "10");
        defineProperty("antiAliasing", "false");
    }

    public TSEColor getLineColor()
    {
        return new TSEColor(getColorProperty("lineColor"));
    }

    public int getArrowType()
    {
        return (int) getDoubleProperty("arrowType");
    }

    public double getArrowWidth()
    {
        return getDoubleProperty("arrowWidth");
    }

    public double getArrowHeight()
    {
        return getDoubleProperty("arrowHeight");
    }

    public boolean isAntiAliasingEnabled()
    {
        return Boolean.parseBoolean(getStringProperty("antiAliasing"));
    }

    /**
     * Sets up g to draw lines as this edge does: its line color and width,
     * and anti-aliasing as the UI says. Returns g.
     */
    public TSEGraphics convertGraphics(TSEGraphics g)
    {
        g.setColor(getColorProperty("lineColor"));
        g.setStroke(new BasicStroke((float) getDoubleProperty("lineWidth")));
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, isAntiAliasingEnabled()
            ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        return g;
    }

    /**
     * Draws the line from (x1, y1) to (x2, y2), local coordinates, and the
     * arrowheads that drawArrow draws with the same flags.
     */
    public void drawLineWithArrow(TSEGraphics g, double x1, double y1, double x2, double y2,
        boolean arrowAtFirst, boolean arrowAtSecond, boolean filled, boolean outlined)
    {
        g.drawLine(new TSConstPoint(x1, y1), new TSConstPoint(x2, y2));
        drawArrow(g, x1, y1, x2, y2, arrowAtFirst, arrowAtSecond, filled, outlined);
    }

    /**
     * Draws arrowheads on the segment from (x1, y1) to (x2, y2), local
     * coordinates: one with its tip on the first point when arrowAtFirst, one
     * with its tip on the second when arrowAtSecond, each pointing away from
     * the other point. filled fills them, outlined draws their border.
     */
    public void drawArrow(TSEGraphics g, double x1, double y1, double x2, double y2,
        boolean arrowAtFirst, boolean arrowAtSecond, boolean filled, boolean outlined)
    {
        if (arrowAtFirst)
        {
            drawArrowhead(g, x1, y1, x2, y2, filled, outlined);
        }
        if (arrowAtSecond)
        {
            drawArrowhead(g, x2, y2, x1, y1, filled, outlined);
        }
    }

    /**
     * Draws the bends of the edge, each by its own UI.
     */
    public void drawAllBends(TSEGraphics g)
    {
        for (Object bend : ((TSDEdge) getOwner()).pathNodes())
        {
            ((TSEObject) bend).getUI().draw(g);
        }
    }

    /**
     * Draws the outlines of the bends of the edge, each by its own UI.
     */
    public void drawAllBendOutlines(TSEGraphics g)
    {
        for (Object bend : ((TSDEdge) getOwner()).pathNodes())
        {
            ((TSEObject) bend).getUI().drawOutline(g);
        }
    }

    /**
     * Returns the points of the edge's path in local coordinates: the source
     * clipping point, the bends and the target clipping point.
     */
    protected List<TSConstPoint> getPathPoints()
    {
        TSDEdge edge = (TSDEdge) getOwner();
        TSDGraph graph = (TSDGraph) edge.getTransformGraph();
        TSPoint source = new TSPoint(edge.getSourceClippingPoint());
        TSPoint target = new TSPoint(edge.getTargetClippingPoint());
        graph.inverseExpandedTransformPoint(source);
        graph.inverseExpandedTransformPoint(target);
        List<TSConstPoint> points = new ArrayList<>();
        points.add(source);
        for (Object bend : edge.pathNodes())
        {
            points.add(((TSEPNode) bend).getLocalCenter());
        }
        points.add(target);
        return points;
    }

    protected void drawOwner(TSEGraphics g)
    {
        drawOwnerOutline(g);
    }

    /**
     * Draws the path of the edge and its arrowheads.
     */
    protected void drawOwnerOutline(TSEGraphics g)
    {
        List<TSConstPoint> points = getPathPoints();
        convertGraphics(g);
        for (int i = 0; i < points.size() - 1; i++)
        {
            g.drawLine(points.get(i), points.get(i + 1));
        }
        drawEndArrows(g, points);
    }

    /**
     * Draws the arrowheads the arrow type asks for on the first and the last
     * segment of the points.
     */
    protected void drawEndArrows(TSEGraphics g, List<TSConstPoint> points)
    {
        TSConstPoint first = points.get(0);
        TSConstPoint second = points.get(1);
        TSConstPoint last = points.get(points.size() - 1);
        TSConstPoint beforeLast = points.get(points.size() - 2);
        drawArrow(g, first.getX(), first.getY(), second.getX(), second.getY(),
            (getArrowType() & 1) != 0, false, true, true);
        drawArrow(g, beforeLast.getX(), beforeLast.getY(), last.getX(), last.getY(),
            false, (getArrowType() & 2) != 0, true, true);
    }

    protected void drawGrapples(TSEGraphics g)
    {
        TSTransform t = g.getTSTransform();
        for (TSConstPoint p : getPathPoints())
        {
            fillGrapple(g, t.transformX(p.getX()), t.transformY(p.getY()));
        }
    }

    /**
     * Returns the rectangle around the path, grown by the arrow size.
     */
    protected TSConstRect getLocalDrawingBounds()
    {
        List<TSConstPoint> points = getPathPoints();
        TSRect bounds = new TSRect(points.get(0), points.get(0));
        for (TSConstPoint p : points)
        {
            bounds.merge(p);
        }
        double arrow = Math.max(getArrowWidth(), getArrowHeight());
        bounds.setLeft(bounds.getLeft() - arrow);
        bounds.setRight(bounds.getRight() + arrow);
        bounds.setBottom(bounds.getBottom() - arrow);
        bounds.setTop(bounds.getTop() + arrow);
        return bounds;
    }

    /**
     * Draws one arrowhead with its tip on (tipX, tipY), pointing away from
     * (fromX, fromY). Nothing is drawn when the two points coincide.
     */
    private void drawArrowhead(TSEGraphics g, double tipX, double tipY, double fromX, double fromY,
        boolean filled, boolean outlined)
    {
        double length = Math.hypot(tipX - fromX, tipY - fromY);
        if (length == 0)
        {
            return;
        }
        double ux = (tipX - fromX) / length;
        double uy = (tipY - fromY) / length;
        double baseX = tipX - ux * getArrowHeight();
        double baseY = tipY - uy * getArrowHeight();
        double halfWidth = getArrowWidth() / 2;
        TSTransform t = g.getTSTransform();
        int[] xs = {t.xToDevice(tipX), t.xToDevice(baseX - uy * halfWidth), t.xToDevice(baseX + uy * halfWidth)};
        int[] ys = {t.yToDevice(tipY), t.yToDevice(baseY + ux * halfWidth), t.yToDevice(baseY - ux * halfWidth)};
        if (filled)
        {
            g.fillPolygon(xs, ys, 3);
        }
        if (outlined)
        {
            g.drawPolygon(xs, ys, 3);
        }
    }
}
