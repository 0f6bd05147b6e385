/*
 * Lets the user pick one element of an SDK type through a chooser dialog and shows the chosen
 * element's name on a link-style button, with a clear button beside it. setupEditor reads the
 * qualifier values, taking a query string from TQSDKQuery and a fixed list of candidates from
 * TQGenericEnumeration. selectElement then loads either the fixed list, filtered by type, or the
 * factory's query results inside a ProcessDialog, and hands them to a GenericChooser. The chosen
 * name becomes the editor value and registered ActionListeners are notified. validateInput checks
 * TQMandatory qualifiers, and refresh shows or hides the inherited error component to match the
 * resulting error string.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.model.type.qualifier.TQSDKQuery;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.FinderResultListPanel;
import ch.dunes.vso.list.GenericListPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;

import org.slf4j.LoggerFactory;

/**
 * This editor manages a SDK Reference.
 */
public class SDKEnumerationEditor extends BaseEditor implements FactoryEditor {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds a FinderResult, a String name (what selectElement stores), TypeConverter.NULL_OBJECT,
	 * or any other object, which setEditorValue displays as "?".
	 */
	private Object internalValue;
	private JButton button;
	private JButton clearButton;

	/**
	 * The type displayed by this editor.
	 */
	private String type;
	/**
	 * The VSO factory used for instanciating objects from this component.
	 */
	private IVSOFactoryClient factory;
	/**
	 * The qualifier values associated to this editor.
	 */
	private Vector<TypeQualifierValue> qualifierValues = new Vector<TypeQualifierValue>();
	/**
	 * The possible values (if they are fixed). null otherwise.
	 */
	protected Vector<FinderResult> possibleValues;
	/**
	 * The query that tests if the choice is possible (if exist)
	 */
	private String queryString;
	/**
	 * Tracks whether the error component is currently visible, so refresh only toggles it when the
	 * state actually changes.
	 */
	private boolean errorActivated;
	private JPanel insidePanel;
	
	/**
	 * Variable map passed to every qualifier evaluation in setupEditor and validateInput.
	 */
	private Map<String, ?> ognlMap;

