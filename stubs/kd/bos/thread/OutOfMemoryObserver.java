/*
 * Stand-in for the platform's out-of-memory watch, which reacts when a request ran out of memory;
 * here it only logs that.
 */
package kd.bos.thread;

import java.util.logging.Logger;

public class OutOfMemoryObserver {

    private OutOfMemoryObserver() {
    }

    public static void onThrowable(Throwable e) {
        if (e instanceof OutOfMemoryError) {
            Logger.getLogger(OutOfMemoryObserver.class.getName()).severe("Out of memory: " + e.getMessage());
        }
    }
}
