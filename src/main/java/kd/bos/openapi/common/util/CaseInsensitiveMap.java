/*
 * A map whose String keys match whatever their letter case; a key keeps the case it was first put
 * with.
 */
package kd.bos.openapi.common.util;

import java.util.TreeMap;

public class CaseInsensitiveMap<V> extends TreeMap<String, V> {

    private static final long serialVersionUID = 1L;

    /**
     * The size is only a hint to hash-based maps; this map is kept in key order and needs none.
     */
    public CaseInsensitiveMap(int initialCapacity) {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
