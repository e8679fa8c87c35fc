package com.ralrotro.util.xml;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a document written by TSCompositeXMLWriter: each section goes to the
 * reader and object set for its key.
 */
public class TSCompositeXMLReader {

    private final Reader in;
    private final Map<String, Object> objects = new HashMap<>();
    private final Map<String, TSTopLevelXMLReader> readers = new HashMap<>();

    public TSCompositeXMLReader(Reader r) {
        in = r;
    }

    public void setObjectToRead(String key, Object o) {
        objects.put(key, o);
    }

    public void setReader(String key, TSTopLevelXMLReader r) {
        readers.put(key, r);
    }

    /**
     * Reads the rest of the input as one document. Sections whose key has no
     * reader or no object are skipped.
     */
    public void read() throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(in)).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && TSCompositeXMLWriter.SECTION.equals(n.getNodeName())) {
                Element section = (Element) n;
                String key = section.getAttribute(TSCompositeXMLWriter.KEY);
                TSTopLevelXMLReader reader = readers.get(key);
                if (reader != null && objects.containsKey(key)) {
                    reader.read(objects.get(key), section);
                }
            }
        }
    }
}
