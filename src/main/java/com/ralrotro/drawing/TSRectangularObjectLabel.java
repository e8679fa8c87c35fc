package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.graph.TSGraphObject;
import java.util.Locale;

/**
 * A label of a rectangular object (node or connector).
 */
public abstract class TSRectangularObjectLabel extends TSLabel
{
    /**
     * Places the label outside its owner in the given compass direction
     * ("north", "south-east", ...; "center" or anything else without a
     * compass word keeps it on the owner's center), with the given distance
     * between the owner's side and the label.
     */
    public void setOffset(String direction, double distance)
    {
        String d = direction == null ? "" : direction.toLowerCase(Locale.ROOT);
        int dx = d.contains("east") ? 1 : d.contains("west") ? -1 : 0;
        int dy = d.contains("north") ? 1 : d.contains("south") ? -1 : 0;
        TSGraphObject owner = getOwner();
        TSConstSize ownerSize = owner instanceof TSSolidGeometricObject
            ? ((TSSolidGeometricObject) owner).getLocalSize() : new TSConstSize(0.0, 0.0);
        TSConstSize size = getLocalSize();
        assignOffset(dx * (ownerSize.getWidth() / 2.0 + distance + size.getWidth() / 2.0),
            dy * (ownerSize.getHeight() / 2.0 + distance + size.getHeight() / 2.0));
    }
}
