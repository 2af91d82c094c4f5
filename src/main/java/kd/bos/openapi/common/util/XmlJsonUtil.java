/*
 * Reads XML text into a fastjson JSONObject: child elements become keys, leaves become
 * strings, and repeated or listed elements become arrays.
 */
package kd.bos.openapi.common.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class XmlJsonUtil {

    private XmlJsonUtil() {
    }

    /**
     * Reads the children of the root element of xml into a JSONObject.
     */
    public static JSONObject documentToJSONObject(String xml) {
        return documentToJSONObject(xml, null, false);
    }

    /**
     * Reads xml into a JSONObject; paths in multiValueParams are always arrays, and
     * includeRoot wraps the result in the root element's name.
     */
    public static JSONObject documentToJSONObject(String xml, Set<String> multiValueParams,
            boolean includeRoot) {
        Element root = parseRoot(xml);
        JSONObject result = elementToJSONObject(root, multiValueParams);
        if (!includeRoot) {
            return result;
        }
        JSONObject wrapper = new JSONObject(true);
        wrapper.put(root.getLocalName(), result);
        return wrapper;
    }

    /**
     * The root element of xml, parsed namespace-aware.
     */
    public static Element parseRoot(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Reads the children of element into a JSONObject; paths count from element's children.
     */
    public static JSONObject elementToJSONObject(Element element, Set<String> multiValueParams) {
        return read(element, "", multiValueParams);
    }

    private static JSONObject read(Element element, String prefix, Set<String> multiValueParams) {
        JSONObject result = new JSONObject(true);
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            String name = child.getLocalName();
            String path = prefix.isEmpty() ? name : prefix + "." + name;
            Object value = hasElementChild(child) ? read(child, path, multiValueParams)
                    : child.getTextContent();
            Object old = result.get(name);
            if (old instanceof JSONArray) {
                ((JSONArray) old).add(value);
            } else if (old != null) {
                JSONArray array = new JSONArray();
                array.add(old);
                array.add(value);
                result.put(name, array);
            } else if (multiValueParams != null && multiValueParams.contains(path)) {
                JSONArray array = new JSONArray();
                array.add(value);
                result.put(name, array);
            } else {
                result.put(name, value);
            }
        }
        return result;
    }

    private static boolean hasElementChild(Element element) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }
}
