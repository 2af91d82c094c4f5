/*
 * Stand-in for the platform's languages: the ones this host knows, read from an Accept-Language
 * value, and the language of the current request.
 */
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN,
    zh_TW,
    en_US;

    /**
     * The first language of an Accept-Language value ("en-US,en;q=0.9" gives en_US); zh_CN when it
     * names none of these.
     */
    public static Lang from(String value) {
        String tag = value.split("[,;]")[0].trim().replace('-', '_');
        for (Lang lang : values()) {
            if (lang.name().equalsIgnoreCase(tag)) {
                return lang;
            }
        }
        return zh_CN;
    }

    /**
     * The language of the current request, zh_CN without one.
     */
    public static Lang get() {
        RequestContext context = RequestContext.get();
        return context == null ? zh_CN : context.getLang();
    }
}
