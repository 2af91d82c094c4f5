/*
 * Stand-in host: its configuration, standin-host.json on the class path. It holds what the
 * platform keeps in its database: the published APIs (each an OpenApiData by field, with its
 * multi-value parameters and field-name mapping), the apps that may get a token, the accounts of
 * the environment, the private fields per business object and the open API's system parameters.
 * A system parameter can be overridden by a System property of the same name.
 */
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dc.api.model.Account;
import kd.bos.openapi.common.model.OpenApiData;

public class StandInConfig {

    private static final JSONObject CONFIG = load();

    private StandInConfig() {
    }

    private static JSONObject load() {
        try (InputStream in = StandInConfig.class.getResourceAsStream("/standin-host.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The API published at url, matched to its url or {name} template; null when there is none.
     */
    public static OpenApiData findApi(String url) {
        for (Object item : CONFIG.getJSONArray("apis")) {
            OpenApiData api = JSON.parseObject(item.toString(), OpenApiData.class, Feature.SupportNonPublicField);
            if (api.getUrl().equals(url) || !api.getApiUriModel().getMatchValues(url).isEmpty()) {
                return api;
            }
        }
        return null;
    }

    public static Set<String> multiValueParams(String url) {
        JSONObject api = apiJson("url", url);
        JSONArray params = api == null ? null : api.getJSONArray("multiValueParams");
        return params == null ? new HashSet<>() : new HashSet<>(params.toJavaList(String.class));
    }

    /**
     * The business object field a request parameter of the API maps to; the parameter's own name
     * when the API maps it to none.
     */
    public static String fieldName(Long apiId, String key) {
        JSONObject api = apiJson("apiId", apiId);
        JSONObject fieldNames = api == null ? null : api.getJSONObject("fieldNames");
        return fieldNames == null || !fieldNames.containsKey(key) ? key : fieldNames.getString(key);
    }

    private static JSONObject apiJson(String key, Object value) {
        for (Object item : CONFIG.getJSONArray("apis")) {
            if (Objects.equals(String.valueOf(value), ((JSONObject) item).getString(key))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    public static String sysParameter(String key, String defaultValue) {
        String value = CONFIG.getJSONObject("sysParameters").getString(key);
        return System.getProperty(key, value == null ? defaultValue : value);
    }

    public static List<Account> accounts() {
        List<Account> accounts = new ArrayList<>();
        for (Object item : CONFIG.getJSONArray("accounts")) {
            JSONObject account = (JSONObject) item;
            accounts.add(new Account(account.getString("accountId"), account.getBooleanValue("default")));
        }
        return accounts;
    }

    /**
     * The account of the app with this client id and secret; null when no app has both.
     */
    public static String appAccount(String clientId, String clientSecret) {
        for (Object item : CONFIG.getJSONArray("apps")) {
            JSONObject app = (JSONObject) item;
            if (app.getString("clientId").equals(clientId) && app.getString("clientSecret").equals(clientSecret)) {
                return app.getString("accountId");
            }
        }
        return null;
    }

    public static Set<String> privateFields(String entityNumber) {
        JSONArray fields = CONFIG.getJSONObject("privateFields").getJSONArray(String.valueOf(entityNumber));
        return fields == null ? new HashSet<>() : new HashSet<>(fields.toJavaList(String.class));
    }
}
