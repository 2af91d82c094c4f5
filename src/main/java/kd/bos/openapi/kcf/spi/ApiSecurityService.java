/*
 * The platform's API security service: it encrypts an answer when the caller's app asks for
 * encrypted answers, and otherwise returns it as it is.
 */
package kd.bos.openapi.kcf.spi;

import kd.bos.openapi.security.model.ResponseSecurityDto;

public interface ApiSecurityService {

    /**
     * The data to send for the answer.
     */
    Object resultHandle(ResponseSecurityDto<Object> responseSecurityDto);
}
