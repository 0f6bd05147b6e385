package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Row of checkboxes, one per CPU, for editing a processor affinity list.
 */
public class AffinityPanel extends JPanel {
	
	private JCheckBox[] chexkBoxes = null;
	
	private int nbCpu = 1;
	
	public AffinityPanel() {
		super(new BorderLayout());

	}
	
	/**
	 * Change the number of displayed CPUs 
	 * 
	 * @param value the number of CPUs to display
	 */
	public synchronized void setCpuCount(int value) {
		// Counts below 1 are clamped to 1, so there is always at least one checkbox.
		if (value <1) value = 1;
		
		// Old labels and checkboxes are dropped; previous selections are lost.
		this.removeAll();

		this.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		
		chexkBoxes = new JCheckBox[value];
		for (int t=0; t<value; t++) {
			JLabel l = new JLabel(t + "-");
			l.setFont(UIUtils.getNormalTextFont());
			l.setForeground(UIUtils.dunesGrayText);
			chexkBoxes[t] = new JCheckBox();
			this.add(l);
			this.add(chexkBoxes[t]);
		}
		
		nbCpu = value;
	}
	
	/**
	 * Set all checkboxes to the given state 
	 * 
	 * @param flag new state.
	 */
	public void setSelectedAll(boolean flag) {
		for (int t=0; t<nbCpu; t++) {
			chexkBoxes[t].setSelected(flag);
		}
	}
	
	/**
	 * Set checkbox given by index to the given state
	 * 
	 * @param index the index of checkbox
	 * @param flag the new state for checkbox.
	 */
	public void setSelected(int index, boolean flag) {
		// Indexes at or above the CPU count are ignored; a negative index throws.
		if (index < nbCpu) {
			chexkBoxes[index].setSelected(flag);
		}
	}
	
	/**
	 * Enable/Disable all checkboxes
	 */
	public void setEnabled(boolean flag) {
		
		for (int t=0; t<nbCpu; t++) {
			chexkBoxes[t].setEnabled(flag);
		}
	}

	/**
	 * Set the new affinity
	 * 
	 * @param affinity comma separated list of CPU indexes to select
	 */
	public void setAffinity(String affinity) {
		
		// Every CPU not listed ends up cleared.
		setSelectedAll(false);
		
		if (affinity != null) {
			StringTokenizer st = new StringTokenizer(affinity, ",");
			while (st.hasMoreTokens()) {
				String v = st.nextToken();
				// Non-numeric entries, including ones with spaces like " 2", are skipped silently.
				try {
					int index = Integer.parseInt(v);
					setSelected(index, true);
				} catch (Exception ex) {
					// ignore malformed entries
				}
			}
		}
	}

	/**
	 * Returns the selected CPU indexes in ascending order, for example "0,2,3"; empty when none is
	 * selected.
	 */
	public String getAffinity() {
		
		boolean needComma = false;
		StringBuffer buffer = new StringBuffer("");
		
		for (int t=0; t<nbCpu; t++) {
			if (chexkBoxes[t].isSelected()) {
				if (needComma)
					buffer.append(",");
				buffer.append("" + t);
				needComma = true;
			}
		}
		
		return buffer.toString();

	}

			

}
