/*
 * Masks sensitive field values in an incoming OpenAPI request, either a query string or a body,
 * and returns the request re-encoded in its original format. handleRequestDesensitize is the only
 * entry point: it checks the API configuration, then either splits a GET query string on & and =
 * or parses a JSON, XML or SOAP body into a fastjson tree. The records under "data", or a
 * top-level JSON array, are walked. Each key is mapped to an object field name through
 * OpenApiDataService, and each leaf value is replaced by what PrivacyCenterServiceHelper returns
 * for that field. The xmlMultiValue system parameter picks between a fixed-depth walk and a
 * recursive walk that also passes the configured multi-value parameter paths to the parsers.
 */
package kd.bos.openapi.kcf.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiOperationType;
import kd.bos.openapi.common.constant.ApiServiceType;
import kd.bos.openapi.common.constant.RestSoapType;
import kd.bos.openapi.common.model.OpenApiData;
import kd.bos.openapi.common.spi.OpenApiDataService;
import kd.bos.openapi.common.spi.OpenApiDataServiceFactory;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.openapi.common.util.JsonUtil;
import kd.bos.openapi.common.util.ParamCaseInsensitiveUtil;
import kd.bos.openapi.common.util.XmlJsonUtil;
import kd.bos.openapi.common.util.XmlUtil;
import kd.bos.openapi.common.wsdl.SoapUtil;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * Every method is static and keeps no state of its own; all input comes from the OpenApiData
 * argument, the current OpenApiContext and lookups through OpenApiDataService.
 */
public class DesensitizeUtil {

    private static final Log log = LogFactory.getLog(DesensitizeUtil.class);

    /**
     * Takes the content type from the request held in OpenApiContext, so this overload needs a
     * current request in that context.
     */
    public static String handleRequestDesensitize(String request, OpenApiData apiData) {
        return handleRequestDesensitize(request, apiData, OpenApiContext.getRequest().getContentType());
    }

    /**
     * Returns the request unchanged unless all of these hold: the API is marked for
     * desensitization, it is an OPERATION service, and its operation type matches QUERY or SAVE
     * case-insensitively. For GET the string is treated as a query string; otherwise contentType
     * chooses the body format.
     */
    public static String handleRequestDesensitize(String request, OpenApiData apiData, String contentType) {
        // 如果是空的，不进行脱敏
        if (StringUtils.isEmpty(request) || apiData == null) {
            // Empty input or a missing API definition returns before any service lookup, so a null
            // request comes back as null.
            return request;
        }
        // 是否为get请求
        boolean isGet = "GET".equalsIgnoreCase(apiData.getHttpMethod().getName());
        // 仅配置了脱敏的操作类查询或保存接口才处理
        boolean isDesensitize = apiData.isDesensitize() && ApiServiceType.OPERATION == apiData.getApiServiceType() &&
                (ApiOperationType.QUERY.getOp().equalsIgnoreCase(apiData.getApiOperationType()) || ApiOperationType.SAVE.getOp().equalsIgnoreCase(apiData.getApiOperationType()));
        // Every configured GET request is handled here, whatever its content type; a GET API that
        // is not configured for masking reaches the configuration check below and is returned as
        // is.
        if (isGet && isDesensitize) {
            // 用&进行分解
            String[] params = request.split("&");
            // Example: "number=A01&phone=1380000" splits into two pairs, and each is rebuilt as
            // fieldName=maskedValue, joined again by &.
            if (params != null && params.length > 0) {
                StringBuilder paramsBuilder = new StringBuilder();
                for (String param : params) {
                    // Only pairs that split into exactly two parts are written back; a key with no
                    // value, or a value that itself contains =, is left out of the rebuilt string.
                    String[] keyValue = param.split("=");
                    if (keyValue != null && keyValue.length == 2) {
                        // The rebuilt query uses the mapped object field name as its key, not the
                        // key the caller sent.
                        String fieldName = findObjectFieldName(apiData.getApiId(), keyValue[0]);
                        String value = keyValue[1];
                        Object desensitizeValue = "***";
                        // If the lowercased field name is in
                        // ParamCaseInsensitiveUtil.headerhashcode, the value becomes the literal
                        // *** and the privacy service is not called.
                        if (ParamCaseInsensitiveUtil.headerhashcode.contains(fieldName.toLowerCase(Locale.ENGLISH))) {
                            desensitizeValue = "***";
                        } else if (isDesensitize) {
                            // The privacy service gets the API's business object, the mapped
                            // field, the current language, the "api" scene and the raw value;
                            // every masked value in this class uses this same argument pattern.
                            desensitizeValue = PrivacyCenterServiceHelper.getDesensitizeValue(apiData.getBizObject(), fieldName, Lang.get().toString(), "api", null, value);
                        } else {
                            desensitizeValue = value;
                        }
                        // The separator goes before each written pair but the first, so a pair
                        // that is left out leaves no stray &.
                        if (paramsBuilder.length() > 0) {
                            paramsBuilder.append("&");
                        }
                        paramsBuilder.append(fieldName).append("=").append(desensitizeValue);
                    }
                }
                request = paramsBuilder.toString();
            }
            return request;
        }

        // Non-GET requests reach this check; anything not configured for masking is returned
        // untouched.
        if (!isDesensitize) {
            return request;
        }

        // The parameter defaults to "false"; "true" selects the recursive Multi variants for JSON,
        // XML and SOAP alike.
        String xmlMultiValue = OpenApiDataServiceFactory.getOpenApiDataService().getSysExtPara("xmlMultiValue", "false");

        // Content types other than JSON, application/xml, text/xml and application/soap+xml match
        // no branch, and the request is returned unchanged.
        if (ApiUtil.isContentType("application/json", contentType)) {
            // 针对json格式处理处理
            if (xmlMultiValue.equalsIgnoreCase("true")) {
                request = jsonRequestDesensitizeMulti(request, apiData);
            } else {
                request = jsonRequestDesensitize(request, apiData);
            }

        } else if (ApiUtil.isContentType("application/xml", contentType)) {
            // xml格式
            JSONObject jsonObject = null;
            if(xmlMultiValue.equalsIgnoreCase("true")){
                // Both XML variants return the parsed tree, which XmlUtil then serializes, so the
                // output XML is regenerated rather than edited in place.
                jsonObject = getJsonObjectXmlMulti(request, apiData);
            }else{
                jsonObject = getJsonObjectXmlOld(request, apiData);
            }
            // 转成xml
            request = XmlUtil.objectToXml(jsonObject);
        } else if (ApiUtil.isContentType("text/xml", contentType) || ApiUtil.isContentType("application/soap+xml", contentType)) {
            if (xmlMultiValue.equalsIgnoreCase("true")) {
                // The SOAP variants rebuild the whole envelope themselves and return it as a
                // string.
                request = getJsonObjectSoapMulti(request, apiData, contentType);
            } else {
                request = getJsonObjectSoapOld(request, apiData, contentType);
            }
        }
        return request;
    }

