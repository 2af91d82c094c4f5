/*
 * Turns the outcome of an API call into the HTTP response. processResult merges the plugin's data
 * into the context's OpenApiResult and applies headers and HTTP status. It then decides whether to
 * send the bare data or the full status wrapper, passes that through the security service, and
 * processResultHandler chooses a handler from the plugin configuration, the response type, Accept
 * and Content-Type. processException lets the exception helper act on the context first and then
 * reuses the same path. The processAuthResult overloads serve authentication responses: they write
 * pretty JSON directly and record the values in the auth context.
 */
package kd.bos.openapi.kcf.result;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.HttpStatus;
import kd.bos.openapi.common.constant.RestSoapType;
import kd.bos.openapi.common.exception.AuthExtendException;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.common.spi.OpenApiDataServiceFactory;
import kd.bos.openapi.common.util.ApiDataUtil;
import kd.bos.openapi.common.util.JacksonUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.common.wsdl.SoapUtil;
import kd.bos.openapi.kcf.context.OpenApiAuthContext;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.openapi.kcf.context.ParameterHelper;
import kd.bos.openapi.kcf.mock.MockHttpServletResponse;
import kd.bos.openapi.kcf.spi.OpenApiServiceManager;
import kd.bos.openapi.kcf.utils.ApiStreamUtil;
import kd.bos.openapi.kcf.utils.ApiUtil;
import kd.bos.openapi.kcf.utils.OpenApiExceptionUtil;
import kd.bos.openapi.security.model.DigestResponseDto;
import kd.bos.openapi.security.model.ResponseSecurityDto;
import kd.bos.service.authorize.model.ApiCommonResult;

/**
 * Result工具类
 */
public class ResultProcessUtil {

	private static Log log = LogFactory.getLog(ResultProcessUtil.class);

	private ResultProcessUtil() {

	}

	/**
	 * 处理result输出
	 * 
	 * @param contentType
	 * @param resultData
	 * @param resp
	 */
	public static void processResultHandler(String contentType, Object resultData, HttpServletResponse resp) {
		// The response's Accept header takes precedence; the request header is consulted only when
		// the response has none.
		String httpAccept = OpenApiContext.getResponse() == null ? "" : OpenApiContext.getResponse().getHeader("Accept");
		if (StringUtil.isEmpty(httpAccept)) {
			httpAccept = OpenApiContext.getRequest() == null ? "" : OpenApiContext.getRequestHeader("Accept");
		}
		// Used when none of the branches below matches.
		ResultHandler resultHandler = new JsonResultHandler();
		String serializerPlugin = null;
		if (OpenApiContext.getOpenApiData() != null) {
			serializerPlugin = OpenApiContext.getOpenApiData().getSerializerPlugin();
		}
		// The branches are checked in priority order: a configured serializer plugin beats
		// everything, a mock response beats Accept, and Accept beats Content-Type. For example,
		// Accept application/xml with Content-Type application/json selects XmlResultHandler.
		if (serializerPlugin != null) {
			resultHandler = new ApiSerializerPluginResultHandler(httpAccept, contentType, serializerPlugin);
		} else if (resp instanceof MockHttpServletResponse) {
			resultHandler = new MockResultHandler();
		} else if (ApiUtil.isAcceptType("application/octet-stream", httpAccept)) {
			resultHandler = new StreamResultHandler();
		} else if (ApiUtil.isAcceptType("application/json", httpAccept)) {
			resultHandler = new JsonResultHandler();
		} else if (ApiUtil.isAcceptType("text/plain", httpAccept)) {
			resultHandler = new TextResultHandler();
		} else if (ApiUtil.isAcceptType("application/xml", httpAccept)) {
			resultHandler = new XmlResultHandler();
		} else if (ApiUtil.isContentType("application/json", contentType)) {
			resultHandler = new JsonResultHandler();
		} else if (ApiUtil.isContentType("application/xml", contentType)
				|| (ApiUtil.isContentType("text/xml", contentType) 
						&& !SoapUtil.isSoapBody(OpenApiContext.getInputParameter()))) {
			// Reached for application/xml, or for text/xml whose input is not a SOAP body;
			// text/xml that carries a SOAP body falls through to the SOAP 1.1 handler.
			resultHandler = new XmlResultHandler();
		} else if (ApiUtil.isContentType("text/xml", contentType)) {
			resultHandler = new Soap11ResultHandler();
		} else if (ApiUtil.isContentType("application/soap+xml", contentType)) {
			resultHandler = new Soap12ResultHandler();
		}
		resultHandler.handleResult(resultData, resp);
	}

