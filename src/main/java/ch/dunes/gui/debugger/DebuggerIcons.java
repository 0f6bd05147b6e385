/*
 * Holds classpath resource paths for the debugger's breakpoint and stepping icons, each built by
 * appending a file name to one shared folder prefix; the private constructor means the class is
 * never instantiated.
 */
package ch.dunes.gui.debugger;

public class DebuggerIcons {

    private static final String path = "/ch/dunes/gui/debugger/";

    public static final String ENABLED_BREAK_POINT = path
            + "primitive_12.gif";

    public static final String DISABLED_BREAK_POINT = path
            + "primitive-disabled_12.gif";

    public static final String RESUME_BUTTON = path + "Debug-Resume-16x16.png";

    public static final String STEP_IN_BUTTON = path
            + "Debug-StepIn-16x16.png";

    public static final String STEP_OVER_BUTTON = path
            + "Debug-StepOver-16x16.png";

    public static final String STEP_RETURN_BUTTON = path
            + "Debug-StepOut-16x16.png";

    /**
     * Constructor for DebuggerIcons.
     */
    private DebuggerIcons() {
    }

}
