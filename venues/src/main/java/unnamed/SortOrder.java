package unnamed;

/** The direction of a SortParam. */
public enum SortOrder {
    ASCENDING,
    DESCENDING
}
