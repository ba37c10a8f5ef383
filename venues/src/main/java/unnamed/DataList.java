package unnamed;

import java.util.ArrayList;

/** A list of query parameters. */
public class DataList<T> extends ArrayList<T> {
}
