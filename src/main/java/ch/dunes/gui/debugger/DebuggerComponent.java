/*
 * Base panel for debugger views: a BorderLayout JPanel holding the DebuggerAdaptor that subclasses
 * call back into, plus a localizer for the shared Debugger bundle.
 */
package ch.dunes.gui.debugger;

import ch.dunes.util.Localizator;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class DebuggerComponent extends JPanel {

    protected static Localizator _local = new Localizator(DebuggerComponent.class.getClassLoader(),
                                                          "ch.dunes.gui.debugger.Debugger");

    private DebuggerAdaptor debuggerPane;

    public DebuggerComponent() {
        super(new BorderLayout());
    }

    public DebuggerAdaptor getDebuggerPane() {
        return debuggerPane;
    }

    public void setDebuggerPane(DebuggerAdaptor debuggerPane) {
        this.debuggerPane = debuggerPane;
    }

}
