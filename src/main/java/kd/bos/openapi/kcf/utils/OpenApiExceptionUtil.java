/*
 * Turns a thrown exception into an error message and an API failure result, and optionally adds a
 * diagnostic stack dump. getExceptionMessage unwraps reflection wrappers, picks a cause, and joins
 * getCascadeMessage with getExceptionStackInfo. handleException and handleAuthException choose an
 * error code and HTTP status from the exception's kind and fill a result object. handleException
 * fills the per-request result held by OpenApiContext. handleAuthException fills a result passed
 * in by the caller. Stack output appears only when isShowStackTrace allows it, and is cut off at
 * the servlet frame.
 */
package kd.bos.openapi.kcf.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.HttpStatus;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.common.spi.OpenApiDataServiceFactory;
import kd.bos.openapi.common.util.DataUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.kcf.context.OpenApiAuthContext;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.service.authorize.model.ApiCommonResult;
import kd.bos.thread.OutOfMemoryObserver;

public class OpenApiExceptionUtil {

    private static Log log = LogFactory.getLog(OpenApiExceptionUtil.class);
    /**
     * Separates the stack header fields, and also marks where those separators are later rewritten
     * to plain newlines; stack-trace lines themselves use the platform separator and are not
     * touched.
     */
    private static final String CRLF = "\r\n\t";
    /**
     * Caps every cause-chain walk at 50 steps, so a cyclic or very long chain cannot loop forever.
     */
    private static final int CauseDepth = 50;
    /* 流控默认提示信息*/
    public static final String LIMIT_FLOW_MESSAGE =  "Too many request, Flow Limit is exceed." ;

    /**
     * The returned text is the cascaded message of the chosen exception, followed by stack info
     * taken from its deepest cause, so message and stack may describe different links of the
     * chain.
     */
    public static String getExceptionMessage(Throwable ex, String pluginInstanceId){
        if (ex == null){
            return "";
        }
        int count = 0;
        // Nested reflective calls wrap the real error once per level; this peels them off until a
        // non-wrapper is reached.
        while((ex instanceof InvocationTargetException)&&(count++ < CauseDepth)){
            ex = ((InvocationTargetException) ex).getTargetException() ;
        }
        count = 0;
        // Walks toward the root cause, but stops early at an OpenApiException that carries a
        // message, so a deliberately raised API error keeps its own text instead of its cause's.
        while (ex.getCause() != null && (count++ < CauseDepth)
                && !( ex instanceof OpenApiException &&  !StringUtil.isEmpty(ex.getMessage()))){
            ex = ex.getCause();
        }
        String errMsg = getCascadeMessage(ex);
        String exceptionStackInfo = getExceptionStackInfo(ex,pluginInstanceId);
        return errMsg + exceptionStackInfo;
    }

    public static String getExceptionMessage(Throwable ex){
        return  getExceptionMessage(ex, "");
    }

    /**
     * Always dumps the root cause's stack. The TraceId prefix is added whenever a RequestContext
     * exists, even when stack output is off, in which case only that prefix (or "") is returned.
     */
    public static String getExceptionStackInfo(Throwable ex, String pluginInstanceId) {
        if (ex == null){
            return "";
        }

        int count = 0;
        while((ex.getCause() != null) && (count++ < CauseDepth)){
            ex = ex.getCause();
        }

        StringBuilder sb = new StringBuilder();

        String result = "" ;

        if(RequestContext.get() != null){
            sb.append(",TraceId：").append(RequestContext.get().getTraceId());
        }

        if ( isShowStackTrace()) {

            sb.append(CRLF).append("WebInstance：").append(Instance.getInstanceId()).append(CRLF);
            if(StringUtil.isNotEmpty(pluginInstanceId)){
                sb.append("PluginInstance:").append(pluginInstanceId).append(CRLF);
            }
            sb.append("Time:").append(DataUtil.datetimeToString(new Date())).append(CRLF);
            sb.append("====Stack====").append(CRLF);

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            sb.append(sw.getBuffer().toString());

            //截取kdapi前的堆栈（太长了）
            String msg = sb.toString().replace(CRLF,"   \n");
            // Cuts the text just before the first "(OpenApiServlet.java", dropping the container
            // frames below it. A line "at x.OpenApiServlet.service(OpenApiServlet.java:80)" keeps
            // "at x.OpenApiServlet.service". A pos of 0 or -1 keeps the whole text.
            int pos = msg.indexOf("(OpenApiServlet.java");
            if(pos > 0){
                result = msg.substring(0,pos);
            } else {
                result = msg;
            }

        } else {
            result = sb.toString();
        }

        return result;
    }