	/**
	 * 处理插件返回结果
	 */
	public static void processResult(ApiServiceData<Object> apiServiceData) {
		processResult(apiServiceData, false);
	}

	/**
	 * 处理插件返回或者出现异常进入此处
	 */
	public static void processResult(ApiServiceData<Object> apiServiceData, boolean isException) {
		// 设置Response Headers
		Map<String, String> respHeaders = null;
		// On the exception path apiServiceData is null, so no merge happens and the context result
		// is written as it stands.
		if (apiServiceData != null && apiServiceData.getResponse() != null) {
			respHeaders = apiServiceData.getResponse().getResponseHeaders();
			ParameterHelper.setResponseHeaders(OpenApiContext.getResponse(), respHeaders);

			// 插件返回结果
			Object data = apiServiceData.getResponse().getData();
			// 合并result
			OpenApiResult contextResult = OpenApiContext.getResult();
			
			OpenApiContext.getContext().setModelTimeCost(apiServiceData.getModelTimeCost());
			
			Map<String, Object> extData = apiServiceData.getExtData();
			if(extData != null && !extData.isEmpty()) {
				for (Map.Entry<String, Object> entry : extData.entrySet()) {
					// Each extension entry is copied into the beacon data under its own key.
					OpenApiContext.setBeaconData(entry.getKey(), entry.getValue());
				}
			}
			
			contextResult.setData(data);
			contextResult.setStatus(apiServiceData.isStatus());
			String errorCode = apiServiceData.getErrorCode();
			String message = apiServiceData.getMessage();
			// Rules for errorCode: if empty, it becomes the OK code on success and the bad-request
			// code on failure. The legacy value "success", in any letter case, becomes the OK code
			// when status is true. Any other value is kept. Example: status false with an empty
			// code gives HTTP_BAD_REQUEST's code.
			if (StringUtil.isEmpty(errorCode)) {
				errorCode = apiServiceData.isStatus() ? ApiErrorCode.OK.getStatusCode() : ApiErrorCode.HTTP_BAD_REQUEST.getStatusCode();
			} else if (apiServiceData.isStatus()) {
				// 兼容历史设置 success()
				if ("success".equalsIgnoreCase(errorCode)) {
					errorCode = ApiErrorCode.OK.getStatusCode();
				}
			}
			contextResult.setErrorCode(errorCode);
			// The stack message is added only for failures that carry a stack, joined with a
			// comma. Example: "bad input" plus stack message "X" gives "bad input,X".
			if (!apiServiceData.isStatus() && apiServiceData.getStack() != null) {
				String stackMsg = OpenApiExceptionUtil.getExceptionMessage(apiServiceData.getStack(), apiServiceData.getPluginInstanceId());
				if (message != null) {
					message += ("," + stackMsg);
				} else {
					message = stackMsg;
				}
			}
			contextResult.setMessage(message);
			// The plugin's HTTP status is applied only while the current status is below 400, so
			// an error status that is already set is never overwritten.
			if (ApiStreamUtil.getStatus() < HttpStatus.BAD_REQUEST.getStatusCode()) {
				int httpStatus = apiServiceData.getResponse().getHttpStatus();
				ApiStreamUtil.sendStatus(httpStatus);
			}
		}

		// On the exception path, the system parameter OutStatusWhenException (default "true")
		// forces the full status wrapper into the output.
		boolean isIncludeStatusWhenException = isException && "true".equals(
				OpenApiDataServiceFactory.getOpenApiDataService().getSysExtPara("OutStatusWhenException", "true"));

		String contentType = OpenApiContext.getRequest() == null ? "" : OpenApiContext.getRequestHeader("Content-Type");
		// Without that override, the API's configuration decides, together with whether the
		// request Content-Type is SOAP.
		boolean isIncludeStatus = isIncludeStatusWhenException || ApiDataUtil.isOutParaIncludeStatus(OpenApiContext.getOpenApiData(), ApiUtil.isSoap(contentType));

		OpenApiResult result = OpenApiContext.getResult();
		// 设置数据和状态码相关的Header信息
		wirteResponseStatusHeader(result);
		// The bare data is sent only when status is excluded and the result exists and either
		// failed or has data. Example: status excluded, success, null data sends the whole result
		// rather than null.
		Object plainResult = !isIncludeStatus && result != null && (!result.isStatus() || result.getData() != null) ? result.getData() : result;

		// 报文加解密
		Object encryptResult = getEncryptResultData(plainResult);
		// The request's Content-Type is reused here as the type hint for choosing the handler.
		processResultHandler(contentType, encryptResult, OpenApiContext.getResponse());
	}

