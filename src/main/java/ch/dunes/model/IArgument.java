package ch.dunes.model;

/**
 * A value handed to a script, visible either in the script only or in the whole token.
 */
public interface IArgument {

    enum Scope {
        /** visible in the running element only */
        LOCAL,
        /** visible in the whole workflow token */
        TOKEN
    }

    /**
     * LOCAL keeps the value from the rest of the workflow token; TOKEN shares it.
     */
    Scope getScope();

    void setScope(Scope scope);
}
