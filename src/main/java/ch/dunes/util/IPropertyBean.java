package ch.dunes.util;

/**
 * Object whose properties are read and written by name, for instance from scripting.
 */
public interface IPropertyBean {

    /**
     * @return the scripting type name of this bean
     */
    String getType();

    /**
     * An unknown name throws instead of reading as null.
     */
    Object getProperty(String name) throws NoSuchPropertyException;

    void setProperty(String name, Object value) throws NoSuchPropertyException;
}