	public static void processException() {
		Throwable exception = OpenApiContext.getContext().getException();
		OpenApiExceptionUtil.handleException(exception);
		// Passing null skips the merge, so only what the context holds after handleException is
		// written, with isException true.
		processResult(null, true);
	}

	/**
	 * 获取SOAP输出参数
	 * 
	 * @param restSoapType
	 * @param resultData
	 * @return
	 */
	public static String getSoapResult(RestSoapType restSoapType, Object resultData) {
		// With no API data, the namespace and response node are empty; a failed context result
		// replaces the node with "Fault".
		String namespace = OpenApiContext.getOpenApiData() == null ? "" : OpenApiContext.getOpenApiData().getNamespace();
		String responseNode = OpenApiContext.getOpenApiData() == null ? "" : OpenApiContext.getOpenApiData().getWsOutputParam();
		if (OpenApiContext.getResult() != null && !OpenApiContext.getResult().isStatus()) {
			responseNode = "Fault";
		}
		String xmlFormat = OpenApiDataServiceFactory.getOpenApiDataService().getSysExtPara("xmlFormat", "0");
		// Any type other than SOAP1_1 produces SOAP 1.2 XML.
		if (restSoapType == RestSoapType.SOAP1_1) {
			return SoapUtil.getSoapXml(resultData, RestSoapType.SOAP1_1, namespace, responseNode, xmlFormat);
		} else {
			return SoapUtil.getSoapXml(resultData, RestSoapType.SOAP1_2, namespace, responseNode, xmlFormat);
		}
	}

	/**
	 * 设置数据和状态码相关的Header信息
	 * 
	 * @param result
	 */
	public static void wirteResponseStatusHeader(OpenApiResult result) {
		// With a null result the headers become status false and an empty error code.
		boolean status = false;
		String errorCode = "";
		if (result != null) {
			status = result.isStatus();
			errorCode = result.getErrorCode();
			// 异常需要放在Header中, 避免Header无效字符报错
			if (errorCode != null && errorCode.length() > 200) {
				// Header values are capped at 200 characters.
				errorCode = errorCode.substring(0, 200);
			}
		}
		// Codes that contain a CJK ideograph are URL-encoded with the accept charset. If encoding
		// fails, the raw code is kept and the error is logged.
		if (errorCode != null && containsChinese(errorCode)) {
			try {
				errorCode = URLEncoder.encode(errorCode, ApiStreamUtil.getAcceptCharset().displayName());
			} catch (UnsupportedEncodingException e) {
				log.error("wirteResponseStatusHeader - URLEncoder.encode: " + e.getMessage(), e);
			}
		}

		// Requires a response in the context; both headers are always set.
		OpenApiContext.getResponse().setHeader("OpenApi-Status", Boolean.toString(status));
		OpenApiContext.getResponse().setHeader("OpenApi-ErrorCode", errorCode);
	}

	/**
	 * 交由安全服务按认证方式处理响应报文（加密或原样返回）
	 */
	private static Object getEncryptResultData(Object plainData) {
		String openapiDataUrl = ApiDataUtil.getApiUrl(OpenApiContext.getRequest());
		// The security service receives the auth type, the third-party app id, the "sense" request
		// header, the account id and the API path prefixed with "/kapi", and it returns either
		// encrypted or unchanged data.
		ResponseSecurityDto<Object> responseSecurityDto = ResponseSecurityDto.valueOf(RequestContext.get().getAuthType(), plainData, RequestContext.get().getApi3rdAppId(),
				OpenApiContext.getRequestHeader("sense"), RequestContext.get().getAccountId(), "/kapi" + openapiDataUrl);
		return OpenApiServiceManager.getApiSecurityService().resultHandle(responseSecurityDto);
	}

