/*
 * Editor for a composite-typed value, held as a map from field name to field value. The embedded
 * ElementComponent shows the value's display text. Selecting it opens the inner modal dialog,
 * which offers one form input per field of the definition, and clearing it sets the value to null.
 * Either change is followed by an ActionEvent sent to every registered ActionListener. setupEditor
 * may apply a default taken from a TQDefaultValue qualifier. The factory given to setFactory is
 * read both there and when the dialog builds its form, so it has to be set before them.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.presentation.input.FormModel;
import ch.dunes.gui.presentation.input.FormView;
import ch.dunes.gui.presentation.input.ValidationListener;
import ch.dunes.gui.widget.ElementComponent;
import ch.dunes.gui.widget.ElementComponentListener;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.ParameterValidationProblem;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

public class CompositeTypeEditor extends BaseEditor implements FactoryEditor, ChooserEditor {

	private final CompositeTypeDefinition definition;

	private final ElementComponent mainComponent;

	/**
	 * Either null or a Map; the TypeConverter.NULL_OBJECT sentinel is never stored because
	 * setEditorValue turns it into null.
	 */
	private Map<String, Object> editorValue;

	protected EventListenerList listenerList = new EventListenerList();

	private IVSOFactoryClient factory;

	/**
	 * The default found by the last setupEditor call; reset at the start of each call.
	 */
	private Object defaultValue;

	private String actionCommand;

	private static final long serialVersionUID = 1L;

	public CompositeTypeEditor(CompositeTypeDefinition definition) {
		super();
		this.definition = definition;
		
		mainComponent = new ElementComponent();
		mainComponent.addElementComponentListener(new ElementComponentListener() {
			
			public void elementComponentSelected(ElementComponent ec) {
				enterCompositeValue();
			}
			
			public void elementComponentClearing(ElementComponent ec) {
				deleteCompositeValue();
			}
		});
		add(mainComponent);
	}

	/**
	 * Opens the dialog prefilled with the current value. Only Frame and Dialog owners are
	 * accepted; any other window type throws IllegalArgumentException.
	 */
	protected void enterCompositeValue() {
		Window win = UIUtils.getParentWindow(mainComponent);
		CompositeTypeEditorDialog dialog;
		if (win instanceof Frame) {
			dialog = new CompositeTypeEditorDialog((Frame) win, definition);
		} else if (win instanceof Dialog) {
			dialog = new CompositeTypeEditorDialog((Dialog) win, definition);
		} else {
			throw new IllegalArgumentException(String.format(
					"Unsupported window owner type %s", win.getClass()));
		}
		
		// Called after the dialog's constructor, so its form model already exists and takes each
		// field's current value as its default.
		dialog.setValue(editorValue);
		dialog.setVisible(true);
		// Cancel leaves getValue null, so the editor keeps its value and fires nothing. Accept
		// yields a new map, which is empty if no field was set.
		if (dialog.getValue() != null) {
			setEditorValue(dialog.getValue());
			fireActionPerformed();
		}
	}

	/**
	 * Clearing goes through the NULL_OBJECT sentinel, which setEditorValue turns into null; that
	 * also disables the clear control and resets the text.
	 */
	protected void deleteCompositeValue() {
		setEditorValue(TypeConverter.NULL_OBJECT);
		fireActionPerformed();
	}

	/**
	 * Listeners run synchronously in the array order returned by EventListenerList, so one that
	 * throws stops the ones after it.
	 */
	private void fireActionPerformed() {
		ActionEvent ae = new ActionEvent(this, 10, actionCommand);
		ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
		for (ActionListener listener : listeners) {
			listener.actionPerformed(ae);
		}
	}

	/**
	 * Shows the not-set text for null, otherwise the shared converter's display text of the map;
	 * the info object is always reset because both info values stay null.
	 */
	public void invalidateTitle() {
		String txt = getNotSetDisplayText();
		Object info = null;
		String infoTitle = null;
		if (editorValue != null && !(editorValue instanceof TypeConverter.NullObject)) {
			txt = TypeConverter.getSharedConverter().toDisplayValue(editorValue);
		}
		mainComponent.setText(txt);
		mainComponent.setInfoObject(infoTitle, info);
	}

	public void refresh() {
		// NOP
	}

	/**
	 * Null or the sentinel means no value; any other argument must be a Map, or the cast throws
	 * ClassCastException. The clear control is enabled only while a value is present.
	 */
	public void setEditorValue(Object val) {
		if (val instanceof TypeConverter.NullObject)
			val = null;
		this.editorValue = (Map<String, Object>) val;
		mainComponent.setClearEnabled(this.editorValue != null);
		invalidateTitle();
	}

	/**
	 * Replaces the qualifier list and OGNL map while holding the lock on qualifierValues. Each
	 * TQDefaultValue qualifier is evaluated in Remote mode with the current factory, and if
	 * several exist the last one wins. A conversion failure is rethrown as a RuntimeException.
	 */
	public void setupEditor(List<TypeQualifierValue> qvs, Map<String, ?> ognlMap) {
		synchronized (qualifierValues) {
			qualifierValues.clear();
			this.ognlMap = ognlMap;
			defaultValue = null;
			if (qvs != null)
				qualifierValues.addAll(qvs);

			if (qualifierValues != null) {
				for (TypeQualifierValue tqv : qualifierValues) {
					if (tqv.getTypeQualifier() instanceof TQDefaultValue) {
						try {
							defaultValue = tqv.getValue(factory, ognlMap, false,
									new ConvertorContext(ConvertorContext.Mode.Remote));
						} catch(ValueConvertionException ex) {
							throw new RuntimeException(ex);
						}
					}
				}
			}
			// defaultValue is reset above, so only a default of these qualifiers is applied here.
			if (defaultValue != null) {
				setEditorValue(defaultValue);
			}
		}
	}

	protected void updateButtonState(boolean editable) {
		mainComponent.setEnabled(editable);
	}

	public Object getEditorValue() {
		return editorValue;
	}

	public void endEdition() {
		// NOP
	}

	public int clickCount() {
		return 1;
	}

	public void setEditable(boolean f) {
		updateButtonState(f);
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	public void initializeData() {
		// NOP
	}

	public void selectAll() {
		// NOP
	}

	/**
	 * Returns this editor itself, configured for display: no border, editability from the mode,
	 * and a blue selection background only when selected, otherwise transparent.
	 */
	public JComponent getComponent(boolean editableMode, boolean isSelected,
			boolean hasBorder) {
		setBorder(null);
		setEditable(editableMode);
		if (isSelected) {
			setOpaque(true);
			setBackground(UIUtils.dunesBlueSelection);
		} else {
			setOpaque(false);
		}
		return this;
	}

	public void setFactory(IVSOFactoryClient factory) {
		this.factory = factory;
	}

	public void setAllowMultiSelection(boolean isMultiSelection) {
		// NOP
	}

	@Override
	public Collection getEditorValues() {
		// Zero or one element: the whole map as a single entry, or an empty list.
		return editorValue != null ? Arrays.asList(editorValue) : Collections.EMPTY_LIST;
	}

	public void setAllowDuplicate(boolean allowsDuplicate) {
		// NOP
	}

	/**
	 * Modal form for one composite value. Its value is null after cancel, or a fresh Hashtable
	 * after Accept.
	 */
	private class CompositeTypeEditorDialog extends JDialog {

		private static final long serialVersionUID = 1L;
		
		private static final int COMMON_HEIGHT = 120;

		private static final int PER_FIELD_HEIGHT = 60;

		private final CompositeTypeDefinition definition;

		private Map<String, Object> value;

		private FormModel formModel;

		/**
		 * Clearing value is how enterCompositeValue learns the dialog was cancelled.
		 */
		private Action actionCancel = new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				value = null;
				dispose();
			}
		};

		private Action actionAccept = new AbstractAction("Accept") {
			public void actionPerformed(ActionEvent e) {
				// read model and retrieve values for fields that are set
				value = new Hashtable<String, Object>();
				for (CompositeTypeDefinition.FieldDefinition field : definition.fields) {
					// Hashtable rejects null values, so unset fields are skipped and are simply
					// absent from the resulting map.
					if (formModel.getValue(field.name) != null) {
						value.put(field.name, formModel.getValue(field.name));
					}
				}
				dispose();
			}
		};

		public CompositeTypeEditorDialog(Frame parent,
				CompositeTypeDefinition definition) {
			super(parent, true);
			this.definition = definition;
			createUI();
		}

		public CompositeTypeEditorDialog(Dialog parent,
				CompositeTypeDefinition definition) {
			super(parent, true);
			this.definition = definition;
			createUI();
		}

		private void createUI() {
			getContentPane().setLayout(new BorderLayout());
			setTitle("Composite type");
			createFormView(getContentPane());
			createButtonBar(getContentPane());
			pack();
			// pack lays out the children, then setSize overrides the size: width 300, height 120
			// plus 60 per field, so three fields give 120 + 180 = 300 pixels.
			setSize(300, COMMON_HEIGHT + PER_FIELD_HEIGHT * definition.fields.size());
			UIUtils.centerWindow(this);
		}

		private void createFormView(final Container container) {
			formModel = new FormModel();
			// The presentation holds one parameter per definition field, and each of them becomes
			// an input in the FormView below.
			formModel.setPresentation(createPresentation());
			formModel.setFactory(factory);
			final List<PresentationParameter> fields = new ArrayList<PresentationParameter>();
			for (final Iterator<PresentationParameter> it = formModel.getPresentation()
					.getAllPresentationParameter(); it.hasNext();) {
				final PresentationParameter param = it.next();
				fields.add(param);
				if (value != null) {
					String paramName = param.getParameterName();
					formModel.setDefaultValue(paramName, value
							.get(paramName));
				}
			}
			final FormView fieldsDisplay = new FormView();
			fieldsDisplay.setModel(formModel);
			fieldsDisplay.setDescription("New composite value");
			fieldsDisplay.initializeFields(fields);
			fieldsDisplay.addValidationListener(new ValidationListener() {
				
				public void validationStarted() {
					// NOP
				}
				
				public void validationEnded(List<ParameterValidationProblem> errors) {
					// NOP					
				}
			});
			container.add(fieldsDisplay);
		}

		private void createButtonBar(final Container container) {
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
			buttonPanel.setOpaque(true);
			buttonPanel.setBackground(VSOUIUtils.dunesControlBackground);
			buttonPanel.setBorder(VCONimbusBorders.TABLE_BORDER);
			final JButton cancelButton = UIUtils.createButton("Cancel",
					"cancel", null, actionCancel);
			final JButton defineButton = UIUtils.createButton("Define",
					"define", null, actionAccept);
			buttonPanel.add(cancelButton);
			buttonPanel.add(defineButton);
			container.add(buttonPanel, BorderLayout.SOUTH);
			cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
			cancelButton.getActionMap().put("cancel", actionCancel);

			// Enter triggers accept on key release, since the third argument is true; Escape
			// mirrors the cancel binding of the other dialog.
			defineButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "define");
			defineButton.getActionMap().put("define", actionAccept);
		}

		/**
		 * Stores the map and, once the form exists, pushes each field's entry as that field's
		 * default; fields missing from the map get a null default.
		 */
		public void setValue(Map<String, Object> value) {
			this.value = value;
			if (formModel != null && value != null) {
				for (CompositeTypeDefinition.FieldDefinition field : definition.fields) {
					formModel.setDefaultValue(field.name, value
							.get(field.name));
				}
			}
		}

		public Map<String, Object> getValue() {
			return value;
		}

		private ParameterPresentation createPresentation() {
			ParameterPresentation presentation = new ParameterPresentation();
			// Each field becomes a ScriptModuleParameter with the field's name and type, and the
			// form model reads and writes values under those names.
			for (final CompositeTypeDefinition.FieldDefinition field : definition.fields) {
				presentation
						.addScriptModuleParameter(new ScriptModuleParameter(
								field.name, field.type));
			}
			return presentation;
		}
	}

}
