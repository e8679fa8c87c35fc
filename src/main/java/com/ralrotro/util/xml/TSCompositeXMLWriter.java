package com.ralrotro.util.xml;

import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes several objects into one XML document, each in a section named by
 * its key and written by the writer set for that key.
 */
public class TSCompositeXMLWriter {

    static final String ROOT = "composite";
    static final String SECTION = "section";
    static final String KEY = "key";

    private final Writer out;
    private final Map<String, Object> objects = new LinkedHashMap<>();
    private final Map<String, TSTopLevelXMLWriter> writers = new LinkedHashMap<>();

    public TSCompositeXMLWriter(Writer w) {
        out = w;
    }

    public void setObjectToWrite(String key, Object o) {
        objects.put(key, o);
    }

    public void setWriter(String key, TSTopLevelXMLWriter w) {
        writers.put(key, w);
    }

    /**
     * Writes the document: a section for every key that has both an object
     * and a writer, in the order the objects were set.
     */
    public void write() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(ROOT);
        doc.appendChild(root);
        for (Map.Entry<String, Object> e : objects.entrySet()) {
            TSTopLevelXMLWriter writer = writers.get(e.getKey());
            if (writer != null) {
                Element section = doc.createElement(SECTION);
                section.setAttribute(KEY, e.getKey());
                root.appendChild(section);
                writer.write(e.getValue(), section);
            }
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(out));
        out.flush();
    }
}