    /**
     * Joins the messages along the cause chain with ",Reason:". For example, outer "save failed"
     * caused by "no right" gives "save failed,Reason:no right". A cause whose message already
     * appears anywhere in the text is skipped, so repeated wrapped messages show once.
     */
    public static String getCascadeMessage(Throwable err) {
        StringBuilder s = new StringBuilder();
        Set<Throwable> visited = new HashSet<>();
        int count = 0;

        // The visited set ends the loop on a cause that points back to an earlier link.
        for (Throwable e = err; (e != null) && (visited.add(e)) && (count++ < CauseDepth); e = e.getCause()) {
            // Reflection wrappers without a message are skipped entirely, since they add only
            // their class name.
            if ((e.getMessage() != null) || ((!(e instanceof UndeclaredThrowableException)) && (!(e instanceof InvocationTargetException)))) {
                String message = e.getMessage();

                // The duplicate check is a substring test against everything gathered so far, not
                // only against the previous message.
                if ((message != null) && (s.indexOf(message) < 0)) {
                    if (s.length() > 0) {
                        s.append(",Reason:");
                    }
                    s.append(message);
                } else if (StringUtil.isEmpty(message)){
                    s.append(e.toString());
                }
            }
        }

        return s.toString();
    }

    public static OpenApiResult handleException(Throwable exception){
        return handleException(exception, OpenApiContext.getResponse());
    }

    /**
     * HTTP status starts at 200 and is raised only by the branches below. The returned object is
     * the shared request result from OpenApiContext, mutated in place.
     */
    public static OpenApiResult handleException(Throwable exception, HttpServletResponse resp) {
        String errMsg = OpenApiExceptionUtil.getExceptionMessage(exception);
        int httpCode = HttpStatus.OK.getStatusCode();


        boolean isArmorEx = isException(exception, "ArmorException");
        OpenApiResult result = OpenApiContext.getResult();
        if (exception instanceof OpenApiException) {
            String errorCode = ((OpenApiException) exception).getCode();
            if(StringUtil.isEmpty(errorCode)){
                errorCode = ApiErrorCode.HTTP_BAD_REQUEST.getStatusCode();
            }

            int errHttpStatus = ((OpenApiException) exception).getHttpStatus() ;
            // An OpenApiException can carry its own status; 200 there means "keep the default".
            if(errHttpStatus != HttpStatus.OK.getStatusCode()){
                httpCode = errHttpStatus;
            }

            result.fail(errMsg, errorCode);
        } else if (exception instanceof KDException) {
            // KDException errors leave the HTTP status at 200; only the body reports the failure.
            String errorCode = ((KDException) exception).getErrorCode().getCode();
            result.fail(errMsg, errorCode);
        } else if (isArmorEx) {
            // Matched by class name, so any class whose canonical name contains "ArmorException"
            // is treated as flow limiting: status 429 and a fixed message.
            httpCode = HttpStatus.TOO_MANY_REQUESTS_429.getStatusCode();
            String errorCode = String.valueOf(HttpStatus.TOO_MANY_REQUESTS_429.getStatusCode());
            result.fail(LIMIT_FLOW_MESSAGE, errorCode) ;
        } else {
            // Only unclassified exceptions are logged here; they get status 400 but the
            // internal-error code in the body.
            log.error("OpenAPI-" + errMsg, exception);
            httpCode  = HttpStatus.BAD_REQUEST.getStatusCode();
            String errorCode = ApiErrorCode.HTTP_INTERNAL_ERROR.getStatusCode();
            result.fail(errMsg, errorCode);
        }

        //尝试捕获OutofMemoryError异常
        outOfMemoryObserver(exception);

        // An error status already written (400 or above) is kept; a later call cannot overwrite it
        // with a lower code.
        if (ApiStreamUtil.getStatus() < HttpStatus.BAD_REQUEST.getStatusCode()){
            ApiStreamUtil.sendStatus(httpCode, resp);
        }

        return result;
    }

    /**
     * Substring test on the canonical name, so a package or outer-class name containing the text
     * also matches.
     */
    public static boolean isException(Throwable e, String exceptionName) {
        return e.getClass().getCanonicalName().contains(exceptionName);
    }


