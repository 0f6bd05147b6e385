package ch.dunes.gui.widget;

import ch.dunes.gui.editor.EditorFactory;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Nullable in-place component for a set of RadioButtons added via "addRadioButton()". When a value is set, the first
 * added button is selected.
 */
public class NullableRadioComponent extends InPlaceElementComponent {

	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = 1L;

	private JPanel buttonsPanel;

	private ButtonGroup buttonsGroup = new ButtonGroup();

	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The action command is the button id, so selected always holds a key of buttons.
			selected = e.getActionCommand();
			fireActionPerformed();
		}
	};

	private Map<String, JRadioButton> buttons = new LinkedHashMap<String, JRadioButton>();

	private String selected;

	/**
	 * @see ch.dunes.gui.widget.InPlaceElementComponent#createElementComponent()
	 */
	protected JComponent createElementComponent() {
		// Note that the superclass will deliver the panel into a CardLayout
		// after calling this method
		buttonsPanel = new JPanel();
		BoxLayout layout = new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS);
		buttonsPanel.setLayout(layout);
		buttonsPanel.setOpaque(false);
		buttonsPanel.setBorder(new EmptyBorder(2, 8, 2, 8));
		return buttonsPanel;
	}

	/**
	 * @see ch.dunes.gui.widget.InPlaceElementComponent#doClear()
	 */
	protected void doClear() {
		this.selected = null;
	}

	/**
	 * @see ch.dunes.gui.widget.InPlaceElementComponent#initializeValue()
	 */
	protected void initializeValue() {
		if (buttons.isEmpty())
			return;
		// The first added button is the default, because LinkedHashMap keeps insertion order.
		this.selected = buttons.keySet().iterator().next();
	}

	/**
	 * @see ch.dunes.gui.widget.InPlaceElementComponent#setupElementComponent()
	 */
	protected void setupElementComponent() {
		// If selected is not a known id, for example after setSelectedButton with an unknown id or
		// after that button was removed, this throws, and it is reached from refresh.
		JRadioButton selectedBtn = buttons.get(selected);
		if (selectedBtn == null)
			throw new IllegalStateException();
		selectedBtn.setSelected(true);
	}

	/**
	 * @see ch.dunes.gui.widget.InPlaceElementComponent#shouldShowElementComponent()
	 */
	protected boolean shouldShowElementComponent() {
		return selected != null;
	}

	/**
	 * Adds a radio button, or updates the text of an existing one with the same id.
	 * 
	 * @param id
	 * @param elementText
	 */
	public void addRadioButton(String id, String elementText) {
		if (buttons.containsKey(id)) {
			// A duplicate id only updates the label; its position and listener stay as they were.
			buttons.get(id).setText(elementText);
		} else {
			JRadioButton radioBtn = new JRadioButton();
			radioBtn.setText(elementText);
			radioBtn.setActionCommand(id);
			radioBtn.addActionListener(buttonListener);
			radioBtn.setFont(VCOFonts.FIELD);
			radioBtn.setForeground(VCOColors.FIELDTEXT_EDITABLE);
			EditorFactory.EditorSize.SMALL.apply(radioBtn);
			buttonsGroup.add(radioBtn);
			buttonsPanel.add(radioBtn);
			buttons.put(id, radioBtn);
		}
	}

	/**
	 * Removes the radio button with the given id.
	 * 
	 * @param id
	 */
	public void removeRadioButton(String id) {
		if (buttons.containsKey(id)) {
			// If the removed button was selected, the value is cleared.
			JRadioButton button = buttons.remove(id);
			buttonsPanel.remove(button);
			buttonsGroup.remove(button);
			if (id.equals(selected))
				selected = null;
		}
	}

	/**
	 * Gets the id of the selected button
	 * 
	 * @return id
	 */
	public String getSelectedButton() {
		return selected;
	}

	/**
	 * Selects the button with the given id
	 */
	public void setSelectedButton(String selectedId) {
		// This does not fire an action event; refresh throws if the id was never added.
		this.selected = selectedId;
		refresh();
	}
}
