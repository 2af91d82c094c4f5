/*
 * Stand-in for the platform's resource texts: there are no translations here, so a text is its
 * default, with its %1$s-style arguments filled in.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
