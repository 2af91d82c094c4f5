/*
 * Stand-in for the platform's type container: creates an instance of a class, given or by name,
 * with its no-argument constructor.
 */
package kd.bos.dataentity;

public class TypesContainer {

    private TypesContainer() {
    }

    public static <T> T createInstance(Class<T> clazz) throws ReflectiveOperationException {
        return clazz.getDeclaredConstructor().newInstance();
    }

    public static Object createInstance(String className) throws ReflectiveOperationException {
        return createInstance(Class.forName(className, true, Thread.currentThread().getContextClassLoader()));
    }
}
