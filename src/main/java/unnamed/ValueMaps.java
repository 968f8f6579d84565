package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ValueMaps {

    /** A map of the pairs, in their order. */
    public static Map<Object, Object> mapOf(NamedValue... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (NamedValue pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
