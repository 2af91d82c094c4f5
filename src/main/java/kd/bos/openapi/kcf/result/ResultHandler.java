/*
 * Writes the answer of an API to the response in one format. handleResult(Object) writes to the
 * response of the current OpenApiContext.
 */
package kd.bos.openapi.kcf.result;

import javax.servlet.http.HttpServletResponse;

import kd.bos.openapi.kcf.context.OpenApiContext;

public interface ResultHandler {

	default void handleResult(Object resultData) {
		handleResult(resultData, OpenApiContext.getResponse());
	}

	void handleResult(Object resultData, HttpServletResponse resp);
}
