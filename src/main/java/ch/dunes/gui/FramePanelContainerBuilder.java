/*
 * Builds a scrollable column for two FramePanels: a borderless JScrollPane whose view is a
 * GridBagLayout panel with 10-pixel side margins and the panel background colour. setTopComponent
 * places a panel in row 0 and setBottomComponent in row 1. Both stretch to the full width, and
 * getComponent returns the scroll pane to put into a window.
 */
package ch.dunes.gui;

import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * This class builds the container
 * containing all FramePanel componenes as viewport for a
 * JScrollPane. It separates the workflow into two steps:
 * Set a component at top, then set a component at bottom.
 */
public class FramePanelContainerBuilder {
	private static final long serialVersionUID = 1L;
	private JScrollPane scroll;
	private JPanel content;
	private GridBagLayout layout;
	
	public FramePanelContainerBuilder() {
		this.scroll = new JScrollPane();
		this.content = new JPanel();
		this.layout = new GridBagLayout();
		this.scroll.setBorder(null);
		this.scroll.setViewportView(content);		
		this.content.setBorder(new EmptyBorder(0,10,0,10));
		this.content.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		this.layout = new GridBagLayout();
		this.content.setLayout(layout);
	}
	
	/**
	 * Each call adds to the content panel; it does not replace an earlier top component.
	 */
	public void setTopComponent(FramePanel topComponent) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// The 10-pixel bottom inset spaces the rows apart.
		constraints.insets = new Insets(0, 0, 10, 0);
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		content.add(topComponent, constraints);
	}
	
	public void setBottomComponent(FramePanel bottomComponent) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(0, 0, 10, 0);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridy = 1;
		// Only this row has vertical weight, so extra height goes to it; with horizontal fill and
		// a north-west anchor the panel keeps its preferred height, so both panels stay at the top
		// of the view.
		constraints.weighty = 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
		content.add(bottomComponent, constraints);
	}
	
	public JComponent getComponent() {
		return scroll;
	}
}
