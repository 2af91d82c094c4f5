/*
 * Stand-in host: the platform's OpenApiAuthService, found with java.util.ServiceLoader. It knows
 * the access tokens the stand-in token endpoint issued, in memory, each bound to its app's account.
 */
package kd.bos.standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.openapi.kcf.spi.OpenApiAuthService;

public class StandInAuthService implements OpenApiAuthService {

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    /**
     * A new random access token for the account.
     */
    static String issue(String accountId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, accountId);
        return token;
    }

    @Override
    public String getAccountIdByToken(String accessToken) {
        return TOKENS.get(accessToken);
    }
}
