package ch.dunes.gui;

import ch.dunes.gui.plaf.KnobsScrollBarUI;

import javax.swing.JScrollBar;

/**
 * This scrollbar displays little knobs beside the item.
 */
public class KnobsScollBar extends JScrollBar {


	/**
	 * Describes a knob.
	 */
	public static class Knob {
		/**
		 * Colour codes stored in Knob.color.
		 */
		public static final int BLUE =1;
		public static final int GREEN =2;
		/**
		 * The color of the knob.
		 */
		public int color;
		/**
		 * The position (postion / maximum)
		 */
		public double position;

		/**
		 * Creates a new knob.
		 * @param position the position
		 * @param color the color.
		 */
		public Knob(double position, int color) {
			this.position=position;
			this.color=color;
		}
		
	}
	


	/**
	 * Never null by default; the array passed to setKnobs is kept and returned as is.
	 */
	protected Knob[] m_knobs=new Knob[0];
	
	/**
	 * @see javax.swing.JComponent#updateUI()
	 */
	public void updateUI() {
		// Always installs KnobsScrollBarUI, which replaces the look and feel's own scrollbar UI.
		setUI(new KnobsScrollBarUI());
	}
	
	/**
	 * Sets the knobs.
	 * @param knobs the new knobs.
	 */
	public void setKnobs(Knob[] knobs) {
		this.m_knobs = knobs;
	}
		
		
	

    /**
     * Returns the Knobs.
     * @return Knob[] 
     * @see Knob
     */
    public Knob[] getKnobs() {
        return m_knobs;
    }

}
