/*
 * Writes the result as JSON, capped at the configured maximum output size, and always sends it as
 * application/json. If conversion throws OpenApiException, that exception's code and message are
 * wrapped in a failed OpenApiResult, and that result is written instead.
 */
package kd.bos.openapi.kcf.result;

import javax.servlet.http.HttpServletResponse;

import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.common.util.OpenJsonUtil;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.openapi.kcf.context.ParameterHelper;
import kd.bos.openapi.kcf.utils.ApiStreamUtil;

public class JsonResultHandler implements ResultHandler {

	@Override
	public void handleResult(Object resultData) {
		HttpServletResponse resp = OpenApiContext.getResponse();
		handleResult(resultData, resp);
	}

	@Override
	public void handleResult(Object resultData, HttpServletResponse resp) {
		String json;
		try {
			int maxSize = ParameterHelper.getOutputMaxSize();
			json = OpenJsonUtil.toJson(resultData, maxSize);
			// The output parameter is recorded only on success; the error path writes the error
			// JSON without updating it.
			OpenApiContext.setOutputParameter(json);
		} catch (OpenApiException ex) {
			OpenApiResult result = new OpenApiResult(false, ex.getCode(), ex.getMessage(), null);
			json = OpenJsonUtil.toJson(result);
		}
		// 长度超出统一错误提示
		ApiStreamUtil.writeData(json, resp, "application/json");
	}
}
