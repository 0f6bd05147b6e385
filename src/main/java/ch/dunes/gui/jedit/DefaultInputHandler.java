package ch.dunes.gui.jedit;

/**
 * The usual editing keys of the text area (addDefaultKeyBindings) plus those added by name.
 */
public class DefaultInputHandler extends org.syntax.jedit.DefaultInputHandler {
}
