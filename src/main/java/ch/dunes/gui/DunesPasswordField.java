/*
 * Shows a bordered panel with a text label and two small icon buttons, change and clean, whose
 * clicks this panel handles itself and passes to a delegate. actionPerformed tells the buttons
 * apart by their action commands and calls the matching delegate method with this panel as the
 * source. setEnabled toggles both buttons and restyles the label and background to show the state.
 */
package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class DunesPasswordField extends JPanel implements ActionListener {
	
	/**
	 * Must be non-null before a button is clicked, since actionPerformed calls it without a check.
	 */
	private DunesPasswordFieldDelegate delegate = null;
	private JLabel label = null;

	private JButton cleanButton = null;
	private JButton changeButton = null;

	public DunesPasswordField(DunesPasswordFieldDelegate delegate, String title) {
		super(new BorderLayout());
		this.delegate = delegate;
		createUI();
		setText(title);
	}
	
	private void createUI() {
		setOpaque(false);
		
		label = new JLabel("");
		label.setFont(UIUtils.getNormalTextFont());
		label.setForeground(UIUtils.dunesControlBorder);
		// Zero preferred width lets BorderLayout's centre area set the width while the height
		// stays at 18 to match the buttons.
		label.setPreferredSize(new Dimension(0, 18));
        add(label, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
		
		changeButton = new JButton(UIUtils.getIconImage(this,"/ch/dunes/gui/resources/images/Change_12.gif"));
		changeButton.setFocusPainted(false);
		changeButton.addActionListener(this);
		changeButton.setPreferredSize(new Dimension(18, 18));
		changeButton.setMaximumSize(new Dimension(18, 18));
		changeButton.setActionCommand("cmd.change");
		changeButton.setBorder(UIUtils.getBevelButtonBorder());
		// The buttons never take keyboard focus, so they act on mouse clicks only.
		changeButton.setFocusable(false);
		buttonPanel.add(changeButton);

		cleanButton = new JButton(UIUtils.getIconImage(this,"/ch/dunes/gui/resources/images/Clean_12.gif"));
		cleanButton.setFocusPainted(false);
		cleanButton.addActionListener(this);
		cleanButton.setPreferredSize(new Dimension(18, 18));
		cleanButton.setMaximumSize(new Dimension(18, 18));
		cleanButton.setActionCommand("cmd.clear");
		cleanButton.setBorder(UIUtils.getBevelButtonBorder());
		cleanButton.setFocusable(false);
		buttonPanel.add(cleanButton);
		
		add(buttonPanel, BorderLayout.EAST);
        setBorder(new LineBorder(UIUtils.dunesControlBorder));
	}
	
	public void setText(String value) {
		// The leading space pads the text away from the border; a null value shows as " null".
		label.setText(" " + value);
	}	
	
	public void setEnabled(boolean flag) {
		cleanButton.setEnabled(flag);
		changeButton.setEnabled(flag);
		// Enabled means transparent with right-aligned text; disabled paints an opaque gray
		// background with gray left-aligned text.
		if(flag) {
			label.setForeground(UIUtils.dunesControlBorder);
			label.setHorizontalAlignment(SwingConstants.RIGHT);			
			setOpaque(false);
		} else {
			label.setForeground(UIUtils.dunesGrayText);
			label.setHorizontalAlignment(SwingConstants.LEFT);			
			setOpaque(true);
			setBackground(UIUtils.dunesGray50);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		// The delegate's boolean return value is not used here.
		if(action.equals("cmd.clear")) {
			delegate.askToCleanPassword(this);
		} else if (action.equals("cmd.change")) {
			delegate.askToChangePassword(this);
		}
	}

}
