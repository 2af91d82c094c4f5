/*
 * Converts the result to XML, using the API's configured output parameter name as the response
 * node (empty when no API data exists) and the system xmlFormat parameter, which defaults to "0".
 * It records the XML as the output parameter and writes it as application/xml.
 */
package kd.bos.openapi.kcf.result;

import javax.servlet.http.HttpServletResponse;

import kd.bos.openapi.common.spi.OpenApiDataServiceFactory;
import kd.bos.openapi.common.util.XmlUtil;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.openapi.kcf.utils.ApiStreamUtil;

public class XmlResultHandler implements ResultHandler {

	@Override
	public void handleResult(Object resultData) {
		HttpServletResponse resp = OpenApiContext.getResponse();
		handleResult(resultData, resp);
	}

	@Override
	public void handleResult(Object resultData, HttpServletResponse resp) {
		String responseNode = OpenApiContext.getOpenApiData() == null ? "" : OpenApiContext.getOpenApiData().getWsOutputParam();
		String xmlFormat = OpenApiDataServiceFactory.getOpenApiDataService().getSysExtPara("xmlFormat", "0");
		String xml = XmlUtil.objectToXml(resultData, responseNode, xmlFormat);
		OpenApiContext.setOutputParameter(xml);
		ApiStreamUtil.writeData(xml, resp, "application/xml");
	}
}
