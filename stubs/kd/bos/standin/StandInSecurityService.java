/*
 * Stand-in host: the platform's ApiSecurityService, found with java.util.ServiceLoader. No app of
 * this host has response encryption configured, so every answer is returned unchanged.
 */
package kd.bos.standin;

import kd.bos.openapi.kcf.spi.ApiSecurityService;
import kd.bos.openapi.security.model.ResponseSecurityDto;

public class StandInSecurityService implements ApiSecurityService {

    @Override
    public Object resultHandle(ResponseSecurityDto<Object> responseSecurityDto) {
        return responseSecurityDto.getData();
    }
}
