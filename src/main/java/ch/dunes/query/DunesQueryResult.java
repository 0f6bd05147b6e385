package ch.dunes.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects a query returned and the number of objects it matched (-1 when unknown). The result
 * is partial when the query matched more objects than it returned, or an unknown number.
 */
public class DunesQueryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List elements;
    private final int totalCount;

    public DunesQueryResult(List elements, int totalCount) {
        // A null list becomes empty, so isPartialResult can take its size.
        this.elements = elements == null ? new ArrayList() : elements;
        this.totalCount = totalCount;
    }

    public List getElements() {
        return elements;
    }

    public void setElements(List elements) {
        this.elements = elements;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isPartialResult() {
        // For example, 10 returned of 25 matched is partial, and a total of -1 is always partial.
        // A total of 0 with no elements is complete.
        return totalCount < 0 || elements.size() < totalCount;
    }
}
