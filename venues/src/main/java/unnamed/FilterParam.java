package unnamed;

/** Filters a venue query: the served venue's field compared with a value. */
public class FilterParam {

    /** Comparisons: the field equals the value, or (as text) contains it. */
    public static final int EQUALS = 1;
    public static final int CONTAINS = 2;

    private final String field;
    private final int comparison;
    private final Object value;

    public FilterParam(String field, int comparison, Object value) {
        this.field = field;
        this.comparison = comparison;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public int getComparison() {
        return comparison;
    }

    public Object getValue() {
        return value;
    }
}
