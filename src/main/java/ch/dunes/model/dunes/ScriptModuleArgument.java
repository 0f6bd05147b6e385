package ch.dunes.model.dunes;

/**
 * A parameter of an action given as an argument of a call (its value is held by the view that
 * edits the call).
 */
public class ScriptModuleArgument extends ScriptModuleParameter {

    private static final long serialVersionUID = 1L;

    /** The value standing for an argument explicitly set to null. */
    public static final Object NULL = new Object() {
        @Override
        public String toString() {
            return "null";
        }
    };

    public ScriptModuleArgument(String name, String type) {
        super(name, type);
    }
}
