/*
 * The URL template of an API, such as /v2/demo/items/{id}: each {name} segment is a path variable
 * whose value is taken from the real URL.
 */
package kd.bos.openapi.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiUriModel {

    private static final Pattern VARIABLE = Pattern.compile("\\{([^/{}]+)}");

    private final List<String> names = new ArrayList<>();
    private final Pattern pattern;

    public ApiUriModel(String template) {
        StringBuilder regex = new StringBuilder();
        Matcher matcher = VARIABLE.matcher(template);
        int end = 0;
        while (matcher.find()) {
            regex.append(Pattern.quote(template.substring(end, matcher.start()))).append("([^/]+)");
            names.add(matcher.group(1));
            end = matcher.end();
        }
        regex.append(Pattern.quote(template.substring(end)));
        pattern = Pattern.compile(regex.toString());
    }

    public boolean isPathVariable() {
        return !names.isEmpty();
    }

    /**
     * The value of each {name} segment in url, by name; empty when url does not fit the template.
     */
    public Map<String, String> getMatchValues(String url) {
        Matcher matcher = pattern.matcher(url == null ? "" : url);
        if (!matcher.matches()) {
            return Collections.emptyMap();
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < names.size(); i++) {
            values.put(names.get(i), matcher.group(i + 1));
        }
        return values;
    }
}
