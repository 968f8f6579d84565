package unnamed;

import java.util.HashMap;

/** Part of the FileProvider stand-in: the path strategy of one authority, each root's name to its folder. */
public final class p9 {

    public final String a;
    public final HashMap b = new HashMap();

    public p9(String authority) {
        this.a = authority;
    }
}
