package unnamed;

import android.graphics.Color;

/** Colours of the app config, as "#RRGGBB" or "#AARRGGBB" text. */
public class ColorHelper {

    /** The colour, or black for a missing or unreadable value. */
    public static int parseColor(String colour) {
        try {
            return Color.parseColor(colour);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }
}
