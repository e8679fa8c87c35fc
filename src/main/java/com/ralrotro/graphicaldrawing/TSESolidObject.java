package com.ralrotro.graphicaldrawing;

import com.ralrotro.drawing.TSSolidGeometricObject;
import com.ralrotro.drawing.geometry.TSConstSize;

/**
 * A drawn object with a size and a center: node, path node, connector or
 * label.
 */
public interface TSESolidObject extends TSEObject, TSSolidGeometricObject
{
    /**
     * Returns the bits telling how the size follows the text: 1 when the
     * width does, 2 when the height does, 0 when the size is kept.
     */
    int getResizability();

    /**
     * Returns the size in the owner graph's local coordinates.
     */
    TSConstSize getSize();

    /**
     * Sets the size in the owner graph's local coordinates, keeping the
     * center.
     */
    void setSize(TSConstSize s);

    /**
     * Returns the text shown: the tag as a string, or an empty string when
     * there is no tag.
     */
    String getText();
}