    /**
     * The system parameter must be "true" for stacks to show. The mcpPrintStack header is only
     * consulted then, so a client can switch stacks off but never on. Any lookup failure disables
     * stacks.
     */
    private static boolean isShowStackTrace() {
        try {
            String showStackTrace = OpenApiDataServiceFactory.getOpenApiDataService()
                    .getSysParameter("api_openlog_showstack", "false");
            boolean sysShowStack = "true".equals(showStackTrace);
            // 系统参数开启时，再判断客户端有没有传显示异常堆栈的Header， 如果有 则以这个为准
            String headerVal = OpenApiContext.getRequestHeader("mcpPrintStack");
            if (sysShowStack && headerVal != null){
                return "true".equalsIgnoreCase(headerVal);
            }
            return sysShowStack ;
        } catch (Exception e) {
            log.error("获取是否显示异常堆栈开关异常：", e);
            return false;
        }
    }

    /**
     * Unlike handleException, the client message carries no stack, an OpenApiException's own HTTP
     * status is ignored, and the status is set directly on the given response.
     */
    public static ApiCommonResult handleAuthException(Throwable exception, HttpServletResponse response, ApiCommonResult result) {
        String errMsgLog = getExceptionMessage(exception);
        String errMsg = getCascadeMessage(exception);
        String traceId = null;
        if(RequestContext.get() != null){
            traceId = RequestContext.get().getTraceId();
            errMsg = errMsg + ",TraceId：" + traceId;
        }
        // The full log text, with the stack when enabled, goes to the auth context under errMsgLog
        // rather than to the client.
        errMsgLog = errMsgLog + getExceptionStackInfoNoContext(exception,"",traceId);
        OpenApiAuthContext.getContext().addParamExt("errMsgLog",errMsgLog);
        int httpCode = HttpStatus.OK.getStatusCode();

        //异常信息拼装
        boolean isArmorEx = isException(exception, "ArmorException");
        if (exception instanceof OpenApiException) {
            String errorCode = ((OpenApiException) exception).getCode();
            if(StringUtil.isEmpty(errorCode)){
                errorCode = ApiErrorCode.HTTP_BAD_REQUEST.getStatusCode();
            }
            result.fail(errMsg, errorCode);
        } else if (exception instanceof KDException) {
            String errorCode = ((KDException) exception).getErrorCode().getCode();
            result.fail(errMsg, errorCode);
        } else if (isArmorEx) {
            httpCode = HttpStatus.TOO_MANY_REQUESTS_429.getStatusCode();
            String errorCode = String.valueOf(HttpStatus.TOO_MANY_REQUESTS_429.getStatusCode());
            result.fail(LIMIT_FLOW_MESSAGE, errorCode) ;
        } else {
            log.error("OpenAPI-" + errMsg, exception);
            httpCode  = HttpStatus.BAD_REQUEST.getStatusCode();
            String errorCode = ApiErrorCode.HTTP_INTERNAL_ERROR.getStatusCode();
            result.fail(errMsg, errorCode);
        }

        //状态码设置
        if (response.getStatus() < HttpStatus.BAD_REQUEST.getStatusCode()){
            // Same rule as handleException: an existing 4xx/5xx status is left alone.
            response.setStatus(httpCode);
        }

        return result;
    }

    /**
     * Variant that takes the trace id as an argument instead of reading RequestContext. Unlike
     * getExceptionStackInfo, the TraceId appears only when stacks are shown, and "" is returned
     * otherwise.
     */
    public static String getExceptionStackInfoNoContext(Throwable ex, String pluginInstanceId, String traceId) {
        if (ex == null){
            return "";
        }

        int count = 0;
        while((ex.getCause() != null) && (count++ < CauseDepth)){
            ex = ex.getCause();
        }

        StringBuilder sb = new StringBuilder();

        String result = "" ;

        if ( isShowStackTrace()) {
            sb.append(",TraceId：").append(traceId);

            sb.append(CRLF).append("WebInstance：").append(Instance.getInstanceId()).append(CRLF);
            if(StringUtil.isNotEmpty(pluginInstanceId)){
                sb.append("PluginInstance:").append(pluginInstanceId).append(CRLF);
            }

            sb.append("Time:").append(DataUtil.datetimeToString(new Date())).append(CRLF);
            sb.append("====Stack====").append(CRLF);

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            sb.append(sw.getBuffer().toString());

            //截取kdapi前的堆栈（太长了）
            String msg = sb.toString().replace(CRLF,"   \n");
            int pos = msg.indexOf("(OpenApiServlet.java");
            if(pos > 0){
                result = msg.substring(0,pos);
            } else {
                result = msg;
            }

        } else {
            result = sb.toString();
        }

        return result;
    }

    public static void outOfMemoryObserver(Throwable e){
        try{
            // Any error from the observer is swallowed and logged, so exception handling and the
            // response still complete.
            OutOfMemoryObserver.onThrowable(e);

        }catch(Throwable ex){
            log.error("OpenApiExceptionUtil.outOfMemoryObserver",ex);
        }

    }

}