	/**
	 * 判断字符串是否包含中文
	 *
	 * @param str 待校验字符串
	 * @return 是否为中文
	 * @warn 不能校验是否为中文标点符号
	 */
	private static boolean containsChinese(String str) {
		// Matches any single character in U+4E00 to U+9FA5. CJK punctuation is outside this range,
		// so it does not count.
		String regex = "[\\u4e00-\\u9fa5]";
		Pattern pattern = Pattern.compile(regex);
		return pattern.matcher(str).find();
	}

	public static void processAuthResult(HttpServletRequest request, HttpServletResponse response, ApiCommonResult result) {
		processAuthResult(request, response, result, false);
	}

	public static void processAuthResult(HttpServletRequest request, HttpServletResponse response, ApiCommonResult result, boolean isDigestAuth) {
		String apiOnlyData = request.getHeader("ApiOnlyData");
		// The header value "1" means data only; any other value, including an absent header, keeps
		// the full result.
		boolean isIncludeStatus = !"1".equals(apiOnlyData);
		response.setHeader("OpenApi-Status", Boolean.toString(result.getStatus()));
		response.setHeader("OpenApi-ErrorCode", result.getErrorCode());
		// Same selection rule as processResult: the bare data is sent only when status is excluded
		// and the result failed or has data.
		Object resultData = !isIncludeStatus && result != null && (!result.getStatus() || result.getData() != null) ? result.getData() : result;
		// The digest conversion applies only when the chosen output is an ApiCommonResult,
		// normally the full result.
		if (isDigestAuth && resultData instanceof ApiCommonResult) {
			resultData = DigestResponseDto.create((ApiCommonResult) resultData);
		}
		String json = JacksonUtil.writeValueAsPrettyString(resultData);
		OpenApiAuthContext.getContext().addParamExt("response", json);
		OpenApiAuthContext.getContext().addParamExt("status", result.getStatus());
		OpenApiAuthContext.getContext().addParamExt("errorCode", result.getErrorCode());
		OpenApiAuthContext.getContext().addParamExt("message", result.getMessage());
		// The recorded HTTP status is read before setResponseStatus, so it does not include a 401
		// set on the next line.
		OpenApiAuthContext.getContext().addParamExt("httpStatus", response.getStatus());
		setResponseStatus(request, response, result);
		ApiStreamUtil.writeData(json, response, "application/json");
	}

	public static void processAuthResult(HttpServletRequest request, HttpServletResponse response, ApiCommonResult result, Throwable e) {
		// The exception's ext params can supply the response headers, the status and the body. A
		// missing or non-positive status falls back to the v3 rule. A null responseData writes no
		// body at all.
		if (e instanceof AuthExtendException) {
			AuthExtendException authExtendException = (AuthExtendException) e;
			Map<String, Object> extParams = authExtendException.getExtParams();
			Map<String, String> responseHeader = (Map<String, String>) extParams.get("responseHeader");
			Object responseData = extParams.get("responseData");
			Integer httpStatus = (Integer) extParams.get("httpStatus");

			if (responseHeader != null && responseHeader.size() > 0) {
				for (Map.Entry<String, String> header : responseHeader.entrySet()) {
					response.setHeader(header.getKey(), header.getValue());
				}
			}
			if (httpStatus != null && httpStatus > 0) {
				response.setStatus(httpStatus);
			}  else {
				setResponseStatus(request, response, result);
			}
			if (responseData != null) {
				String json = JacksonUtil.writeValueAsPrettyString(responseData);
				ApiStreamUtil.writeData(json, response, "application/json");
			}
		} else {
			// Other exceptions fall back to the standard, non-digest auth response.
			processAuthResult(request, response, result);
		}
	}

	private static void setResponseStatus(HttpServletRequest request, HttpServletResponse response, ApiCommonResult result) {
		String apiUrl = ApiDataUtil.getApiUrl(request);
		// Only API URLs starting with "/v3/" get 401; all others keep their current status.
		if (apiUrl != null && apiUrl.startsWith("/v3/")) {
			response.setStatus(HttpStatus.UNAUTHORIZED.getStatusCode());
		} else {
			// 不需要返回401
			return;
		}
	}
}
