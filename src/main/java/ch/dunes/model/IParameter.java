package ch.dunes.model;

/**
 * A named and typed value slot: workflow input, output or attribute, action parameter...
 */
public interface IParameter {

    String getName();

    void setName(String name);

    String getType();

    void setType(String type);

    String getDescription();

    void setDescription(String description);

    /**
     * A copy typed Object, as with Object.clone, so callers cast the result.
     */
    Object clone();
}
