/*
 * What the request and result layer asks of the platform's API data: system parameters, the
 * multi-value parameters and field names of an API, and the operation log. The platform supplies
 * the implementation, found by OpenApiDataServiceFactory.
 */
package kd.bos.openapi.common.spi;

import java.util.Set;

import kd.bos.openapi.common.model.OpenApiLogModel;

public interface OpenApiDataService {

    /**
     * A system parameter of the open API, or defaultValue when it is not set.
     */
    String getSysParameter(String key, String defaultValue);

    /**
     * An extended system parameter of the open API, or defaultValue when it is not set.
     */
    String getSysExtPara(String key, String defaultValue);

    /**
     * The request parameters of the API at url that always hold a list.
     */
    Set<String> getReqMulValParams(String url);

    /**
     * The business object field that a request parameter of the API maps to.
     */
    String findObjectFieldName(Long apiId, String key);

    void writeApiOperationLog(String url, OpenApiLogModel logModel);
}
