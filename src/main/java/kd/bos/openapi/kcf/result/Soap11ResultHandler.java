/*
 * Writes the answer as a SOAP 1.1 envelope (text/xml) built by ResultProcessUtil.getSoapResult,
 * and records it as the output parameter. Soap12ResultHandler does the same for SOAP 1.2.
 */
package kd.bos.openapi.kcf.result;

import javax.servlet.http.HttpServletResponse;

import kd.bos.openapi.common.constant.RestSoapType;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.openapi.kcf.utils.ApiStreamUtil;

public class Soap11ResultHandler implements ResultHandler {

	private final RestSoapType soapType;
	private final String contentType;

	public Soap11ResultHandler() {
		this(RestSoapType.SOAP1_1, "text/xml");
	}

	protected Soap11ResultHandler(RestSoapType soapType, String contentType) {
		this.soapType = soapType;
		this.contentType = contentType;
	}

	@Override
	public void handleResult(Object resultData, HttpServletResponse resp) {
		String soap = ResultProcessUtil.getSoapResult(soapType, resultData);
		OpenApiContext.setOutputParameter(soap);
		ApiStreamUtil.writeData(soap, resp, contentType);
	}
}
