/*
 * Passes its arguments straight to LinkedHashMap; with accessOrder true, get moves an entry to the
 * end, so removing the first key drops the least recently used.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

/** Decoded artworks by URL, in access order: the least recently used comes first. */
public final class LruMap extends LinkedHashMap<String, Bitmap> {

    public LruMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }
}
