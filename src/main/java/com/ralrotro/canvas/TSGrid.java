package com.ralrotro.canvas;

import com.ralrotro.drawing.geometry.TSConstPoint;

/**
 * A square grid of world points, one at the world origin, that the move and resize tools snap
 * to.
 */
public class TSGrid
{
    private double spacing;

    /**
     * Creates a grid with the given distance between neighbouring points, in world units.
     */
    public TSGrid(double spacing)
    {
        this.spacing = spacing;
    }

    /**
     * Returns the distance between neighbouring grid points, in world units.
     */
    public double getSpacing()
    {
        return this.spacing;
    }

    /**
     * Returns the grid point nearest to the given point.
     */
    public TSConstPoint getNearestGridPoint(TSConstPoint p)
    {
        return new TSConstPoint(getNearestGridX(p.getX()), getNearestGridY(p.getY()));
    }

    /**
     * Returns the x coordinate of the grid column nearest to <code>x</code>.
     */
    public double getNearestGridX(double x)
    {
        return Math.round(x / this.spacing) * this.spacing;
    }

    /**
     * Returns the y coordinate of the grid row nearest to <code>y</code>.
     */
    public double getNearestGridY(double y)
    {
        return Math.round(y / this.spacing) * this.spacing;
    }
}
