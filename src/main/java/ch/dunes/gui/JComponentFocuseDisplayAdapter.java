/*
 * Attaches itself as a focus listener to one component. register and unregister are guarded by a
 * flag so repeated calls add or remove the listener once, and both focus callbacks have empty
 * bodies.
 */
package ch.dunes.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

/**
 * Focus listener that can be registered on a component to react to its focus changes.
 */
public class JComponentFocuseDisplayAdapter implements FocusListener {

	public static void register(JComponent cmp) {
		new JComponentFocuseDisplayAdapter(cmp).register();
	}

	public static void register(JComponent focuse,JComponent border) {
		new JComponentFocuseDisplayAdapter(focuse,border).register();
	}
	
	private JComponent focuser;
	/**
	 * Keeps the same listener from being added twice, which would deliver each focus event twice.
	 */
	private boolean registered = false;
	

	public JComponentFocuseDisplayAdapter(JComponent focuser,JComponent borderer) {
		this.focuser=focuser;
	}
	
	public JComponentFocuseDisplayAdapter(JComponent component) {
		this.focuser=component;
	}
	
	
		
	public void register() {
		if (!registered) {
			focuser.addFocusListener(this);
			registered=true;
		}
	}
	
	public void unregister() {
		if (registered) {
			focuser.removeFocusListener(this);
			registered=false;
		}
	}
	
	public void focusGained(FocusEvent e) {
		
	}
	public void focusLost(FocusEvent e) {
		
	}
	
}
