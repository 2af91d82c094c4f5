/*
 * The platform's authentication service, as far as this module asks of it.
 */
package kd.bos.openapi.kcf.spi;

public interface OpenApiAuthService {

    /**
     * The account an access token was issued for, or null for an unknown token.
     */
    String getAccountIdByToken(String accessToken);
}
