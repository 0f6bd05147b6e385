package ch.dunes.gui.plaf;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The application's look and feel: Metal with the application's progress bars, radio buttons,
 * split panes and file chooser.
 */
public class DunesLookAndFeel extends MetalLookAndFeel {
	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return "Dunes";
	}

	@Override
	public String getID() {
		// The class name, so each subclass gets its own ID.
		return getClass().getName();
	}

	@Override
	public String getDescription() {
		return "The look and feel of the client";
	}

	@Override
	protected void initClassDefaults(UIDefaults table) {
		// Base entries first, then these replace the ones of the same key.
		super.initClassDefaults(table);
		// Values are class names; Swing loads the class and calls its static createUI.
		table.put("ProgressBarUI", DunesProgressBarUI.class.getName());
		table.put("RadioButtonUI", DunesRadioButtonUI.class.getName());
		table.put("SplitPaneUI", DunesSplitPaneUI.class.getName());
		table.put("FileChooserUI", DunesFileChooserUI.class.getName());
	}
}
