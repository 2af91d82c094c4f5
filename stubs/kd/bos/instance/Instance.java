/*
 * Stand-in for the platform's instance registry: this JVM is one instance, named by its process id.
 */
package kd.bos.instance;

public class Instance {

    private Instance() {
    }

    public static String getInstanceId() {
        return "standin-" + ProcessHandle.current().pid();
    }
}
