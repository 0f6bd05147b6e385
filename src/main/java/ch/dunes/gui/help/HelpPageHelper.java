/*
 * Builds the editor that displays help pages: a pane with an HTMLEditorKit, made read-only and
 * painted white.
 */
package ch.dunes.gui.help;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Helper to create help related objects.
 */
public class HelpPageHelper {

    public static JEditorPane createHtmlEditor()
    {
        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditorKit(new HTMLEditorKit());
        editorPane.setEditable(false);
        editorPane.setBackground(Color.white);
        return editorPane;
    }
}
