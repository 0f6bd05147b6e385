/*
 * Tabbed pane delegate that adds nothing; all behaviour comes from BasicTabbedPaneUI.
 */
package ch.dunes.gui.plaf.nimbus;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class VCOTabbedPaneUI extends BasicTabbedPaneUI {

}
