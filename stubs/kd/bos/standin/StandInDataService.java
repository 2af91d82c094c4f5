/*
 * Stand-in host: the platform's OpenApiDataService, found with java.util.ServiceLoader. It answers
 * from the host's configuration and writes the operation log as one JSON line an entry to the
 * java.util.logging logger of this class.
 */
package kd.bos.standin;

import java.util.Set;
import java.util.logging.Logger;

import com.alibaba.fastjson.JSON;

import kd.bos.openapi.common.model.OpenApiLogModel;
import kd.bos.openapi.common.spi.OpenApiDataService;

public class StandInDataService implements OpenApiDataService {

    private static final Logger OPERATION_LOG = Logger.getLogger(StandInDataService.class.getName());

    @Override
    public String getSysParameter(String key, String defaultValue) {
        return StandInConfig.sysParameter(key, defaultValue);
    }

    @Override
    public String getSysExtPara(String key, String defaultValue) {
        return StandInConfig.sysParameter(key, defaultValue);
    }

    @Override
    public Set<String> getReqMulValParams(String url) {
        return StandInConfig.multiValueParams(url);
    }

    @Override
    public String findObjectFieldName(Long apiId, String key) {
        return StandInConfig.fieldName(apiId, key);
    }

    @Override
    public void writeApiOperationLog(String url, OpenApiLogModel logModel) {
        OPERATION_LOG.info(JSON.toJSONString(logModel));
    }
}
