package ch.dunes.model.pkg;

import java.io.Serializable;

/**
 * One level of the category path of a packaged element; a path is an array of these, root first.
 */
public class CategoryElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String description;

    public CategoryElement(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Only the name stands for the level, so a path prints as its names. A null name gives
        // null.
        return name;
    }
}