    /**
     * Parses the envelope into JSON and passes the multi-value parameter paths from
     * getReqMultiValueParams to the parser. It then masks the records under data recursively and
     * rebuilds the envelope.
     */
    private static String getJsonObjectSoapMulti(String request, OpenApiData apiData, String contentType) {
        // soap解析为json
        JSONObject jsonObject = SoapUtil.readSoapToJson(request, getReqMultiValueParams());

        Object dataObj = jsonObject.get("data");
        // text/xml means SOAP 1.1; application/soap+xml, the only other content type routed here,
        // means SOAP 1.2.
        RestSoapType soapType = ApiUtil.isContentType("text/xml", contentType) ? RestSoapType.SOAP1_1 : RestSoapType.SOAP1_2;
        // data may hold one record as an object or several as an array; each record is masked in
        // place, and a value of any other type is left alone.
        if (dataObj instanceof JSONObject) {
            updateJsonObjectValueMulti((JSONObject) dataObj, apiData);
        } else if (dataObj instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) dataObj).size(); i++) {
                JSONObject oneData = ((JSONArray) dataObj).getJSONObject(i);
                updateJsonObjectValueMulti(oneData, apiData);
            }
        }
        // The envelope is generated again from the masked tree using the API's namespace and WS
        // input parameter.
        request = SoapUtil.getSoapXml(jsonObject, soapType, apiData.getNamespace(), apiData.getWsInputParam());
        return request;
    }

    /**
     * Same flow as getJsonObjectSoapMulti, but it parses without multi-value paths and masks each
     * record with the fixed-depth updateJsonObjectValue.
     */
    private static String getJsonObjectSoapOld(String request, OpenApiData apiData, String contentType) {
        JSONObject jsonObject = SoapUtil.readSoapToJson(request);

        Object dataObj = jsonObject.get("data");
        RestSoapType soapType = ApiUtil.isContentType("text/xml", contentType) ? RestSoapType.SOAP1_1 : RestSoapType.SOAP1_2;
        if (dataObj instanceof JSONObject) {
            updateJsonObjectValue((JSONObject) dataObj, apiData);

        } else if (dataObj instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) dataObj).size(); i++) {
                JSONObject oneData = ((JSONArray) dataObj).getJSONObject(i);
                updateJsonObjectValue(oneData, apiData);
            }
        }
        request = SoapUtil.getSoapXml(jsonObject, soapType, apiData.getNamespace(), apiData.getWsInputParam());
        return request;
    }

    /**
     * Parses the XML with the multi-value parameter paths, masks each record under data
     * recursively, and returns the tree for the caller to serialize.
     */
    private static JSONObject getJsonObjectXmlMulti(String request, OpenApiData apiData) {
        JSONObject jsonObject = XmlJsonUtil.documentToJSONObject(request, getReqMultiValueParams(), false);
        Object dataObj = jsonObject.get("data");
        if (dataObj instanceof JSONObject) {
            updateJsonObjectValueMulti((JSONObject) dataObj, apiData);
        } else if (dataObj instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) dataObj).size(); i++) {
                JSONObject oneData = ((JSONArray) dataObj).getJSONObject(i);
                updateJsonObjectValueMulti(oneData, apiData);
            }
        }
        return jsonObject;
    }

    /**
     * Parses the XML in the default way, masks the data records at fixed depth, and returns the
     * tree.
     */
    private static JSONObject getJsonObjectXmlOld(String request, OpenApiData apiData) {
        JSONObject jsonObject = XmlJsonUtil.documentToJSONObject(request);
        Object dataObj = jsonObject.get("data");
        if (dataObj instanceof JSONObject) {
            updateJsonObjectValue((JSONObject) dataObj, apiData);
        } else if (dataObj instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) dataObj).size(); i++) {
                JSONObject oneData = ((JSONArray) dataObj).getJSONObject(i);
                updateJsonObjectValue(oneData, apiData);
            }
        }
        return jsonObject;
    }

    /**
     * Accepts a wrapper object whose data is one record or an array of records, or a bare array of
     * records at the top level. Every record is masked recursively through
     * updateJsonObjectValueMulti.
     */
    private static String jsonRequestDesensitizeMulti(String request, OpenApiData apiData) {
        Object requestObj = JsonUtil.parseJson(request);
        if (requestObj instanceof JSONObject) {
            JSONObject reqJson = (JSONObject) requestObj;
            // A wrapper with no data, or with a scalar data value, is serialized back without any
            // masking.
            Object data = reqJson.get("data");
            if (data instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) data).size(); i++) {
                    JSONObject oneData = ((JSONArray) data).getJSONObject(i);
                    updateJsonObjectValueMulti(oneData, apiData);
                }
            } else if (data instanceof JSONObject) {
                updateJsonObjectValueMulti((JSONObject) data, apiData);
            }
        } else if (requestObj instanceof JSONArray) {
            JSONArray reqJsonArray = (JSONArray) requestObj;
            for (int i = 0; i < reqJsonArray.size(); i++) {
                JSONObject oneData = reqJsonArray.getJSONObject(i);
                updateJsonObjectValueMulti(oneData, apiData);
            }
        }
        // The tree is changed in place, so the parsed requestObj itself is serialized,
        // pretty-printed; the output text can differ in layout from the input even when no value
        // changed.
        return JSON.toJSONString(requestObj, true);
    }

    /**
     * Returns the request parameter paths the parsers treat as multi-valued, looked up by the URL
     * of the API in OpenApiContext. Returns null when the context holds no API data.
     */
    private static Set<String> getReqMultiValueParams() {
        if (OpenApiContext.getOpenApiData() != null) {
            String url = OpenApiContext.getOpenApiData().getUrl();
            Set<String> multiParas = OpenApiDataServiceFactory.getOpenApiDataService().getReqMulValParams(url);
            // For OPERATION APIs the configured names are moved under data. Example: {"entries",
            // "data"} becomes {"data.entries", "data"}; "data" is skipped in the loop and added
            // once afterwards, so it never becomes "data.data".
            if (OpenApiContext.getOpenApiData().getApiServiceType() == ApiServiceType.OPERATION && !CollectionUtil.isEmpty(multiParas)) {
                Set<String> newMultiParas = new HashSet<String>();
                for (String s : multiParas) {
                    if (s.equals("data")) {
                        continue;
                    }
                    newMultiParas.add("data." + s);
                }
                newMultiParas.add("data");
                multiParas = newMultiParas;
            }
            // For other service types, or when nothing is configured, the set from the service is
            // returned as is.
            return multiParas;
        }
        return null;
    }

    /**
     * Accepts the same shapes as jsonRequestDesensitizeMulti, but each record goes through the
     * fixed-depth updateJsonObjectValue.
     */
    private static String jsonRequestDesensitize(String request, OpenApiData apiData) {
        // 解析参数
        Object requestObj = JsonUtil.parseJson(request);
        if (requestObj instanceof JSONObject) {
            JSONObject reqJson = (JSONObject) requestObj;
            Object data = reqJson.get("data");
            if (data instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) data).size(); i++) {
                    JSONObject oneData = ((JSONArray) data).getJSONObject(i);
                    updateJsonObjectValue(oneData, apiData);
                }
            } else if (data instanceof JSONObject) {
                updateJsonObjectValue((JSONObject) data, apiData);
            }
        } else if (requestObj instanceof JSONArray) {
            JSONArray reqJsonArray = (JSONArray) requestObj;
            for (int i = 0; i < reqJsonArray.size(); i++) {
                JSONObject oneData = reqJsonArray.getJSONObject(i);
                updateJsonObjectValue(oneData, apiData);
            }
        }
        request = JSON.toJSONString(requestObj, true);
        return request;
    }

    /**
     * Masks one record in place down to a fixed depth. A top-level scalar is masked under its own
     * mapped key; nested objects and arrays are walked at most two levels down, and each value is
     * masked under the field mapped from its nearest key. Keys are never renamed; only values are
     * replaced through Map.Entry.setValue.
     */
    private static void updateJsonObjectValue(JSONObject oneData, OpenApiData apiData) {
        if (oneData == null || apiData == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : oneData.entrySet()) {
            // This mapping is used only for the scalar case at the end of the loop; the array and
            // object branches map their own keys again.
            String fieldName = findObjectFieldName(apiData.getApiId(), entry.getKey());
            Object entryValue = entry.getValue();
            // An array value may hold strings, masked under this entry's field name, or objects,
            // handled as sub-records; elements of other types are left as they are.
            if (entryValue instanceof JSONArray) {
                // entryValue为JSONArray
                JSONArray entryValueArray = (JSONArray) entryValue;
                for (int i = 0; i < entryValueArray.size(); i++) {
                    if (entryValueArray.get(i) instanceof String) {
                        // entryValueArrayData为String
                        String entryValueArrayDataFieldName = findObjectFieldName(apiData.getApiId(), entry.getKey());
                        // Example: "phones": ["a", "b"] sends each string to the privacy service
                        // under the field mapped from "phones" and writes the result back at the
                        // same index.
                        Object desensitizeValue = PrivacyCenterServiceHelper.getDesensitizeValue(apiData.getBizObject(), entryValueArrayDataFieldName, Lang.get().toString(), "api", null, entryValueArray.get(i));
                        entryValueArray.set(i, desensitizeValue);
                    }

                    // Each object in the array is treated as a sub-record. In its array values,
                    // object elements have their entries masked under their own keys, and other
                    // elements are masked whole.
                    if (entryValueArray.get(i) instanceof JSONObject) {
                        JSONObject entryValueArrayData = entryValueArray.getJSONObject(i);
                        for (Map.Entry<String, Object> entryValueArrayDataEntry : entryValueArrayData.entrySet()) {
                            String entryValueArrayDataEntryFieldName = findObjectFieldName(apiData.getApiId(), entryValueArrayDataEntry.getKey());
                            Object entryValueArrayDataEntryValue = entryValueArrayDataEntry.getValue();
                            // entryValueArrayDataEntryValue为JSONArray
                            if (entryValueArrayDataEntryValue instanceof JSONArray) {
                                JSONArray entryValueArrayDataEntryValueArray = (JSONArray) entryValueArrayDataEntryValue;
                                for (int j = 0; j < entryValueArrayDataEntryValueArray.size(); j++) {
                                    if (!(entryValueArrayDataEntryValueArray.get(j) instanceof JSONObject)) {
                                        entryValueArrayDataEntryValueArray.set(j, PrivacyCenterServiceHelper.getDesensitizeValue(apiData.getBizObject(), entryValueArrayDataEntryFieldName, Lang.get().toString(), "api", null, entryValueArrayDataEntryValueArray.get(j)));
                                        continue;
                                    }
                                    JSONObject entryValueArrayDataEntryValueArrayData = entryValueArrayDataEntryValueArray.getJSONObject(j);
                                    // Values at this depth are masked whole, whatever their type,
                                    // so anything nested deeper goes to the privacy service as a
                                    // single value.
                                    for (Map.Entry<String, Object> entryValueArrayDataEntryValueArrayDataEntry : entryValueArrayDataEntryValueArrayData.entrySet()) {
                                        String entryValueArrayDataEntryValueArrayDataEntryFieldName = findObjectFieldName(apiData.getApiId(), entryValueArrayDataEntryValueArrayDataEntry.getKey());
                                        Object desensitizeValue = PrivacyCenterServiceHelper.getDesensitizeValue(apiData.getBizObject(), entryValueArrayDataEntryValueArrayDataEntryFieldName, Lang.get().toString(), "api", null, entryValueArrayDataEntryValueArrayDataEntry.getValue());
                                        entryValueArrayDataEntryValueArrayDataEntry.setValue(desensitizeValue);
                                    }
                                }

                            } else if (entryValueArrayDataEntryValue instanceof JSONObject) {
                                // entryValueArrayDataEntryValue为JSONObject
                                // An object value inside an array element has each of its entries
                                // masked directly under that entry's own mapped key.
                                for (Map.Entry<String, Object> entryValueArrayDataEntryValueArrayDataEntry : ((JSONObject) entryValueArrayDataEntryValue).entrySet()) {
                                    String entryValueArrayDataEntryValueArrayDataEntryFieldName = findObjectFieldName(apiData.getApiId(), entryValueArrayDataEntryValueArrayDataEntry.getKey());
                                    Object desensitizeValue = PrivacyCenterServiceHelper.getDesensitizeValue(apiData.getBizObject(), entryValueArrayDataEntryValueArrayDataEntryFieldName, Lang.get().toString(), "api", null, entryValueArrayDataEntryValueArrayDataEntry.getValue());
                                    entryValueArrayDataEntryValueArrayDataEntry.setValue(desensitizeValue);
                                }
                            } else {
                                // entryValueArrayDataEntryValue不是JSONObject
                                Object desensitizeValue = PrivacyCenterServiceHelper.getDesensitizeValue(apiData.getBizObject(), entryValueArrayDataEntryFieldName, Lang.get().toString(), "api", null, entryValueArrayDataEntry.getValue());
                                // Scalar entries of an array element are masked under the field
                                // name mapped from their own key.
                                entryValueArrayDataEntry.setValue(desensitizeValue);
                            }
                        }

                    }
                }
                // Skips the scalar masking at the end of the loop, so the array as a whole is not
                // sent to the privacy service.
                continue;
            }
            // entryValue为JSONObject
            if (entryValue instanceof JSONObject) {
                // An object value is walked like an array element: nested arrays of objects and
                // nested objects have their entries masked, and scalars are masked under their own
                // key.
                for (Map.Entry<String, Object> entryValueArrayDataEntry : ((JSONObject) entryValue).entrySet()) {
                    String entryValueArrayDataEntryFieldName = findObjectFieldName(apiData.getApiId(), entryValueArrayDataEntry.getKey());
                    Object entryValueArrayDataEntryValue = entryValueArrayDataEntry.getValue();
                    // entryValueArrayDataEntryValue为JSONArray
                    if (entryValueArrayDataEntryValue instanceof JSONArray) {
                        // Object elements have their entries masked; any other element is masked
                        // whole under this entry's field name.
                        JSONArray entryValueArrayDataEntryValueArray = (JSONArray) entryValueArrayDataEntryValue;
                        for (int i = 0; i < entryValueArrayDataEntryValueArray.size(); i++) {
                            if (!(entryValueArrayDataEntryValueArray.get(i) instanceof JSONObject)) {
                                entryValueArrayDataEntryValueArray.set(i, PrivacyCenterServiceHelper.getDesensitizeValue(apiData.getBizObject(), entryValueArrayDataEntryFieldName, Lang.get().toString(), "api", null, entryValueArrayDataEntryValueArray.get(i)));
                                continue;
                            }
                            JSONObject entryValueArrayDataEntryValueArrayData = entryValueArrayDataEntryValueArray.getJSONObject(i);
                            for (Map.Entry<String, Object> entryValueArrayDataEntryValueArrayDataEntry : entryValueArrayDataEntryValueArrayData.entrySet()) {
                                String entryValueArrayDataEntryValueArrayDataEntryFieldName = findObjectFieldName(apiData.getApiId(), entryValueArrayDataEntryValueArrayDataEntry.getKey());
                                Object desensitizeValue = PrivacyCenterServiceHelper.getDesensitizeValue(apiData.getBizObject(), entryValueArrayDataEntryValueArrayDataEntryFieldName, Lang.get().toString(), "api", null, entryValueArrayDataEntryValueArrayDataEntry.getValue());
                                entryValueArrayDataEntryValueArrayDataEntry.setValue(desensitizeValue);
                            }

                        }

                    } else if (entryValueArrayDataEntryValue instanceof JSONObject) {
                        // entryValueArrayDataEntryValue为JSONObject
                        for (Map.Entry<String, Object> entryValueArrayDataEntryValueArrayDataEntry : ((JSONObject) entryValueArrayDataEntryValue).entrySet()) {
                            String entryValueArrayDataEntryValueArrayDataEntryFieldName = findObjectFieldName(apiData.getApiId(), entryValueArrayDataEntryValueArrayDataEntry.getKey());
                            Object desensitizeValue = PrivacyCenterServiceHelper.getDesensitizeValue(apiData.getBizObject(), entryValueArrayDataEntryValueArrayDataEntryFieldName, Lang.get().toString(), "api", null, entryValueArrayDataEntryValueArrayDataEntry.getValue());
                            entryValueArrayDataEntryValueArrayDataEntry.setValue(desensitizeValue);
                        }
                    } else {
                        // entryValueArrayDataEntryValue不是JSONObject
                        Object desensitizeValue = PrivacyCenterServiceHelper.getDesensitizeValue(apiData.getBizObject(), entryValueArrayDataEntryFieldName, Lang.get().toString(), "api", null, entryValueArrayDataEntry.getValue());
                        entryValueArrayDataEntry.setValue(desensitizeValue);
                    }
                }
                // The object's entries have already been handled one by one, so the scalar step at
                // the end is skipped.
                continue;
            }
            // entryValue为简单值
            Object desensitizeValue = PrivacyCenterServiceHelper.getDesensitizeValue(apiData.getBizObject(), fieldName, Lang.get().toString(), "api", null, entry.getValue());
            // Example: {"phone": "1380000"} maps "phone" to a field name and stores the privacy
            // service's result in place of the original value.
            entry.setValue(desensitizeValue);
        }
    }

    /**
     * Recursive counterpart of updateJsonObjectValue, used when xmlMultiValue is true. Each
     * top-level key is mapped once, its value goes through processValue, and the result replaces
     * the value in place.
     */
    private static void updateJsonObjectValueMulti(JSONObject oneData, OpenApiData apiData) {
        if (oneData == null || apiData == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : oneData.entrySet()) {
            String fieldName = findObjectFieldName(apiData.getApiId(), entry.getKey());
            // processValue may return a new array rather than the original one, so its result must
            // always be written back.
            Object processedValue = processValue(entry.getValue(), fieldName, apiData);
            entry.setValue(processedValue);
        }
    }

    /**
     * Objects go to updateJsonObjectValue and are masked in place; arrays are rebuilt element by
     * element with the same fieldName; anything else is a leaf and is masked under fieldName.
     */
    private static Object processValue(Object value, String fieldName, OpenApiData apiData) {
        // 递归
        if (value instanceof JSONObject) {
            // The fixed-depth walker maps the nested object's own keys, so fieldName is not used
            // for the object's contents.
            updateJsonObjectValue((JSONObject) value, apiData);
            return value;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // A new array is built instead of setting elements in place, and nested arrays recurse
            // to any depth. Example: "tags": [["a"], "b"] yields a new outer array holding a new
            // inner array with a masked "a" and a masked "b", all under the field mapped from
            // "tags".
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < array.size(); i++) {
                Object element = array.get(i);
                newArray.add(processValue(element, fieldName, apiData));
            }
            return newArray;
        }
        // 最小单元脱敏处理
        return PrivacyCenterServiceHelper.getDesensitizeValue(
                apiData.getBizObject(),
                fieldName,
                Lang.get().toString(),
                "api",
                null,
                value
        );
    }

    /**
     * Each call asks OpenApiDataService again for the object field name that a request key maps to
     * within the API given by apiId; the walkers call it once for every key they visit.
     */
    private static String findObjectFieldName(Long apiId, String fieldName) {
        OpenApiDataService openApiDataService = OpenApiDataServiceFactory.getOpenApiDataService();
        return openApiDataService.findObjectFieldName(apiId, fieldName);
    }


}
