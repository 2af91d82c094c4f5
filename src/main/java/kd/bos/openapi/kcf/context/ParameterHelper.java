/*
 * Turns an incoming OpenAPI HTTP request into named parameters held in OpenApiContext, then
 * rebuilds them into the map passed to the service. processParameter must run first. It sets the
 * charset and language, then picks one path: path variables, multipart files, GET or URL-encoded
 * form fields, or a raw body. A raw body is deserialized by a plugin or by its Content-Type and
 * stored under "Request.Arg0". getRequestParameter later reads that entry, or falls back to the
 * whole context map, and merges URL path variables. For operation-type APIs it nests values under
 * a "data" node. Other helpers copy headers, set response headers and check body sizes against
 * tenant configuration.
 */
package kd.bos.openapi.kcf.context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.api.model.OpenApiRequest;
import kd.bos.openapi.api.model.ServiceApiData;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ApiServiceType;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.model.ApiUriModel;
import kd.bos.openapi.common.model.OpenApiData;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.openapi.common.spi.OpenApiDataServiceFactory;
import kd.bos.openapi.common.util.ApiDataUtil;
import kd.bos.openapi.common.util.CaseInsensitiveMap;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.openapi.common.util.DataUtil;
import kd.bos.openapi.common.util.HttpParameterUtil;
import kd.bos.openapi.common.util.McConfigUtil;
import kd.bos.openapi.common.util.OpenJsonUtil;
import kd.bos.openapi.common.util.ParamCaseInsensitiveUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.common.util.XmlJsonUtil;
import kd.bos.openapi.common.wsdl.SoapUtil;
import kd.bos.openapi.kcf.mock.MockHttpServletRequest;
import kd.bos.openapi.kcf.utils.ApiPluginRpcHelper;
import kd.bos.openapi.kcf.utils.ApiStreamUtil;
import kd.bos.openapi.kcf.utils.ApiUtil;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ParameterHelper {

	private static final Log LOG = LogFactory.getLog(ParameterHelper.class);
	/**
	 * Tenant configuration key for the request body limit read by getInputMaxSize.
	 */
	public static final String MAX_BODY_SIZE_KEY = "OpenApi.MaxBodySize";
	private static final String MAX_OUTBODY_SIZE_KEY = "OpenApi.MaxOutBodySize";
	/**
	 * Default limit of 31457280 bytes, used for both request and response bodies when the tenant
	 * sets no value.
	 */
	public static final int MAX_BODY_SIZE = 30 * 1024 * 1024; // 30M
	/**
	 * Tenant configuration key for the multipart upload limit; getMultipartContent falls back to
	 * FILESTREAM_MAXLENGTH.
	 */
	private static final String KEY_OPENAPI_MAX_FILESIZE = "OpenApi.FileItem.MaxSize";
	// 文件流最大限制50M
	private static final int FILESTREAM_MAXLENGTH = 50 * 1024 * 1024;

	/**
	 * 获取请求参数
	 *
	 * @return
	 */
	public static Map<String, Object> getRequestParameter() {
		try {
			// 如果是mock类型的HttpServletRequest类型不再做处理
			if (OpenApiContext.getRequest() instanceof MockHttpServletRequest) {
				// Mock requests supply their parameter map directly, so path variables and
				// data-node wrapping are not applied to them.
				return ((MockHttpServletRequest) OpenApiContext.getRequest()).getData();
			}
			// 从上下文获取请求参数
			Map<String, Object> requestData = null;

			// Holds the value getInputStreamContent deserialized from a raw body. A String, as
			// returned for an unrecognised content type, is wrapped as {"data": value}; any other
			// value is cast to a Map.
			Object requestParaData = OpenApiContext.contextMap().get("Request.Arg0");
			if (requestParaData instanceof String) {
				requestData = new HashMap<>(1);
				requestData.put("data", requestParaData);
			} else {
				requestData = (Map<String, Object>) requestParaData;
			}

			// Operation-type APIs expect their payload nested under a "data" node, which decides
			// both the merge below and how a body-less request is rebuilt.
			boolean includeDataNode = OpenApiContext.getOpenApiData().getApiServiceType() == ApiServiceType.OPERATION;
			// putAll writes path variables into the same map object held in the context, so the
			// stored body map is changed too.
			if (requestData != null && !includeDataNode) {
				// URL上的路径参数
				requestData.putAll(getPathVariableValues());
			}
			// No body value: path variables are first written into the context so that the map
			// built from the context next includes them.
			if (requestData == null) {
				Map<String, String> pathVariableValues = getPathVariableValues();
				for (Map.Entry<String, String> entry : pathVariableValues.entrySet()) {
					OpenApiContext.setData(entry.getKey(), entry.getValue());
				}

				if (includeDataNode) {
					// Example: GET ?pageNo=2&pageSize=10&number=A becomes {pageNo=2, pageSize=10,
					// data={number=A}}.
					requestData = getQueryParameter(OpenApiContext.contextMap());
				} else {
					requestData = getQueryParaWithoutDataNode(OpenApiContext.contextMap());
				}
			}
			return requestData;
		} catch (Exception ex) {
			// Any failure here, including a body value that is not a Map, is reported as HTTP bad
			// request.
			throw new OpenApiException(ex, ApiErrorCode.HTTP_BAD_REQUEST,
					"An error occurred while getting the request parameters: " + ex.getMessage());
		}
	}

	/**
	 * 处理请求参数
	 */
	public static void processParameter() {
		try {
			HttpServletRequest request = OpenApiContext.getRequest();

			// Mock接口不会有真实的HttpServlet请求
			if (OpenApiContext.getRequest() instanceof MockHttpServletRequest) {
				return;
			}

			// The charset must be set before any parameter or body is read, otherwise the servlet
			// container decodes with its default.
			request.setCharacterEncoding(ApiStreamUtil.getAcceptCharset().displayName());
			String headerLang = request == null ? "" : OpenApiContext.getRequestHeader("Accept-Language");
			if (StringUtil.isNotEmpty(headerLang)) {
				// The Accept-Language header overrides the language of the current request
				// context.
				RequestContext.get().setLang(Lang.from(headerLang));
			}

			// Path-variable values are added first; the body handling below adds to the same
			// context, so a later parameter with the same name is written after them.
			if (ApiDataUtil.isPathVarUrl(request)) {
				getPathVarContent(request);
			}
			// Multipart is tested first. GET requests and URL-encoded forms are read as
			// parameters, and every other request is treated as a raw body.
			if (ServletFileUpload.isMultipartContent(request)) {
				getMultipartContent(request);
			} else if (isCommmonParameter(request)) {

				getFormContent(request);
			} else { // 以二进制流传的参数
				getInputStreamContent(request);
			}
		} catch (OpenApiException ex) {
			// Rethrown unchanged so its specific error code, such as body too large, is kept
			// rather than turned into bad request.
			throw ex;
		} catch (Exception ex) {
			throw new OpenApiException(ex, ApiErrorCode.HTTP_BAD_REQUEST,
					"An error occurred while getting the request parameters: " + ex.getMessage());
		}
	}

	/**
	 * 获取URL路径变量值
	 *
	 * @return
	 */
	private static Map<String, String> getPathVariableValues() {

		ApiUriModel apiUriModel = OpenApiContext.getOpenApiData().getApiUriModel();
		if (apiUriModel != null && apiUriModel.isPathVariable()) {
			// Values are matched against the URL held in the context; callers only read the
			// result, so the immutable empty map is enough otherwise.
			return apiUriModel.getMatchValues(OpenApiContext.getContext().getUrl());
		}
		return Collections.emptyMap();
	}

	/**
	 * 获取路径变量参数
	 *
	 */
	public static void getPathVarContent(HttpServletRequest request) {
		String pathStr = ApiDataUtil.getPathVarString(request);
		// An empty path string or an unparsable map adds nothing and is not an error.
		if (StringUtil.isEmpty(pathStr)) {
			return;
		}
		Map<String, String> map = ApiDataUtil.getPathVarMap(pathStr);
		if (map == null) {
			return;
		}

		for (Map.Entry<String, String> entry : map.entrySet()) {
			OpenApiContext.addParameter(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 表单提交参数
	 *
	 * @param request
	 */
	public static void getFormContent(HttpServletRequest request) throws Exception {

		Enumeration paramNames = request.getParameterNames();

		// For GET, the raw query string is kept as the input parameter and its UTF-8 byte length
		// as requestSize; a missing query string counts as 0.
		if ("GET".equalsIgnoreCase(request.getMethod())) {
			String queryString = request.getQueryString();
			OpenApiContext.setInputParameter(queryString);
			OpenApiContext.setBeaconData("requestSize",
					queryString != null ? queryString.getBytes(StandardCharsets.UTF_8).length : 0);
		}

		while (paramNames.hasMoreElements()) {
			String fieldName = (String) paramNames.nextElement();
			String[] fieldValues = request.getParameterValues(fieldName);
			// Names whose value array is empty are skipped entirely.
			if (CollectionUtil.isEmpty(fieldValues)) {
				continue;
			}
			// A single value is stored as a String, while a repeated name is stored as the whole
			// String[] array.
			if (fieldValues.length == 1) { // Normal form field;
				String fieldValue = fieldValues[0];
				OpenApiContext.addParameter(fieldName, fieldValue);
			} else { // List data
				OpenApiContext.addParameter(fieldName, fieldValues);
			}
		}
	}

	/**
	 * 二进制流的请求
	 *
	 * @param request
	 */
	public static void getInputStreamContent(HttpServletRequest request) throws Exception {

		StringBuilder sb = new StringBuilder();

		// OpenSizeLimitInputStream supplies the count of bytes read for requestSize.
		InputStream is = request.getInputStream();
		try (OpenSizeLimitInputStream sizeLimitInputStream = new OpenSizeLimitInputStream(is);
				InputStreamReader isr = new InputStreamReader(sizeLimitInputStream, ApiStreamUtil.getAcceptCharset());
				BufferedReader br = new BufferedReader(isr)) {

			// 分行读取
			String str;
			// Reading by line turns every line ending into CRLF and adds one after the last line,
			// so "a\nb" becomes "a\r\nb\r\n".
			while ((str = br.readLine()) != null) {
				sb.append(str);
				sb.append("\r\n");
			}
			String data = sb.toString();
			OpenApiContext.setInputParameter(data);
			// requestSize counts bytes taken from the stream, not the length of the rebuilt
			// string.
			OpenApiContext.setBeaconData("requestSize", sizeLimitInputStream.getBytesRead());
			Object paraValue = getXMLJsonData(data);
			// A null result leaves "Request.Arg0" unset, so getRequestParameter falls back to the
			// context parameters.
			if (paraValue != null) {
				OpenApiContext.addParameter("Request.Arg0", paraValue);
			}
		}
	}

	/**
	 * 含有文件的提交解析
	 *
	 * @param request
	 */
	public static void getMultipartContent(HttpServletRequest request) throws Exception {
		DiskFileItemFactory diskFileFactory = new DiskFileItemFactory();
		ServletFileUpload sfu = new ServletFileUpload(diskFileFactory);
		String maxSizeStr = McConfigUtil.getPropertyByCurrTenant(KEY_OPENAPI_MAX_FILESIZE,
				String.valueOf(FILESTREAM_MAXLENGTH));
		long maxSize = DataUtil.l(maxSizeStr);
		// A request larger than the tenant limit (default 52428800 bytes) makes parseRequest throw
		// FileUploadException, reported as body too large.
		sfu.setSizeMax(maxSize);

		// Initialised before the try so the finally block can iterate even when parseRequest
		// throws.
		List<FileItem> list = new ArrayList<>(2);
		try {
			list = sfu.parseRequest(request);
			// Flags the context as holding parsed upload data.
			OpenApiContext.addParameter("$_isOpenApiFilehandle_$", true);
			// Forbidden types are loaded once and applied to every file part.
			String[] forbidFileTypes = getForbidFileTypes();
			for (FileItem fileItem : list) {
				String fieldName = fileItem.getFieldName();
				if (fileItem.isFormField()) {
					// Form fields use the request charset set in processParameter, or the FileItem
					// default when none is set.
					String charset = request.getCharacterEncoding();
					String value = charset != null ? fileItem.getString(charset) : fileItem.getString();

					OpenApiContext.addParameter(fieldName, value);
				} else {
					// File parts with an empty file name are skipped without error.
					if (StringUtil.isNotEmpty(fileItem.getName())) {
						// 文件名过滤
						String fileName = fileItem.getName();
						checkFileType(forbidFileTypes, fileName);
						// File bytes are copied into memory before the finally block deletes the
						// temporary files.
						byte[] fileData = ApiStreamUtil.getBytesByFileItem(fileItem);

						OpenApiFile fileInfo = new OpenApiFile(fileName, fileItem.getContentType(), false, fileData);
						// Files are grouped in a list per field name, so two files sent under one
						// field name are both kept; a non-list value under that name is replaced.
						Object data = OpenApiContext.getData(fieldName);
						// 如果存在同名文件属性
						if (data instanceof List) {
							((List<OpenApiFile>) data).add(fileInfo);
						} else {
							List<OpenApiFile> openApiFiles = new ArrayList<>(2);
							openApiFiles.add(fileInfo);
							OpenApiContext.setData(fieldName, openApiFiles);
						}
					}
				}
			}
		} catch (FileUploadException e) {
			// Every FileUploadException, not only a size overflow, is mapped to
			// HTTP_BODY_TOO_LARGE.
			throw new OpenApiException(ApiErrorCode.HTTP_BODY_TOO_LARGE, e.getMessage());
		} finally {
			// Every parsed item is deleted even after an error; a failed delete is logged and does
			// not hide the original outcome.
			for (FileItem fileItem : list) {
				try {
					fileItem.delete();// 删除产生的临时文件
				} catch (Exception e) {
					LOG.error("file delete fail:" + e.getMessage(), e);
				}
			}
		}
	}

	private static void checkFileType(String[] forbidFileTypes, String fileName) {
		if (forbidFileTypes == null || forbidFileTypes.length == 0) {
			return;
		}
		if (StringUtils.isBlank(fileName)) {
			return;
		}
		// The extension is the text after the last dot, so "report.exe" gives "exe". Names without
		// a dot, with only a leading dot such as ".env", or ending in a dot are not checked.
		int lastDotIndex = fileName.lastIndexOf('.');
		if (lastDotIndex <= 0 || lastDotIndex == fileName.length() - 1) {
			return;
		}
		String type = fileName.substring(lastDotIndex + 1);
		if (ArrayUtils.contains(forbidFileTypes, type.toLowerCase(Locale.ENGLISH))) {
			throw new OpenApiException(ApiErrorCode.Data_Invalid,
					ResManager.loadKDString("%1$s 文件类型不允许上传。", "ParameterHelper_0", ResSystemType.KCF.getType(), type));
		}

	}

	private static String[] getForbidFileTypes() {
		String forbidFileType = OpenApiDataServiceFactory.getOpenApiDataService()
				.getSysParameter("custom_forbid_file_type", null);
		// A blank system parameter yields null, which checkFileType treats as no restriction.
		if (StringUtils.isBlank(forbidFileType)) {
			return null;
		}
		// The parameter is a comma-separated list of extensions, compared in lower case.
		return StringUtils.split(forbidFileType.trim().toLowerCase(Locale.ENGLISH), ",");
	}

	/**
	 * 判断是否是普通的form提交
	 *
	 * @param request
	 * @return
	 */
	public static boolean isCommmonParameter(HttpServletRequest request) {
		if ("GET".equalsIgnoreCase(request.getMethod())) {
			// GET is always read as form parameters, whatever its Content-Type.
			return true;
		}

		// Prefix match, so "application/x-www-form-urlencoded; charset=UTF-8" also qualifies; a
		// missing header gives "" and falls through to the raw-body path.
		return getHeader(request, "Content-Type").startsWith("application/x-www-form-urlencoded");
	}

	/**
	 * 获取请求头里面的指定属性值
	 *
	 * @param request
	 * @param key
	 * @return
	 */
	private static String getHeader(HttpServletRequest request, String key) {
		if (request == null) {
			// Returns "" instead of null so callers can call string methods without a check.
			return "";
		}
		String value = OpenApiContext.getRequestHeader(key);
		return value == null ? "" : value;
	}

	/**
	 * 查询参数拼接(get请求)
	 *
	 * @param requestData
	 * @return
	 */
	public static Map<String, Object> getQueryParaWithoutDataNode(Map<String, Object> requestData) {
		// Shallow copy, so later changes to the returned map do not reach the context map, though
		// values are shared.
		Map<String, Object> para = new HashMap<>(requestData.size());
		for (Map.Entry<String, Object> entry : requestData.entrySet()) {
			para.put(entry.getKey(), entry.getValue());
		}
		return para;

	}

	/**
	 * 查询参数拼接(get请求)
	 *
	 * @param requestData
	 * @return
	 */
	public static Map<String, Object> getQueryParameter(Map<String, Object> requestData) {
		Map<String, Object> para = new HashMap<>();
		Map<String, Object> data = new HashMap<>();
		para.put("data", data);
		// 处理通过FormData、GET等传输的数据
		for (Map.Entry<String, Object> entry : requestData.entrySet()) {
			// 处理分页
			if (entry.getKey().equals("pageNo")) {
				// pageNo and pageSize are lifted out of "data" and converted with DataUtil.i;
				// every other key goes under "data".
				para.put("pageNo", DataUtil.i(entry.getValue()));
			} else if (entry.getKey().equals("pageSize")) {
				para.put("pageSize", DataUtil.i(entry.getValue()));
			} else {
				data.put(entry.getKey(), entry.getValue());
			}
		}
		return para;

	}

	/**
	 * 获取http请求头
	 *
	 * @param request
	 * @return
	 */
	public static Map<String, String> getHttpHeaders(HttpServletRequest request) {
		if (request == null) {
			// A null request gives an empty map rather than null.
			return new HashMap<>(1);
		}
		Map<String, String> headers = new HashMap<>(8);
		Enumeration<String> headerNames = request.getHeaderNames();

		if (headerNames != null) {
			while (headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				// getHeader returns only the first value of a repeated header, so extra values are
				// dropped.
				headers.put(headerName, request.getHeader(headerName));
			}
		}
		return headers;
	}

	/**
	 * 获取http请求头
	 *
	 * @param request
	 * @return
	 */
	public static CaseInsensitiveMap<String> getHttpHeadersCaseInse(HttpServletRequest request) {
		if (request == null) {
			return new CaseInsensitiveMap<>(1);
		}
		// Same copy as getHttpHeaders, but stored in a CaseInsensitiveMap.
		CaseInsensitiveMap<String> headers = new CaseInsensitiveMap<>(8);
		Enumeration<String> headerNames = request.getHeaderNames();

		if (headerNames != null) {
			while (headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				headers.put(headerName, request.getHeader(headerName));
			}
		}
		return headers;
	}

	/**
	 * The request must not be null, unlike the two methods above.
	 */
	public static Map<String, String> getHttpHeadersCaseInsensitive(HttpServletRequest request) {
		Map<String, String> headers = new HashMap<>(16);
		Enumeration<String> headerNames = request.getHeaderNames();

		if (headerNames != null) {
			while (headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				String value = request.getHeader(headerName);
				// Headers whose lower-cased name ParamCaseInsensitiveUtil accepts are stored
				// lower-cased; all others keep the name as sent. Lower-casing uses the default
				// locale.
				if (ParamCaseInsensitiveUtil.isCaseInsensitiveKey(headerName.toLowerCase(Locale.getDefault()))) {
					headerName = headerName.toLowerCase(Locale.getDefault());
				}
				headers.put(headerName, value);
			}
		}
		return headers;
	}

	/**
	 * 设置http 响应头
	 *
	 * @param response
	 * @param headers
	 */
	public static void setResponseHeaders(HttpServletResponse response, Map<String, String> headers) {
		// A null map is a no-op; setHeader replaces any existing value of the same name.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				response.setHeader(header.getKey(), header.getValue());
			}
		}
	}

	public static OpenApiRequest<Map<String, Object>> getOpenApiRequest() {
		// 参数信息
		Map<String, Object> reqData = getRequestParameter();
		String requestUrl = OpenApiContext.getRequest().getRequestURL().toString();
		String httpMethod = OpenApiContext.getRequest().getMethod();
		// The query string is parsed separately, so query values appear both here and, for GET, in
		// reqData.
		Map<String, String> queryStringMap = HttpParameterUtil.getQueryStringMap(OpenApiContext.getRequest().getQueryString());
		Map<String, String> reqHeaders = OpenApiContext.getRequestHeaders();
		OpenApiData openApiData = OpenApiContext.getOpenApiData();
		ServiceApiData serviceApiData = ApiUtil.getServiceApiData(openApiData);
		OpenApiRequest<Map<String, Object>> openApiRequest = new OpenApiRequest<>(requestUrl, queryStringMap,
				serviceApiData, reqData, reqHeaders, httpMethod);

		return openApiRequest;

	}

	private static Object getXMLJsonData(String objValue) {
		Object result = null;

		try {
			String contentType = OpenApiContext.getRequest() == null ? ""
					: OpenApiContext.getRequestHeader("Content-Type");
			String deserializerPlugin = null;
			Integer pluginOriginType = null;
			OpenApiData openApiData = OpenApiContext.getOpenApiData();
			if (openApiData != null) {
				deserializerPlugin = openApiData.getDeserializerPlugin();
				// The origin type is looked up by the deserializer plugin name and passed to the
				// plugin call.
				pluginOriginType = openApiData.getPluginOriginTypeMap().get(deserializerPlugin);
			}
			// soap：text/xml
			if (deserializerPlugin != null) {
				result = ApiPluginRpcHelper.deserializer(openApiData.getAppId(), deserializerPlugin, pluginOriginType,
						new Object[] { objValue, contentType });
			} else if (StringUtil.isEmpty(contentType)) {
				result = OpenJsonUtil.fromJson(objValue, openApiData);
			} else if (ApiUtil.isContentType("application/json", contentType)) {
				result = OpenJsonUtil.fromJson(objValue, openApiData);
			} else if (ApiUtil.isContentType("application/xml", contentType)
					|| (ApiUtil.isContentType("text/xml", contentType) && !SoapUtil.isSoapBody(objValue))) {
				// 开放服务xml都转为json，服务端直接按json处理
				result = XmlJsonUtil.documentToJSONObject(objValue, getReqMultiValueParams(), false);
				// Sets the response Accept header to application/xml when the request body was
				// plain XML.
				setResponseAcceptType("application/xml");
			} else if (ApiUtil.isContentType("text/xml", contentType)
					|| ApiUtil.isContentType("application/soap+xml", contentType)) {
				// soap请求
				result = SoapUtil.readSoapToJson(objValue, getReqMultiValueParams());
			} else {
				result = objValue;
			}

		} catch (Exception ex) {
			// Parse and plugin failures become HTTP bad request with the cause's message.
			throw new OpenApiException(ex, ApiErrorCode.HTTP_BAD_REQUEST,
					"JSON/XML data is invalid - " + ex.getMessage());
		}
		return result;
	}

	private static void setResponseAcceptType(String acceptType) {
		HttpServletResponse response = OpenApiContext.getResponse();
		// A no-op when the context holds no response.
		if (response != null) {
			response.setHeader("Accept", acceptType);
		}
	}

	private static Set<String> getReqMultiValueParams() {
		if (OpenApiContext.getOpenApiData() != null) {
			String url = OpenApiContext.getOpenApiData().getUrl();
			// Parameter names configured for this API URL, passed to the XML and SOAP converters.
			Set<String> multiParas = OpenApiDataServiceFactory.getOpenApiDataService().getReqMulValParams(url);
			String xmlMultiValue = OpenApiDataServiceFactory.getOpenApiDataService().getSysExtPara("xmlMultiValue",
					"false");
			// Only operation-type APIs with the xmlMultiValue extension set to "true" and a
			// non-empty set are rewritten.
			if (xmlMultiValue.equalsIgnoreCase("true")
					&& OpenApiContext.getOpenApiData().getApiServiceType() == ApiServiceType.OPERATION
					&& !CollectionUtil.isEmpty(multiParas)) {
				// 操作型兼容逻辑，key为data.key
				Set<String> newMultiParas = new HashSet<>();
				for (String s : multiParas) {
					// Names are prefixed to match the "data" node, and "data" itself is always
					// added, so {"items","data"} becomes {"data.items","data"}.
					if (!s.equals("data")) {
						newMultiParas.add("data." + s);
					}
				}
				newMultiParas.add("data");
				multiParas = newMultiParas;
			}
			return multiParas;
		} else {
			// Null when no API data is in the context; the converters then receive no names.
			return null;
		}

	}

	public static void validateParameterLength(long length, boolean isInputParameter) {
		long maxSize = isInputParameter ? getInputMaxSize() : getOutputMaxSize();
		// The limit itself is already rejected: with the default of 31457280, a body of exactly
		// 31457280 bytes fails.
		if (length >= maxSize) {
			String paraTypeTips = isInputParameter ? "Request Entity Too Large." : "Response Entity Too Large.";
			String msg = String.format(paraTypeTips
					+ " The maximum allowed body length is %s bytes, but the current body size is %s bytes.", maxSize,
					length);
			// The message names the direction, request or response, and both sizes in bytes.
			throw new OpenApiException(ApiErrorCode.HTTP_BODY_TOO_LARGE, msg);
		}
	}

	public static int getOutputMaxSize() {
		String maxSizeStr = McConfigUtil.getPropertyByCurrTenant(MAX_OUTBODY_SIZE_KEY, String.valueOf(MAX_BODY_SIZE));
		// The tenant value under MAX_OUTBODY_SIZE_KEY is converted with DataUtil.i, with
		// MAX_BODY_SIZE as the default.
		return DataUtil.i(maxSizeStr);
	}

	public static int getInputMaxSize() {
		String maxSizeStr = McConfigUtil.getPropertyByCurrTenant(MAX_BODY_SIZE_KEY, String.valueOf(MAX_BODY_SIZE));
		// The tenant value under MAX_BODY_SIZE_KEY is converted with DataUtil.i, with
		// MAX_BODY_SIZE as the default.
		return DataUtil.i(maxSizeStr);
	}

}
