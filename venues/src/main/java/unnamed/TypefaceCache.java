package unnamed;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Fonts from the app's assets, loaded once each. */
public class TypefaceCache {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /** The font "fonts/NAME" of the assets; the default font when the name is empty or the file is missing. */
    public static synchronized Typeface get(AssetManager assets, String name) {
        if (name == null || name.isEmpty()) {
            return Typeface.DEFAULT;
        }
        Typeface t = CACHE.get(name);
        if (t == null) {
            try {
                t = Typeface.createFromAsset(assets, "fonts/" + name);
            } catch (RuntimeException e) {
                t = Typeface.DEFAULT;
            }
            CACHE.put(name, t);
        }
        return t;
    }
}