	/**
	 * Default constructor.
	 * 
	 * @param type
	 *            is the type displayed by this editor.
	 */
	public SDKEnumerationEditor(String type) {
		setOpaque(false);
		this.type = type;
		insidePanel = new JPanel(new BorderLayout());
		insidePanel.setOpaque(false);

		// The "NOTHING" label is replaced right away by the constructor's final setEditorValue
		// call.
		button = UIUtils.createLinkButton("NOTHING", "select", null, null);
		button.setBorder(new EmptyBorder(0, 4, 0, 4));
		button.setOpaque(false);
		button.setBackground(UIUtils.dunesControlBackground);
		button.setToolTipText(type);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectElement();
			}
		});
		insidePanel.add(button);

		clearButton = createActionButtons(
				"/ch/dunes/gui/graphics/buttons/clean_12x12.png", "clear");
		clearButton.setFocusable(false);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				unlinkElement();
			}
		});
		insidePanel.add(clearButton, BorderLayout.EAST);
		add(insidePanel);
		// The inherited error component sits east of the button panel and starts in whatever
		// visibility the base class gives it, until refresh changes it.
		add(errorComponent, BorderLayout.EAST);

		// Starts unset without validating, so no mandatory error shows before qualifiers are
		// supplied; this also disables the clear button.
		this.setEditorValue(TypeConverter.NULL_OBJECT, false);
	}

	/**
	 * Creates a small action button.
	 * @param iconName the icon 
	 * @param cmd The command of the button.
	 */
	private JButton createActionButtons(String iconName, String cmd) {
		JButton button = new JButton(UIUtils.getIconImage(this, iconName));
		button.setFocusPainted(false);
		button.setPreferredSize(new Dimension(18, 18));
		button.setMaximumSize(new Dimension(18, 18));
		button.setActionCommand(cmd);
		button.setBorder(UIUtils.getBevelButtonBorder());
		button.setFocusable(false);
		return button;
	}

	/**
	 * Returns the component representing this editor.
	 */
	public JComponent getComponent(boolean editableMode, boolean isSelected,
			boolean hasBorder) {

		// The non-editable 1-pixel empty border matches the 1-pixel line border, so the layout
		// does not shift between modes.
		if (editableMode) {
			insidePanel.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		} else {
			insidePanel.setBorder(new EmptyBorder(1, 1, 1, 1));
		}
		setBorder(null);
		button.setEnabled(editableMode);
		clearButton.setVisible(editableMode);
		if (isSelected) {
			setOpaque(true);
			setBackground(UIUtils.dunesBlueSelection);
		} else {
			setOpaque(false);
		}
		return this;
	}

	/**
	 * Sets the value of the editor.
	 */
	public void setEditorValue(Object val) {
		setEditorValue(val, true);
	}

	/**
	 * Display text by value type: FinderResult uses its "name" attribute, String is shown as is,
	 * NullObject or null shows the not-set text, and anything else shows "?".
	 */
	private void setEditorValue(Object val, boolean validate) {
		String txt = getNotSetDisplayText();
		internalValue = val;
		if (internalValue != null) {

			if (internalValue instanceof FinderResult) {
				txt = ((FinderResult) internalValue).get("name");
			} else if (internalValue instanceof String) {
				txt = (String) internalValue;
			} else if (internalValue instanceof TypeConverter.NullObject) {
				txt = getNotSetDisplayText();
			} else {
				txt = "?";
			}
		}
		// Compares against NULL_OBJECT by identity, so a plain null value still leaves the clear
		// button enabled.
		clearButton.setEnabled(internalValue != TypeConverter.NULL_OBJECT);
		button.setText(txt);
		// The constructor passes false here, which skips validation and leaves the error state
		// untouched.
		if (validate) {
			errorString = validateInput(getEditorValue());
			refresh();
		}
	}

	/**
	 * Gets the value of the editor
	 */
	public Object getEditorValue() {
		return internalValue;
	}

	public void endEdition() {
	}

	public int clickCount() {
		return 1;
	}

	/**
	 * Sets if the editor can be edited.
	 */
	public void setEditable(boolean f) {
		button.setEnabled(f);
		clearButton.setVisible(f);
	}

	/**
	 * Displays a dialog that allows the user to select one element of the SDK
	 * module.
	 */
	public void selectElement() {
		// The button is disabled and shows "Loading..." while candidates are fetched; every exit
		// path below resets its text and enabled state.
		Window win = UIUtils.getParentWindow(button);
		Collection elements = null;
		String oldText = button.getText();
		button.setText("Loading...");
		button.setEnabled(false);
		GenericListPanel list = null;
		// If the attribute lookup or the list panel fails (for example, because no factory was
		// set), the button is restored and no dialog opens.
		try {
			FinderAttribute[] finderAttributes = factory
					.getAttributesForType(type);
			Icon icon = ModuleInfoHelper.getIconForType(factory, type);
			list = new FinderResultListPanel(type, finderAttributes, icon);
		} catch (Exception ex) {
			ex.printStackTrace();
			button.setText(oldText);
			button.setEnabled(true);
			return;
		}

		Processable proc = new Processable() {
			public Object execute() throws Exception {
				Collection objects = null;
				Thread.sleep(500);
				objects = new Vector();
				// Fixed values are kept only when their type matches case-insensitively, so
				// "vc:host" passes for type "VC:Host"; mismatches are printed and dropped.
				if (possibleValues != null) {
					for (FinderResult object : possibleValues) {
						String objectType = object.getType();
						if (objectType != null
								&& objectType.equalsIgnoreCase(type)) {
							objects.add(object);
						} else
							System.out.println("Not a good object : " + object
									+ " needs : " + type);
					}

				} else {
					// Without fixed values, the factory is queried with queryString, which is null
					// when no TQSDKQuery qualifier was seen.
					List elms = factory.find(type, queryString,
							ConvertorContext.REMOTE_CONTEXT)
							.getElements();
					if (elms != null) {
						objects.addAll(elms);
					}
				}

				return objects;
			}
		};
		// A failed load leaves elements null, and that null is passed to the list panel; the
		// finally block re-enables the button either way.
		try {
			elements = (Collection) ProcessDialog.executeProcess(win, proc,
					"Loading...", "");
		} catch (Exception e) {
			e.printStackTrace();
			elements = null;
		} finally {
			button.setText("Selecting...");
			button.setEnabled(true);

		}

		list.setElements(elements);
		GenericChooser chooser = new GenericChooser(list, false, type);
		Collection result = chooser.show(win);
		button.setText(oldText);
		DunesObject object = null;
		// Only the first selected result counts, and its "name" string, not the FinderResult,
		// becomes the value, which is validated before listeners fire.
		if (result != null && result.size() > 0) {
			FinderResult ret = (FinderResult) result.iterator().next();
			setEditorValue(ret.get("name"));
			fireActionPerformed();

		} else {
			// On cancel or an empty selection the title is rebuilt from the unchanged value.
			invalidateTitle();
		}

	}

	/**
	 * Reinit title on the button.
	 */
	public void invalidateTitle() {
		// Non-null values other than NullObject are shown through ModelObjectInfo's displayable
		// name, and the tooltip is overwritten with the same text.
		String txt = getNotSetDisplayText();
		if (internalValue != null) {
			if (internalValue instanceof TypeConverter.NullObject) {
				txt = getNotSetDisplayText();
			} else {
				txt = ModelObjectInfo.getSharedInfo().getDisplayableName(
						internalValue);
			}
		}
		button.setText(txt);
		button.setToolTipText(txt);
		errorString = validateInput(getEditorValue());
		refresh();
	}

	/**
	 * Unlinks the element.
	 */
	public void unlinkElement() {
		// Validation runs here, so a mandatory field shows its error right after clearing, before
		// listeners are told.
		this.setEditorValue(TypeConverter.NULL_OBJECT);
		fireActionPerformed();
	}

	public void setFactory(IVSOFactoryClient factory) {
		this.factory = factory;
	}

	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * This variable holds the last command set when the event has been set.
	 */
	protected String actionCommand;

	public void setActionCommand(String val) {
		actionCommand = val;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * The listener list stores class/listener pairs, so the loop steps by two from the end, and
	 * the most recently added listener is notified first.
	 */
	public void fireActionPerformed() {

		ActionEvent ae = new ActionEvent(this, 10,
				actionCommand);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(ae);
			}
		}
	}

	/**
	 * Setups the editor with a set of qualifier values.
	 */
	public void setupEditor(List<TypeQualifierValue> tqv,
			Map<String, ?> ognlMap) {
		// The vector is cleared and refilled under its own lock, so validateInput never iterates a
		// half-replaced list.
		synchronized (qualifierValues) {
			qualifierValues.clear();
			if (tqv != null) {
				qualifierValues.addAll(tqv);
			}
		}
		this.ognlMap = ognlMap;
		setupEditor();
	}

	/**
	 * Reads the query and the fixed possible values from the qualifier values.
	 */
	private void setupEditor() {
		// If several qualifiers share a type, the last one wins; a conversion error is printed and
		// that qualifier is skipped, and queryString keeps its earlier value when no TQSDKQuery is
		// present.
		Object[] arrayOfPossible = null;
		if (qualifierValues != null) {
			for (TypeQualifierValue tqv : qualifierValues) {
				try {
					if (tqv.getTypeQualifier() instanceof TQSDKQuery) {
						queryString = tqv.getValue(factory, ognlMap, false, new ConvertorContext(ConvertorContext.Mode.Remote)).toString();
					} else if (tqv.getTypeQualifier() instanceof TQGenericEnumeration) {
						arrayOfPossible = (Object[]) tqv.getValue(factory,
								ognlMap, false, new ConvertorContext(ConvertorContext.Mode.Remote));
					}
				} catch (ValueConvertionException e) {
					e.printStackTrace();
				}
			}
		}
		// Each array element is cast to FinderResult, so another element type throws
		// ClassCastException; a null possibleValues makes selectElement query the factory.
		if (arrayOfPossible != null) {
			possibleValues = new Vector();
			for (Object object : arrayOfPossible) {
				possibleValues.add((FinderResult) object);

			}
		}else{
			possibleValues = null;
		}

	}

	public void initializeData() {

	}

	public void selectAll() {
	}
	
	private void setErrorButtonAnbled(boolean b) {
		errorActivated = b;
		errorComponent.setVisible(b);
		invalidate();
	}

	/**
	 * Shows the error component only on a transition from no error to error, and hides it only on
	 * the reverse.
	 */
	public void refresh() {
		if (errorString != null) {
			if (!errorActivated) {
				setErrorButtonAnbled(true);
			}
		} else if (errorActivated) {
			setErrorButtonAnbled(false);
		}
	}

	/**
	 * Returns the first error found: a true TQMandatory with a null or NULL_OBJECT input gives
	 * "This field is required.", and a failed evaluation gives an "OGNL Error" message. Qualifiers
	 * with no type are logged and skipped, and null means the input is valid.
	 */
	public String validateInput(final Object input) {

		for (TypeQualifierValue qualifierValue : qualifierValues) {
			TypeQualifier qualifier = qualifierValue.getTypeQualifier();

			if (qualifier instanceof TQMandatory) {
				try {
					boolean mandatory = qualifierValue.getBooleanValue(factory, ognlMap);
					
						
					if (mandatory) {
						if (input == null || TypeConverter.NULL_OBJECT.equals(input)) {
							return "This field is required.";
						}
					}
				} catch (ValueConvertionException e) {
					return "OGNL Error : " + e.getMessage();
				}
			} else if (qualifier == null) {
				
				LoggerFactory.getLogger(ValidatedDocument.class)
						.warn("Unable to find TypeQualifier with name : "
								+ qualifierValue.getName());
			}
		}

		return null;

	}
	
	
}
