/*
 * Builds, on each call, a scroll pane around a padded panel holding the content at the top.
 * Because Swing reparents on add, each call takes the content out of the panel built by the
 * previous call.
 */
package ch.dunes.gui;

import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class SingleFramePanelContainerBuilder {

	private FramePanel content;

	public void setContent(FramePanel panel) {
		this.content = panel;
	}
	
	public JComponent getComponent() {
		JPanel viewport = new JPanel(new BorderLayout());
		viewport.setBorder(new EmptyBorder(0, 10, 0, 10));
		viewport.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		viewport.setOpaque(true);
		
		if(content != null) {
			// NORTH keeps the content at its preferred height at the top instead of stretching it
			// to fill the view.
			viewport.add(content, BorderLayout.NORTH);
		}
		
		JScrollPane scroll = new JScrollPane(viewport);
		return scroll;
	}
	
	
	
}
