package unnamed;

/** Sorts a venue query by one field of the served venue. */
public class SortParam {

    private final String field;
    private final SortOrder order;

    public SortParam(String field, SortOrder order) {
        this.field = field;
        this.order = order;
    }

    public String getField() {
        return field;
    }

    public SortOrder getOrder() {
        return order;
    }
}
