/*
 * Stand-in for the platform's request context: the context of the request the current thread
 * serves. The stand-in host sets one with a fresh trace id for each request; the platform's
 * sign-in, which would also fill the caller's account, app and auth type, is not rebuilt here, so
 * those stay null.
 */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final String traceId;
    private Lang lang = Lang.zh_CN;

    public RequestContext(String traceId) {
        this.traceId = traceId;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    /**
     * Binds the context to the current thread; null clears it.
     */
    public static void set(RequestContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    public String getTraceId() {
        return traceId;
    }

    public String getAuthType() {
        return null;
    }

    public String getApi3rdAppId() {
        return null;
    }

    public String getAccountId() {
        return null;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
