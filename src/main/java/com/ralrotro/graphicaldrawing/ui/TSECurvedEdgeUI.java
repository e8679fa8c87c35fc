package com.ralrotro.graphicaldrawing.ui;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.util.List;

/**
 * Draws an edge as a smooth curve whose control points are its clipping
 * points and bends: the curve starts and ends on the clipping points and is
 * pulled towards each bend. A selected edge also shows its control lines,
 * the straight path through the bends.
 */
public class TSECurvedEdgeUI extends TSEEdgeUI
{
    /**
     * Draws the curve of the control points, in local coordinates.
     */
    public void drawCurve(TSEGraphics g, TSConstPoint[] pts)
    {
        TSTransform t = g.getTSTransform();
        Path2D.Double curve = new Path2D.Double();
        curve.moveTo(t.transformX(pts[0].getX()), t.transformY(pts[0].getY()));
        if (pts.length == 2)
        {
            curve.lineTo(t.transformX(pts[1].getX()), t.transformY(pts[1].getY()));
        }
        for (int i = 1; i < pts.length - 1; i++)
        {
            // Each bend pulls the curve between the middles of its two segments; the last piece
            // ends on the last point.
            double endX = i == pts.length - 2 ? pts[i + 1].getX() : (pts[i].getX() + pts[i + 1].getX()) / 2;
            double endY = i == pts.length - 2 ? pts[i + 1].getY() : (pts[i].getY() + pts[i + 1].getY()) / 2;
            curve.quadTo(t.transformX(pts[i].getX()), t.transformY(pts[i].getY()),
                t.transformX(endX), t.transformY(endY));
        }
        g.draw(curve);
    }

    /**
     * Draws one control line, from a to b, with the current stroke.
     */
    public void drawControlLine(TSEGraphics g, TSConstPoint a, TSConstPoint b)
    {
        g.drawLine(a, b);
    }

    /**
     * Returns the dashed stroke of control lines.
     */
    public Stroke getControlLineStroke()
    {
        return new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
            new float[] {4.0f, 4.0f}, 0.0f);
    }

    protected void drawOwnerOutline(TSEGraphics g)
    {
        List<TSConstPoint> points = getPathPoints();
        convertGraphics(g);
        drawCurve(g, points.toArray(new TSConstPoint[0]));
        drawEndArrows(g, points);
    }

    protected void drawGrapples(TSEGraphics g)
    {
        List<TSConstPoint> points = getPathPoints();
        Stroke stroke = g.getStroke();
        g.setStroke(getControlLineStroke());
        for (int i = 0; i < points.size() - 1; i++)
        {
            drawControlLine(g, points.get(i), points.get(i + 1));
        }
        g.setStroke(stroke);
        super.drawGrapples(g);
    }
}
