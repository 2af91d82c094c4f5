/*
 * Masking of the request text of a masked operation API, through the stand-in host's API
 * definitions: private field "phone" of bd_customer, request key "mobile" mapped to it.
 */
package kd.bos.openapi.kcf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.openapi.common.model.OpenApiData;
import kd.bos.standin.StandInConfig;

/**
 * Each test passes a raw request to handleRequestDesensitize with an API looked up from the host's
 * configuration. The third argument is the content type, and null is used for a query string.
 */
public class DesensitizeUtilTest {

    /**
     * Both APIs are looked up once for the class. SAVE is used for request bodies and QUERY for
     * query strings.
     */
    private static final OpenApiData QUERY = StandInConfig.findApi("/v2/bd/customer/query");
    private static final OpenApiData SAVE = StandInConfig.findApi("/v2/bd/customer/save");

    @After
    public void clear() {
        // xmlMultiValue is a JVM-wide system property, so it is cleared after each test so that
        // later tests never see the last value set.
        System.clearProperty("xmlMultiValue");
    }

    @Test
    public void getQueryIsMaskedUnderTheMappedFieldNames() {
        // The first and last characters are kept and the rest become stars: 13800001234 has 11
        // characters, so it becomes 1, nine stars, then 4. The token is replaced by exactly three
        // stars, and number passes through unchanged.
        assertEquals("phone=1*********4&number=A01&access_token=***", DesensitizeUtil.handleRequestDesensitize(
                "mobile=13800001234&number=A01&access_token=abcdef", QUERY, null));
    }

    @Test
    public void bodiesAreMaskedWithAndWithoutXmlMultiValue() {
        String json = "{\"data\":[{\"mobile\":\"13800001234\",\"name\":\"n\"},{\"mobile\":\"13900001234\"}]}";
        String xml = "<req><data><mobile>13800001234</mobile><name>n</name></data><data><mobile>13900001234</mobile></data></req>";
        String soap = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><save>"
                + "<data><mobile>13800001234</mobile><name>n</name></data><data><mobile>13900001234</mobile></data></save></s:Body></s:Envelope>";
        // Both settings of xmlMultiValue must mask JSON, plain XML and SOAP alike, including the
        // second repeated data element, whose digits must not survive.
        for (String multi : new String[] { "false", "true" }) {
            System.setProperty("xmlMultiValue", multi);
            String masked = DesensitizeUtil.handleRequestDesensitize(json, SAVE, "application/json");
            assertTrue(masked, masked.contains("1*********4\"") && !masked.contains("13900001234"));
            masked = DesensitizeUtil.handleRequestDesensitize(xml, SAVE, "application/xml");
            assertTrue(masked, masked.contains("<mobile>1*********4</mobile>") && !masked.contains("13900001234"));
            masked = DesensitizeUtil.handleRequestDesensitize(soap, SAVE, "text/xml");
            // For SOAP, the check also requires the unmasked name element to come through as it
            // was.
            assertTrue(masked, masked.contains("<mobile>1*********4</mobile>") && masked.contains("<name>n</name>") && !masked.contains("13900001234"));
        }
        // An API with no private field mapped gives back the body unchanged.
        assertEquals(json, DesensitizeUtil.handleRequestDesensitize(json, StandInConfig.findApi("/v2/demo/echo"), "application/json"));
        // A content type that is neither JSON nor XML is not parsed, so no star appears.
        assertFalse(DesensitizeUtil.handleRequestDesensitize(json, SAVE, "text/plain").contains("*"));
    }

    @Test
    public void nestedArraysKeepTheirShapeAndHaveEachElementMasked() {
        // The key appears in an array of strings holding a null and in an array of objects under
        // phone. The record is used both inside a list and as a direct object.
        String record = "{\"mobile\":[\"13800001234\",null],\"phone\":[{\"mobile\":\"13700001234\"}]}";
        String masked = DesensitizeUtil.handleRequestDesensitize(
                "{\"data\":[{\"list\":[" + record + "],\"obj\":" + record + "}]}", SAVE, "application/json");
        String expected = "{\"mobile\":[\"1*********4\",null],\"phone\":[{\"mobile\":\"1*********4\"}]}";
        // The results are compared as parsed JSON, so key order and spacing of the masked text do
        // not matter, but the null element and every array length must match.
        assertEquals(JSON.parseObject("{\"data\":[{\"list\":[" + expected + "],\"obj\":" + expected + "}]}"),
                JSON.parseObject(masked));
    }
}
