/*
 * Finds the platform's OpenApiDataService with java.util.ServiceLoader, once.
 */
package kd.bos.openapi.common.spi;

import java.util.ServiceLoader;

public class OpenApiDataServiceFactory {

    /**
     * volatile lets a thread see a service that another thread has stored.
     */
    private static volatile OpenApiDataService service;

    private OpenApiDataServiceFactory() {
    }

    public static OpenApiDataService getOpenApiDataService() {
        // Only the first provider that ServiceLoader finds is used. With none registered, each
        // call throws IllegalStateException and nothing is stored.
        if (service == null) {
            service = ServiceLoader.load(OpenApiDataService.class).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No " + OpenApiDataService.class.getName() + " is registered"));
        }
        return service;
    }
}
