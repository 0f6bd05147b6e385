package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.slf4j.LoggerFactory;

/**
 * GUI for managing a bandwidth value.
 * One text field + one combo box.
 * 
 */
public class BandwidthField extends JPanel {

	private JComboBox m_unitBox = null;

	private JTextField m_textField = null;

	public BandwidthField() {
		super(new BorderLayout());
		createUI();
	}

	private void createUI() {
		m_textField = new JTextField();
		m_textField.setFont(UIUtils.getFieldTextFont());
		m_textField.setBorder(new EmptyBorder(0, 2, 0, 2));
		m_textField.setMargin(new Insets(0, 4, 0, 4));

		this.add(m_textField, BorderLayout.CENTER);

		m_unitBox = new JComboBox(new String[] { " bps", " Kbps", " Mbps" });

		m_unitBox.setFont(UIUtils.getFieldTextFont());
		
		m_unitBox.setEditable(false);
		m_unitBox.setBackground(UIUtils.dunesHighlightColor);
		Border border = new SoloLineBorder(SwingConstants.WEST, UIUtils.dunesControlBorder, 1);
		m_unitBox.setBorder(border);

		this.add(m_unitBox, BorderLayout.EAST);

		this.setBorder(new LineBorder(UIUtils.dunesControlBorder, 1));
	}

	/**
	 * Set the new value associated with the 'TextField'.
	 * @param val the new value to set
	 */
	public void setValue(String val) {

		// test if val is null or empty
		if (val == null || val.length() == 0) {
			m_textField.setText("");
			m_unitBox.setSelectedIndex(0);
			return;
		}

		// determine the kind of size: B, K, M
		char end = val.charAt(val.length() - 1);

		int index = 0;
		switch (end) {
			case 'B' :
				index = 0;
				break;
			case 'K' :
				index = 1;
				break;
			case 'M' :
				index = 2;
				break;
			// An unknown unit is only logged; the unit falls back to bps and the last character is
			// still stripped.
			default :
				LoggerFactory.getLogger(this.getClass()).error("bad format");
				break;
		}
		m_unitBox.setSelectedIndex(index);

		String rest = "";
		if (val.length() > 1)
			rest = val.substring(0, val.length() - 1);

		m_textField.setText(rest);

	}

	/**
	 * Get the numerical value (with the unit).
	 */
	public String getValue() {
		String val = m_textField.getText();
		// A field that is empty or not a whole int yields null, not zero.
		int value = 0;
		try {
			value = Integer.parseInt(val);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		String unit = "";

		switch (m_unitBox.getSelectedIndex()) {
			case 0 : // B
				unit = "B";
				break;
			case 1 : // K
				unit = "K";
				break;
			case 2 : // M
				unit = "M";
				break;
		}

		// Builds the same number-plus-unit form that setValue reads, for example 10 with Mbps
		// gives "10M".
		String ret = value + unit;
		return ret;
	}

	/**
	 * SetEnabled for all components.
	 */
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		UIUtils.setComponentState(m_textField, flag);
		UIUtils.setComponentState(m_unitBox, flag);
	}

	/**
	 * Test if this field can receive the focus
	 */
	public boolean isFocusable() {
		return super.isFocusable();
	}
}
