package com.ralrotro.util.xml;

import org.w3c.dom.Element;

/**
 * Writes one object as the content of its section of a composite XML
 * document.
 */
public abstract class TSTopLevelXMLWriter {

    /**
     * Writes the object into the given section element.
     */
    protected abstract void write(Object o, Element section) throws Exception;
}
