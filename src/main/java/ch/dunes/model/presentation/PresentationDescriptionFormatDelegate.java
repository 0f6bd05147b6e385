package ch.dunes.model.presentation;

/**
 * Gives the text a placeholder of a description stands for.
 */
public interface PresentationDescriptionFormatDelegate {

    /**
     * @param value what is between "${" and "}"
     */
    String convertTextArgument(String value);
}
