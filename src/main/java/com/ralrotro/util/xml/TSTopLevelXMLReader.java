package com.ralrotro.util.xml;

import org.w3c.dom.Element;

/**
 * Reads one object back from its section of a composite XML document.
 */
public abstract class TSTopLevelXMLReader {

    /**
     * Fills the object from the given section element.
     */
    protected abstract void read(Object o, Element section) throws Exception;
}
