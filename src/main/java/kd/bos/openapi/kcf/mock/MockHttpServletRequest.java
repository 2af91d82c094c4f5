/*
 * The request of an in-process API call, which has no HTTP body: its parameters come as a map,
 * which ParameterHelper.getRequestParameter hands on unchanged. Headers, method and URI are set as
 * on any servlet request.
 */
package kd.bos.openapi.kcf.mock;

import java.util.Map;

public class MockHttpServletRequest extends org.springframework.mock.web.MockHttpServletRequest {

	private final Map<String, Object> data;

	public MockHttpServletRequest(String method, String requestURI, Map<String, Object> data) {
		super(method, requestURI);
		this.data = data;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
