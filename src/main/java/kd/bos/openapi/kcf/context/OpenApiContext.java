/*
 * The context of one API request, bound to the thread that serves it: the servlet request and
 * response, the API's definition, the request's parameters (one map behind addParameter, setData,
 * getData and contextMap), the raw input and output text, beacon values and the request's result.
 * The gateway binds it with create before reading the request and clears it with remove once the
 * answer is written. The static readers answer null (getResult a fresh successful result) on a
 * thread where none is bound.
 */
package kd.bos.openapi.kcf.context;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.model.OpenApiData;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.common.util.ApiDataUtil;

public class OpenApiContext {

	private static final ThreadLocal<OpenApiContext> CURRENT = new ThreadLocal<>();

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final OpenApiData openApiData;
	private final String url;
	private final Map<String, Object> parameters = new HashMap<>();
	private final Map<String, Object> beaconData = new HashMap<>();
	private final OpenApiResult result = new OpenApiResult(true, ApiErrorCode.OK.getStatusCode(), null, null);
	private String inputParameter;
	private String outputParameter;
	private long modelTimeCost;
	private Throwable exception;

	private OpenApiContext(HttpServletRequest request, HttpServletResponse response, OpenApiData openApiData) {
		this.request = request;
		this.response = response;
		this.openApiData = openApiData;
		this.url = ApiDataUtil.getApiUrl(request);
	}

	/**
	 * Binds a new context for the request to the current thread.
	 */
	public static OpenApiContext create(HttpServletRequest request, HttpServletResponse response, OpenApiData openApiData) {
		OpenApiContext context = new OpenApiContext(request, response, openApiData);
		CURRENT.set(context);
		return context;
	}

	public static void remove() {
		CURRENT.remove();
	}

	public static OpenApiContext getContext() {
		return CURRENT.get();
	}

	public static HttpServletRequest getRequest() {
		OpenApiContext context = getContext();
		return context == null ? null : context.request;
	}

	public static HttpServletResponse getResponse() {
		OpenApiContext context = getContext();
		return context == null ? null : context.response;
	}

	public static OpenApiData getOpenApiData() {
		OpenApiContext context = getContext();
		return context == null ? null : context.openApiData;
	}

	public static String getRequestHeader(String name) {
		HttpServletRequest req = getRequest();
		return req == null ? null : req.getHeader(name);
	}

	/**
	 * The request's headers, read in any letter case.
	 */
	public static Map<String, String> getRequestHeaders() {
		return ParameterHelper.getHttpHeadersCaseInse(getRequest());
	}

	public static OpenApiResult getResult() {
		OpenApiContext context = getContext();
		return context == null ? new OpenApiResult(true, ApiErrorCode.OK.getStatusCode(), null, null) : context.result;
	}

	public static Map<String, Object> contextMap() {
		return getContext().parameters;
	}

	public static void addParameter(String name, Object value) {
		contextMap().put(name, value);
	}

	public static void setData(String name, Object value) {
		contextMap().put(name, value);
	}

	public static Object getData(String name) {
		return contextMap().get(name);
	}

	public static String getInputParameter() {
		OpenApiContext context = getContext();
		return context == null ? null : context.inputParameter;
	}

	public static void setInputParameter(String inputParameter) {
		getContext().inputParameter = inputParameter;
	}

	/**
	 * Keeps the answer's text as written; nothing happens without a bound context.
	 */
	public static void setOutputParameter(String outputParameter) {
		OpenApiContext context = getContext();
		if (context != null) {
			context.outputParameter = outputParameter;
		}
	}

	/**
	 * Keeps a measured value of the request (requestSize, responseSize, a service's extras); nothing
	 * happens without a bound context.
	 */
	public static void setBeaconData(String name, Object value) {
		OpenApiContext context = getContext();
		if (context != null) {
			context.beaconData.put(name, value);
		}
	}

	/**
	 * The API path of the request, after /kapi.
	 */
	public String getUrl() {
		return url;
	}

	public void setModelTimeCost(long modelTimeCost) {
		this.modelTimeCost = modelTimeCost;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}
}
