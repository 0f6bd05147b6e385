package ch.dunes.vso.plaf;

import ch.dunes.gui.plaf.VMOLookAndFeel;

import javax.swing.UIDefaults;

/**
 * The administration tools' look and feel: the orchestrator's one with their split panes.
 */
public class VMALookAndFeel extends VMOLookAndFeel {
	private static final long serialVersionUID = 1L;

	@Override
	protected void initClassDefaults(UIDefaults table) {
		super.initClassDefaults(table);
		// Only the split pane delegate is replaced; every other default stays the parent's.
		table.put("SplitPaneUI", VMASplitPaneUI.class.getName());
	}
}
