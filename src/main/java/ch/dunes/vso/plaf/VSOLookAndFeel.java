/*
 * Extends the Dunes look and feel with a VSO wizard cell selection color and maps ProgressBarUI to
 * VSOProgressBarUI. These entries are added after the base defaults, so they replace any earlier
 * values for the same keys.
 */
package ch.dunes.vso.plaf;

import ch.dunes.gui.plaf.DunesLookAndFeel;

import javax.swing.UIDefaults;

public class VSOLookAndFeel extends DunesLookAndFeel
{
	protected void initClassDefaults(UIDefaults table)
	{
		super.initClassDefaults(table);
		table.put("wizard-cell-selection-color",VSOUIUtils.vsoColor);
		table.put("ProgressBarUI","ch.dunes.vso.plaf.VSOProgressBarUI");
	}
}
