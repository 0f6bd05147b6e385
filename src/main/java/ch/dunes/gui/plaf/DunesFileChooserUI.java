package ch.dunes.gui.plaf;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

/**
 * File chooser UI that gives access to its file name field.
 */
public class DunesFileChooserUI extends MetalFileChooserUI {

	public DunesFileChooserUI(JFileChooser chooser) {
		super(chooser);
	}

	public static ComponentUI createUI(JComponent c) {
		// Swing calls this static createUI for the "FileChooserUI" entry; anything but a
		// JFileChooser fails the cast.
		return new DunesFileChooserUI((JFileChooser) c);
	}

	/**
	 * @return the field where the file name is typed, null when the chooser shows none
	 */
	public JTextField getFilenameTextField() {
		return findTextField(getFileChooser());
	}

	/**
	 * Depth first over the chooser's children; the first JTextField met is returned, so another
	 * text field placed before the name field would be returned instead.
	 */
	private static JTextField findTextField(Container container) {
		for (Component child : container.getComponents()) {
			if (child instanceof JTextField) {
				return (JTextField) child;
			}
			if (child instanceof Container) {
				JTextField field = findTextField((Container) child);
				if (field != null) {
					return field;
				}
			}
		}
		return null;
	}
}
