/*
 * Sends an OpenApiFile, given bare or as the data of the result, as the response body: opened in
 * place when the file says so, otherwise downloaded. The file name is recorded as the output
 * parameter. Any other answer is written as JSON.
 */
package kd.bos.openapi.kcf.result;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.openapi.kcf.utils.ApiStreamUtil;

public class StreamResultHandler implements ResultHandler {

	@Override
	public void handleResult(Object resultData, HttpServletResponse resp) {
		Object data = resultData instanceof OpenApiResult ? ((OpenApiResult) resultData).getData() : resultData;
		if (!(data instanceof OpenApiFile)) {
			new JsonResultHandler().handleResult(resultData, resp);
			return;
		}
		OpenApiFile file = (OpenApiFile) data;
		OpenApiContext.setOutputParameter(file.getFileName());
		try {
			if (file.isInline()) {
				ApiStreamUtil.openAttachment(file, resp);
			} else {
				ApiStreamUtil.downloadAttachment(file, resp);
			}
		} catch (IOException ex) {
			throw new OpenApiException(ex, ApiErrorCode.HTTP_INTERNAL_ERROR, ex.getMessage());
		}
	}
}
