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
     * width does, 2 when the height does, 0 when the size is kept (the
     * default).
     */
    default int getResizability()
    {
        return 0;
    }

    /**
     * Returns the size in the owner graph's local coordinates.
     */
    default TSConstSize getSize()
    {
        return getLocalSize();
    }

    /**
     * Sets the size in the owner graph's local coordinates, keeping the
     * center; null, an unknown size, keeps the size.
     */
    default void setSize(TSConstSize s)
    {
        if (s != null)
        {
            setLocalSize(s.getWidth(), s.getHeight());
        }
    }

    /**
     * Returns the text shown: the tag as a string, or an empty string when
     * there is no tag.
     */
    default String getText()
    {
        return getTag() == null ? "" : getTag().toString();
    }
}
