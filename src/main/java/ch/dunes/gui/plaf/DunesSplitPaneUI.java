/*
 * Split-pane delegate that swaps in the custom divider and gives it a gray DunesBorder.
 * BasicSplitPaneUI creates the divider during installUI through createDefaultDivider, so the
 * border can only be set after super.installUI.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.DunesBorder;
import ch.dunes.gui.UIUtils;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class DunesSplitPaneUI extends BasicSplitPaneUI {

	public void installUI(JComponent x) {
		super.installUI(x);
		// divider is set by super.installUI, so this line must come after that call.
		divider.setBorder(new DunesBorder(UIUtils.dunesGrayBorder,2,1));
	}
	
	public static ComponentUI createUI(JComponent x) {
		return new DunesSplitPaneUI();
	}
	
	public BasicSplitPaneDivider createDefaultDivider() {
		return new DunesSplitPaneDivider(this);
	}
}
