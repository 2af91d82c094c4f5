/*
 * Wraps each non-authentication API request so that, when thread balancing is on, the rest of the
 * filter chain runs through OpenApiThreadMgr instead of directly. Before that, it works out the
 * caller's account id and stores it in ThreadTruck under request_isolatorAccountId, for
 * OpenApiThreadMgr to read. Any Throwable from the chain becomes an OpenApiResult via
 * OpenApiExceptionUtil, which is then written to the response. Authentication URLs, and all
 * requests when balancing is off, pass straight through.
 */
package kd.bos.web.filter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.kcf.OpenApiThreadMgr;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.ThirdAPIAPPUtils;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.common.util.ApiDataUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.kcf.result.ResultProcessUtil;
import kd.bos.openapi.kcf.spi.OpenApiServiceManager;
import kd.bos.openapi.kcf.utils.OpenApiExceptionUtil;
import kd.bos.service.web.filter.EntranceExtensionFilter;
import kd.bos.thread.ThreadTruck;

public class KapiEntranceExtensionFilter implements EntranceExtensionFilter {
    private static final Log log = LogFactory.getLog(KapiEntranceExtensionFilter.class);
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
            HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
            HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;
            String apiUrl = ApiDataUtil.getApiUrl(httpServletRequest);
            boolean isAuthApi = isAuthApi(apiUrl);
            // Auth endpoints bypass the thread manager and so get no isolation key.
            if (OpenApiThreadMgr.getThreadBalanceEnable() && !isAuthApi){
                String requestAccountId = getRequestAccountId(httpServletRequest);
                // An empty or null account id is replaced by a fixed tenant name, so a value is
                // always stored.
                ThreadTruck.put("request_isolatorAccountId",StringUtil.isEmpty(requestAccountId)?"Fixed_Virtual_Tenant_101010":requestAccountId);
                try {
                    Callable<Void> callable = new Callable<Void>() {
                        @Override
                        public Void call() throws ServletException, IOException {
                            chain.doFilter(servletRequest, servletResponse);
                            return null;
                        }
                    };

                    // The chain runs inside the callable; its ServletException or IOException
                    // surfaces through call() and lands in the catch below.
                    OpenApiThreadMgr.call(callable);
                }catch (Throwable ex){
                    log.error("执行KapiEntranceExtensionFilter过滤器时，异常记录Throwable：",ex);
                    OpenApiResult openApiResult = null;
                    try {
                        // If building the result itself fails, a generic ApiErrorCode.ERROR result
                        // is used, so a response body is still written.
                        openApiResult = OpenApiExceptionUtil.handleException(ex, httpServletResponse);//处理方式参考openapi
                    }catch (Throwable ex2){
                        log.error("执行KapiEntranceExtensionFilter过滤器时，出现异常：",ex2);
                        openApiResult = OpenApiResult.fail(ApiErrorCode.ERROR, null);//处理方式参考openapi
                    }
                    // The result is serialized according to the request's content type.
                    ResultProcessUtil.processResultHandler(httpServletRequest.getContentType(), openApiResult, httpServletResponse);
                }
            }else {
                chain.doFilter(servletRequest, servletResponse);
            }
    }

    /**
     * Sources are tried in order, and the first non-empty one wins: the openapisign basic-auth
     * parameter, the access_token header resolved by the auth service, an accountId header, the
     * first accountId query value, then the environment's default account.
     */
    private String getRequestAccountId(HttpServletRequest httpServletRequest){
        String accountId = null;
        try {
            String accessKey = ThirdAPIAPPUtils.getBasicAuthParamsByRequest(httpServletRequest, "openapisign");
            if (StringUtil.isNotEmpty(accessKey)) {
                Map<String, String> mapinfo = ThirdAPIAPPUtils.getAccountIdAndSignCode(accessKey);
                accountId = mapinfo.get("accountId");
            } else {
                String accesstoken = httpServletRequest.getHeader("access_token");
                if (StringUtil.isNotEmpty(accesstoken)) {
                    accountId = OpenApiServiceManager.getOpenApiAuthService().getAccountIdByToken(accesstoken);
                } else {
                    accountId = httpServletRequest.getHeader("accountId");
                    if (!StringUtil.isNotEmpty(accountId)) {
                        String[] accountIds = httpServletRequest.getParameterValues("accountId");
                        if (null != accountIds && accountIds.length > 0 && null != accountIds[0] && !accountIds[0].isEmpty()) {
                            accountId = accountIds[0];
                        } else {
                            Account defaultAccount = getDefaultAccount();
                            accountId = null != defaultAccount ? defaultAccount.getAccountId() : null;
                        }
                    }
                }
            }
        }catch (Exception e){
            // Only the message is logged. The value found so far, normally null, is returned and
            // the caller swaps it for the fixed tenant name.
            log.error("执行KapiEntranceExtensionFilter过滤器时，获取accountId异常：{}",e.getMessage());
        }

        return accountId;
    }

    private boolean isAuthApi(String apiUrl){
        // Only "/oauth2/" must be a prefix; the other markers match anywhere, so
        // "/kapi/v2/auth/token" counts as an auth API.
        if(apiUrl.startsWith("/oauth2/")
                || apiUrl.contains("/auth/")
                || apiUrl.contains("/api/login.do")
                || apiUrl.contains("/api/getAppToken.do")
                || apiUrl.contains("/api/logout.do")){
            return true;
        }
        return false;

    }

    private Account getDefaultAccount() {
        // Returns the first account flagged default, or null when the list is null, empty or has
        // none flagged.
        List accountList = AccountUtils.getAllAccountsOfCurrentEnv();
        if (accountList != null && !accountList.isEmpty())
        {
            Iterator it = accountList.iterator();
            while (it.hasNext()){
                Account account = (Account)it.next();
                if (account.isDefault()) {
                    return account;
                }
            }
        }
        return null;
    }
}
