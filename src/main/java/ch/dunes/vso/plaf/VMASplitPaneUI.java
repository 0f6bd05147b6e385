/*
 * Split-pane UI that creates VMASplitPaneDivider dividers and gives each one a DunesBorder.
 * createUI returns a new instance for each component. installUI sets the border only after
 * super.installUI, because the divider is created during the base installation.
 */
package ch.dunes.vso.plaf;

import ch.dunes.gui.DunesBorder;
import ch.dunes.gui.UIUtils;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class VMASplitPaneUI extends BasicSplitPaneUI
{
	
	public void installUI (JComponent c)
	{
		super.installUI(c);
		divider.setBorder(new DunesBorder( UIUtils.dunesGrayBorder , 2, 1));
	}
	
	public static ComponentUI createUI(final JComponent x)
	{
		return new VMASplitPaneUI();
	}
	
	public BasicSplitPaneDivider createDefaultDivider ()
	{
		return (new VMASplitPaneDivider (this));
		
	}

}
