/*
 * Turns maps, lists and beans into XML text: map keys become child elements, list values
 * repeat their element, and beans are first turned into maps with fastjson.
 */
package kd.bos.openapi.common.util;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.alibaba.fastjson.JSON;

public class XmlUtil {

    private XmlUtil() {
    }

    /**
     * Turns obj into compact XML under a {@code root} element.
     */
    public static String objectToXml(Object obj) {
        return objectToXml(obj, null, "0");
    }

    /**
     * Turns obj into XML under an element named rootNode ({@code root} when empty);
     * xmlFormat "1" indents the output.
     */
    public static String objectToXml(Object obj, String rootNode, String xmlFormat) {
        String rootName = rootNode == null || rootNode.isEmpty() ? "root" : rootNode;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElementNS(null, rootName);
            doc.appendChild(root);
            appendObject(root, obj);
            return toXmlString(doc, xmlFormat);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The document as text with an XML declaration; xmlFormat "1" indents it.
     */
    public static String toXmlString(Document doc, String xmlFormat) {
        try {
            doc.setXmlStandalone(true);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            if ("1".equals(xmlFormat)) {
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            }
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Appends the XML content of obj under parent; new elements take parent's namespace URI.
     */
    public static void appendObject(Element parent, Object obj) {
        Object value = normalize(obj);
        if (value == null) {
            return;
        }
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String name = String.valueOf(entry.getKey());
                Object child = normalize(entry.getValue());
                if (child instanceof Collection) {
                    for (Object item : (Collection<?>) child) {
                        appendObject(addElement(parent, name), item);
                    }
                } else {
                    appendObject(addElement(parent, name), child);
                }
            }
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                appendObject(addElement(parent, "item"), item);
            }
        } else {
            parent.appendChild(parent.getOwnerDocument().createTextNode(String.valueOf(value)));
        }
    }

    // Maps and collections stay as they are; anything else goes through fastjson.
    private static Object normalize(Object obj) {
        if (obj == null || obj instanceof Map || obj instanceof Collection) {
            return obj;
        }
        return JSON.toJSON(obj);
    }

    private static Element addElement(Element parent, String name) {
        Element element = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), name);
        parent.appendChild(element);
        return element;
    }
}
