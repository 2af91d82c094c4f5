/*
 * Reads and writes SOAP 1.1 and 1.2 envelopes: the operation element inside the Body is
 * read into a JSONObject, and an object is written as the Body's single response element.
 */
package kd.bos.openapi.common.wsdl;

import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.common.constant.RestSoapType;
import kd.bos.openapi.common.util.XmlJsonUtil;
import kd.bos.openapi.common.util.XmlUtil;

public class SoapUtil {

    private static final String SOAP11_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";
    private static final Pattern ENVELOPE = Pattern.compile("<([\\w.-]+:)?Envelope[\\s>/]");

    private SoapUtil() {
    }

    /**
     * Tells whether text holds an {@code Envelope} element, with or without a prefix.
     */
    public static boolean isSoapBody(String text) {
        return text != null && !text.isEmpty() && ENVELOPE.matcher(text).find();
    }

    /**
     * Reads the operation element of a SOAP envelope into a JSONObject.
     */
    public static JSONObject readSoapToJson(String xml) {
        return readSoapToJson(xml, null);
    }

    /**
     * Reads the operation element of a SOAP envelope into a JSONObject; paths in
     * multiValueParams, counted from the operation's children, are always arrays.
     */
    public static JSONObject readSoapToJson(String xml, Set<String> multiValueParams) {
        Element envelope = XmlJsonUtil.parseRoot(xml);
        if (!"Envelope".equals(envelope.getLocalName())) {
            throw new IllegalArgumentException("Not a SOAP envelope: " + envelope.getNodeName());
        }
        Element body = firstChild(envelope, "Body");
        if (body == null) {
            throw new IllegalArgumentException("SOAP envelope has no Body");
        }
        Element operation = firstChild(body, null);
        if (operation == null) {
            return new JSONObject(true);
        }
        return XmlJsonUtil.elementToJSONObject(operation, multiValueParams);
    }

    /**
     * Writes obj as a compact SOAP envelope whose Body holds one element named node.
     */
    public static String getSoapXml(Object obj, RestSoapType soapType, String namespace, String node) {
        return getSoapXml(obj, soapType, namespace, node, "0");
    }

    /**
     * Writes obj as a SOAP envelope whose Body holds one element named node ({@code response}
     * when empty) in namespace; xmlFormat "1" indents the output.
     */
    public static String getSoapXml(Object obj, RestSoapType soapType, String namespace, String node,
            String xmlFormat) {
        String envNs = soapType == RestSoapType.SOAP1_2 ? SOAP12_NS : SOAP11_NS;
        String nodeName = node == null || node.isEmpty() ? "response" : node;
        String nodeNs = namespace == null || namespace.isEmpty() ? null : namespace;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().newDocument();
            Element envelope = doc.createElementNS(envNs, "soap:Envelope");
            envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:soap", envNs);
            doc.appendChild(envelope);
            Element body = doc.createElementNS(envNs, "soap:Body");
            envelope.appendChild(body);
            Element nodeElement = doc.createElementNS(nodeNs, nodeName);
            if (nodeNs != null) {
                nodeElement.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns", nodeNs);
            }
            body.appendChild(nodeElement);
            XmlUtil.appendObject(nodeElement, obj);
            return XmlUtil.toXmlString(doc, xmlFormat);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    // First element child of parent, optionally with the given local name.
    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
