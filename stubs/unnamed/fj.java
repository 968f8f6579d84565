package unnamed;

import java.util.Map;

/** Stand-in for Flutter's MethodCall: {@code d} the method name, {@code e} the arguments. */
public final class fj {

    public final String d;
    public final Object e;

    public fj(String method, Object arguments) {
        this.d = method;
        this.e = arguments;
    }

    /** One argument of a map, or null without arguments. */
    public Object y(String key) {
        // Maps only, while Flutter's also reads JSONObject arguments.
        return e == null ? null : ((Map<?, ?>) e).get(key);
    }
}
