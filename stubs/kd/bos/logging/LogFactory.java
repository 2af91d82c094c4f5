/*
 * Stand-in for the platform's log factory: a Log per class, on java.util.logging.
 */
package kd.bos.logging;

public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getName());
    }
}
