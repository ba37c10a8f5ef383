package app.common.text.helpers;

/** String joining for Java callers (DataBinderMapperImpl's messages). */
public final class StringHelper {
    private StringHelper() {
    }

    public static String concat(String text, Object value) {
        return text + value;
    }
}
