/*
 * Split pane delegate that adds nothing; all behaviour comes from BasicSplitPaneUI.
 */
package ch.dunes.gui.plaf.nimbus;

import javax.swing.plaf.basic.BasicSplitPaneUI;

public class VCOSplitPaneUI extends BasicSplitPaneUI {

}
