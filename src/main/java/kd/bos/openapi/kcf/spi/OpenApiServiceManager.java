/*
 * Finds the platform's authentication and API security services with java.util.ServiceLoader,
 * once each.
 */
package kd.bos.openapi.kcf.spi;

import java.util.ServiceLoader;

/**
 * Holds each platform service after its first lookup, so ServiceLoader runs only while the cached
 * field is still null.
 */
public class OpenApiServiceManager {

    /**
     * The fields are volatile, so a service one thread assigns is visible to every later caller
     * without locking.
     */
    private static volatile OpenApiAuthService openApiAuthService;
    private static volatile ApiSecurityService apiSecurityService;

    private OpenApiServiceManager() {
    }

    public static OpenApiAuthService getOpenApiAuthService() {
        // A failed lookup throws before the assignment, so the field stays null and the next call
        // tries the lookup again.
        if (openApiAuthService == null) {
            openApiAuthService = load(OpenApiAuthService.class);
        }
        return openApiAuthService;
    }

    public static ApiSecurityService getApiSecurityService() {
        if (apiSecurityService == null) {
            apiSecurityService = load(ApiSecurityService.class);
        }
        return apiSecurityService;
    }

    /**
     * Takes the first provider that ServiceLoader.load finds through the thread's context class
     * loader. When none is registered, it throws IllegalStateException naming the interface.
     */
    private static <T> T load(Class<T> type) {
        return ServiceLoader.load(type).findFirst()
                .orElseThrow(() -> new IllegalStateException("No " + type.getName() + " is registered"));
    }
}
