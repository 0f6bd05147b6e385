package ch.dunes.gui.plaf;

import javax.swing.UIDefaults;

/**
 * The orchestrator's look and feel: the base one with its scroll bars, check boxes, radio
 * buttons and progress bars.
 */
public class VMOLookAndFeel extends DunesLookAndFeel {
	private static final long serialVersionUID = 1L;

	@Override
	protected void initClassDefaults(UIDefaults table) {
		// Base entries first, so these replace its radio button and progress bar UIs.
		super.initClassDefaults(table);
		table.put("ScrollBarUI", VMOScrollBarUI.class.getName());
		table.put("CheckBoxUI", VMOCheckBoxUI.class.getName());
		table.put("RadioButtonUI", VCORadioButtonUI.class.getName());
		table.put("ProgressBarUI", VCOProgressBarUI.class.getName());
	}
}
