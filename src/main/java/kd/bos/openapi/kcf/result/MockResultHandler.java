/*
 * Keeps the answer of an in-process call on its MockHttpServletResponse, and records its JSON as
 * the output parameter.
 */
package kd.bos.openapi.kcf.result;

import javax.servlet.http.HttpServletResponse;

import kd.bos.openapi.common.util.OpenJsonUtil;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.openapi.kcf.mock.MockHttpServletResponse;

public class MockResultHandler implements ResultHandler {

	@Override
	public void handleResult(Object resultData, HttpServletResponse resp) {
		OpenApiContext.setOutputParameter(OpenJsonUtil.toJson(resultData));
		((MockHttpServletResponse) resp).setData(resultData);
	}
}
