/*
 * Round trips of maps through XmlUtil/XmlJsonUtil and through SOAP envelopes with SoapUtil.
 */
package kd.bos.openapi.common.util;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.common.constant.RestSoapType;
import kd.bos.openapi.common.wsdl.SoapUtil;

public class XmlRoundTripTest {

    /**
     * The target namespace of the SOAP answers, which the test checks on the operation element and
     * on its children.
     */
    private static final String NS = "http://kd.test/api";

    /**
     * Insertion-ordered maps keep the element order stable. The name holds &, < and >, so it is
     * escaped in XML and must come back unchanged. Items is a list of two one-key maps.
     */
    private static Map<String, Object> sample() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", "n&<1>");
        data.put("items", Arrays.asList(Collections.singletonMap("id", 1), Collections.singletonMap("id", 2)));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", true);
        map.put("data", data);
        return map;
    }

    /**
     * Every scalar comes back as a string ("true", "1"), because XML text carries no types. The
     * two items come back as a JSON array.
     */
    private static final JSONObject EXPECTED = JSON.parseObject(
            "{\"status\":\"true\",\"data\":{\"name\":\"n&<1>\",\"items\":[{\"id\":\"1\"},{\"id\":\"2\"}]}}");

    @Test
    public void xmlRoundTrip() {
        // The default root and the overload given root "r" and a further "1" must both read back
        // to the same JSON.
        assertEquals(EXPECTED, XmlJsonUtil.documentToJSONObject(XmlUtil.objectToXml(sample())));
        assertEquals(EXPECTED, XmlJsonUtil.documentToJSONObject(XmlUtil.objectToXml(sample(), "r", "1")));

        // A list with one element gives the same XML as a single object, so without a hint items
        // reads back as an object.
        String one = XmlUtil.objectToXml(JSON.parseObject("{\"data\":{\"items\":[{\"id\":1}]}}"));
        assertEquals("1", XmlJsonUtil.documentToJSONObject(one)
                .getJSONObject("data").getJSONObject("items").getString("id"));
        // Naming "data.items" in the path set makes the reader return items as an array, here of
        // size 1.
        assertEquals(1, XmlJsonUtil.documentToJSONObject(one, Collections.singleton("data.items"), false)
                .getJSONObject("data").getJSONArray("items").size());
    }

    @Test
    public void soapRoundTrip() throws Exception {
        // Each SOAP version is paired with the envelope namespace expected on the root element.
        String[][] cases = {{"SOAP1_1", "http://schemas.xmlsoap.org/soap/envelope/"},
                {"SOAP1_2", "http://www.w3.org/2003/05/soap-envelope"}};
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getNamespaceURI returns null and getElementsByTagNameNS
        // finds nothing, so both checks below would fail.
        factory.setNamespaceAware(true);
        for (String[] c : cases) {
            // Both format values must give an envelope that reads back to the same JSON.
            for (String format : new String[] {"0", "1"}) {
                String xml = SoapUtil.getSoapXml(sample(), RestSoapType.valueOf(c[0]), NS, "saveResponse", format);
                assertEquals(EXPECTED, SoapUtil.readSoapToJson(xml));
                Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
                assertEquals(c[1], doc.getDocumentElement().getNamespaceURI());
                assertEquals(1, doc.getElementsByTagNameNS(NS, "saveResponse").getLength());
                // The name element is also in NS, so the body's namespace carries down to the
                // payload elements.
                assertEquals(1, doc.getElementsByTagNameNS(NS, "name").getLength());
                assertTrue(SoapUtil.isSoapBody(xml));
            }
        }
        // Plain XML without an envelope must not count as a SOAP body.
        assertFalse(SoapUtil.isSoapBody(XmlUtil.objectToXml(sample())));
    }
}
