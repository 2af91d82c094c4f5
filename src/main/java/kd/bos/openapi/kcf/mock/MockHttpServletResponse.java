/*
 * The response of an in-process API call: the answer is kept as an object (getData) rather than
 * written out.
 */
package kd.bos.openapi.kcf.mock;

public class MockHttpServletResponse extends org.springframework.mock.web.MockHttpServletResponse {

	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
