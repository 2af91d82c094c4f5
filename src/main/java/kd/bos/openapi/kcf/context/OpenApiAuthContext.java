/*
 * The context of one call to an authentication endpoint, bound to the thread that serves it: the
 * request body, query parameters and headers as received, and the values the answer records for
 * the authentication log (paramExt). The endpoint binds it with create and clears it with remove.
 */
package kd.bos.openapi.kcf.context;

import java.util.HashMap;
import java.util.Map;

public class OpenApiAuthContext {

	private static final ThreadLocal<OpenApiAuthContext> CURRENT = new ThreadLocal<>();

	private final String body;
	private final Map<String, String> queryMap;
	private final Map<String, String> headers;
	private final Map<String, Object> paramExt = new HashMap<>();

	private OpenApiAuthContext(String body, Map<String, String> queryMap, Map<String, String> headers) {
		this.body = body;
		this.queryMap = queryMap;
		this.headers = headers;
	}

	/**
	 * Binds a new context to the current thread.
	 */
	public static OpenApiAuthContext create(String body, Map<String, String> queryMap, Map<String, String> headers) {
		OpenApiAuthContext context = new OpenApiAuthContext(body, queryMap, headers);
		CURRENT.set(context);
		return context;
	}

	public static void remove() {
		CURRENT.remove();
	}

	public static OpenApiAuthContext getContext() {
		return CURRENT.get();
	}

	public void addParamExt(String name, Object value) {
		paramExt.put(name, value);
	}

	public Object getParamExt(String name) {
		return paramExt.get(name);
	}

	public String getBody() {
		return body;
	}

	public Map<String, String> getQueryMap() {
		return queryMap;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
