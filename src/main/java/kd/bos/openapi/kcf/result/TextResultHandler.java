/*
 * Writes the answer as text/plain: a String as it is, anything else as its JSON text. The text is
 * recorded as the output parameter.
 */
package kd.bos.openapi.kcf.result;

import javax.servlet.http.HttpServletResponse;

import kd.bos.openapi.common.util.OpenJsonUtil;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.openapi.kcf.utils.ApiStreamUtil;

public class TextResultHandler implements ResultHandler {

	@Override
	public void handleResult(Object resultData, HttpServletResponse resp) {
		String text = resultData instanceof String ? (String) resultData : OpenJsonUtil.toJson(resultData);
		OpenApiContext.setOutputParameter(text);
		ApiStreamUtil.writeData(text, resp, "text/plain");
	}
}
