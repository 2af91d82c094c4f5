/*
 * Stand-in for the platform's log: hands each entry on to java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message, Throwable t) {
        logger.log(Level.INFO, message, t);
    }

    public void error(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }

    /**
     * The message with its "{}" replaced by arg.
     */
    public void error(String format, Object arg) {
        logger.severe(format.replace("{}", String.valueOf(arg)));
    }
}
