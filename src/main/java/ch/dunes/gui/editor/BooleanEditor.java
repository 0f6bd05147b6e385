/*
 * Swing panel editing a Boolean with a Yes and a No radio button in one ButtonGroup, so at most
 * one is selected; when not editable it hands out a read-only label with the Yes or No text
 * instead. setEditorValue updates both the buttons and that label, and each button's action is
 * re-fired as an ActionEvent to this panel's listeners. setupEditor reads a default from the type
 * qualifiers, using the factory last given to setFactory, and applies it once.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQDefaultValue;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

/**
 * Boolean editor which displays Yes/No radio buttons for the true or false
 * value.
 * 
 */

public class BooleanEditor extends JPanel implements FactoryEditor {

	private static final long serialVersionUID = 1L;

	Icon yesIcon = UIUtils.getIconImage(UIUtils.class,
			"/ch/dunes/gui/graphics/icons/yes_16x16.png");

	Icon noIcon = UIUtils.getIconImage(UIUtils.class,
			"/ch/dunes/gui/graphics/icons/no_16x16.png");

	private AbstractButton yesButton;

	private AbstractButton noButton;

	private static final String YES_VALUE = "Yes";

	private static final String NO_VALUE = "No";

	private JLabel rendererLabel;

	private Object defaultValue;

	private Map<String, ?> ognlMap;

	private IVSOFactoryClient factory;

	private boolean setDefaultValue = true;

	public BooleanEditor() {
		setOpaque(false);

		FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
		layout.setHgap(3);
		layout.setVgap(1);
		setLayout(layout);

		ButtonGroup bg = new ButtonGroup();

		// getCheckButton(true) creates Yes already selected, so a fresh editor reads as true until
		// a value is set.
		yesButton = getCheckButton(true);
		bg.add(yesButton);
		add(yesButton);

		noButton = getCheckButton(false);
		bg.add(noButton);
		add(noButton);

		setFont(UIUtils.getNormalTextFont());
		rendererLabel = new JLabel();
		rendererLabel.setFont(VCOFonts.FIELD);
		rendererLabel.setForeground(VCOColors.FIELDTEXT_DISABLED);
		rendererLabel.setBorder(new EmptyBorder(0, 2, 0, 2));
	}

	private AbstractButton getCheckButton(boolean checked) {
		JRadioButton button = new JRadioButton(checked ? YES_VALUE : NO_VALUE);
		button.setSelected(checked);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireActionPerformed();
			}
		});
		button.setBorder(null);
		button.setOpaque(false);
		button.setFont(VCOFonts.FIELD);

		button.setForeground(VCOColors.FIELDTEXT_EDITABLE);
		return button;
	}

	public void endEdition() {

	}

	public JComponent getComponent(boolean editableMode, boolean isSelected,
			boolean hasBorder) {

		if (editableMode) {
			if (isSelected) {
				setOpaque(true);
				setBackground(UIUtils.dunesBlueSelection);
			} else {
				setOpaque(false);
				setBackground(UIUtils.dunesControlBackground);
			}
			return this;
		} else {
			if (isSelected) {
				rendererLabel.setOpaque(true);
				rendererLabel.setBackground(UIUtils.dunesBlueSelection);
			} else {
				rendererLabel.setOpaque(false);
			}
			return rendererLabel;
		}
	}

	public void setEditorValue(Object val) {
		// A null value falls back to the qualifier default; if that is also null, or the value is
		// not a Boolean, No is selected, so for example the String "true" shows as No.
		if (val == null)
			val = defaultValue;
		
		// null value management
		if (!(val instanceof Boolean)) {
			noButton.setSelected(true);
			rendererLabel.setText(NO_VALUE);
			return;
		}
		
		if ((Boolean) val)
			yesButton.setSelected(true);
		else
			noButton.setSelected(true);

		rendererLabel.setText(((Boolean) val).booleanValue() ? YES_VALUE
				: NO_VALUE);
	}

	public Object getEditorValue() {
		// Only the Yes button is read, so any state where Yes is not selected maps to false.
		return new Boolean(yesButton.isSelected());
	}

	public int clickCount() {
		return 1;
	}

	public void setEditable(boolean f) {
		UIUtils.setComponentState(yesButton, f);
		UIUtils.setComponentState(noButton, f);

	}

	// ---- Stuffs du bouton

	protected EventListenerList listenerList = new EventListenerList();

	protected String actionCommand;

	/**
	 * Sets the action command string that gets sent as part of the event when
	 * the button's state is changed.
	 * 
	 * @param val
	 *            the String that identifies the generated event
	 */
	public void setActionCommand(String val) {
		actionCommand = val;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	public void fireActionPerformed() {
		// actionCommand is null unless setActionCommand was called first.
		ActionEvent ae = new ActionEvent(this, 10,
				actionCommand);

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(ae);
			}
		}

	}

	public void setupEditor(List<TypeQualifierValue> tqvs, Map<String, ?> ognlMap) {
		this.ognlMap = ognlMap;
		defaultValue = null;
		if (tqvs != null) {
			for (TypeQualifierValue tqv : tqvs) {
				try {
					// If several default qualifiers are present the last one wins; a conversion
					// failure is printed and leaves defaultValue as it was.
					if (tqv.getTypeQualifier() instanceof TQDefaultValue)
						defaultValue = tqv.getValue(factory,
								this.ognlMap, false, new ConvertorContext(
										ConvertorContext.Mode.Remote));
				} catch (ValueConvertionException e) {
					e.printStackTrace();
				}
			}
		}
		// setDefaultValue drops to false after the first applied default, so later setupEditor
		// calls still refresh defaultValue for null values but never overwrite the current
		// selection.
		if (defaultValue != null && setDefaultValue) {
			setDefaultValue = false;
			setEditorValue(defaultValue);
		}

	}

	public void initializeData() {

	}

	public void selectAll() {
		
	}

	public void setError(String error)
	{
	}
	
	public void setFactory(IVSOFactoryClient factory) {
		this.factory = factory;
	}
}
