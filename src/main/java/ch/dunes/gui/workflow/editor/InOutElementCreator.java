/*
 * Modal Swing dialog that gathers a name, description, type (simple or "Array/" form), creation
 * mode and, for attributes, an initial value, and returns them as a Result. The static
 * chooseElement methods build it with a Frame or Dialog owner, set custom types, factory,
 * description and header, then call showCreator, which fills the type list through changeMode and
 * blocks while the dialog is visible. On open a window listener selects the starting type, builds
 * the value editor and checks the name. Mode radio buttons, the simple/array buttons and type-list
 * selection all lead to changeEditor, which swaps the value area. After the dialog closes,
 * getResult reads the widgets into a Result unless the shared canceled flag was set.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.MemberDocument;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.CompositeTypeDialog;
import ch.dunes.gui.editor.Editor;
import ch.dunes.gui.editor.FactoryEditor;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.Bindable;
import ch.dunes.util.Localizator;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.attributes.editor.AttributesCellDelegate;
import ch.dunes.vso.attributes.editor.AttributesCellEditor;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.TypeListPanel;
import ch.dunes.vso.script.editor.ScriptingAPITokenMarker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.ArrayUtils;

/**
 * InOutElementCreator is the dialog which creates a workflow input, a workflow output, or a workflow attribute
 * 
 */
@SuppressWarnings("unchecked")
public class InOutElementCreator extends JDialog implements ActionListener, AttributesCellDelegate {

	private static final long serialVersionUID = 1L;

	/**
	 * Mode codes. Their string forms "0", "1" and "2" are the names given to the mode radio
	 * buttons, and getCurrentMode returns those names, so callers compare against MODE_xxx + "".
	 */
	public static final int MODE_CREATE_NONE = 0;
	public static final int MODE_CREATE_ATTRIBUTE = 1;
	public static final int MODE_CREATE_PARAMETER = 2;

	/**
	 * Icons placed beside the mode radio buttons. Input or output is picked by m_isInput.
	 */
	private static Icon _iconInput = UIUtils.getIconImage(InOutElementCreator.class, "/ch/dunes/gui/graphics/icons/input_16x16.png");
	private static Icon _iconOutput = UIUtils.getIconImage(InOutElementCreator.class, "/ch/dunes/gui/graphics/icons/out_24x12.png");
	private static Icon _iconAttribute = UIUtils.getIconImage(InOutElementCreator.class.getClassLoader(), "/ch/dunes/gui/graphics/icons/attribute_16x16.png");

	/**
	 * Fixed dialog height applied by showCreator. The width still comes from pack().
	 */
	public static final int PREFERRED_HEIGHT = 580;

	private TypeListPanel typeListPanel;
	private JTextField tfName;
	private JTextArea taDescription;

	private JLabel headerLabel;

	private Editor attributeEditor;
	private JPanel editorPanel;

	/**
	 * Built with this dialog as its delegate. changeEditor asks it for a value editor per type,
	 * and the delegate methods below (isEditable, getFactory, useFactory,
	 * navigateConfigurationElement) answer its queries.
	 */
	private AttributesCellEditor attributesCellEditor = new AttributesCellEditor(this);
	private JLabel uneditableLabel;

	private ButtonGroup modeGroup;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Set to true by the window close box, Escape and Cancel, and to false by OK. getResult
	 * returns null while it is true.
	 */
	private boolean canceled;

	/**
	 * Forced type, or null when any type may be chosen. It may carry an "Array/" prefix, which
	 * locks the simple/array buttons in changeMode.
	 */
	private String m_desiredType;
	/**
	 * True only when no type is forced or the forced type is exactly "Array/". Only then is the
	 * composite-type link offered.
	 */
	private boolean m_allowCompositeTypeDefinition;

	// creation modes
	public static final int ALLOW_NON_BINDING_MASK = 1 << 0;
	/**
	 * Bits combined in creationMask: non-binding 1, parameter 2, attribute 4. For example, a mask
	 * of 6 offers parameter and attribute but no "none" choice.
	 */
	public static final int ALLOW_PARAMETER_MASK = 1 << 1;
	public static final int ALLOW_ATTRIBUTE_MASK = 1 << 2;

	/**
	 * 1 | 2 | 4 = 7, which offers all three creation modes.
	 */
	public static final int ALLOW_ALL_MASK = ALLOW_NON_BINDING_MASK | ALLOW_PARAMETER_MASK | ALLOW_ATTRIBUTE_MASK;

	private int m_creationMask;

	private boolean m_isInput;

	private static Localizator _localizator = new Localizator(InOutElementCreator.class.getClassLoader(),
			"ch/dunes/gui/workflow/editor/Editor");

	private IVSOFactoryClient m_factory;

	/**
	 * May be null. In that case nameChanged applies only the keyword check.
	 */
	private InOutElementCreatorDelegate delegate;

	private JRadioButton radioArray;
	private JRadioButton radioSimple;

	/**
	 * Extra types appended after the available input types. Composite types defined through the
	 * link are added here too, so when setCustomTypes supplied a collection, they land in that
	 * same collection object.
	 */
	private Collection<String> customTypes;

	/**
	 * Creates the dialog with a frame as owner.
	 * 
	 * @param owner
	 *            a Frame.
	 * @param desiredType
	 *            The desired type (forced type).
	 * @param creationMask
	 *            creation modes allowed
	 * @param isInput
	 *            true if the returned element is for an input (used to determine the icon to use)
	 */
	public InOutElementCreator(java.awt.Frame owner, InOutElementCreatorDelegate delegate, String desiredType, int creationMask, boolean isInput) {
		// Modal, so setVisible(true) in showCreator does not return until the dialog is disposed.
		super(owner, true);
		this.delegate = delegate;
		this.m_isInput = isInput;
		// Runs after delegate and m_isInput are set, because the mode panel built during setup
		// reads m_isInput.
		this.setup(desiredType, creationMask);
	}

	/**
	 * Creates the dialog with a dialog as owner.
	 * 
	 * @param owner
	 *            a Dialog.
	 * @param desiredType
	 *            The desired type (forced type).
	 * @param creationMask
	 *            creation modes allowed
	 * @param isInput
	 *            true if the returned element is for an input (used to determine the icon to use)
	 */
	public InOutElementCreator(java.awt.Dialog owner, InOutElementCreatorDelegate delegate, String desiredType, int creationMask, boolean isInput) {
		super(owner, true);
		this.delegate = delegate;
		this.m_isInput = isInput;
		this.setup(desiredType, creationMask);
	}

	private void setup(String desiredType, int creationMask) {
		m_desiredType = desiredType;
		// Examples: null gives true, "Array/" gives true, and "Array/string" or "string" gives
		// false.
		m_allowCompositeTypeDefinition = m_desiredType == null || "Array/".equals(desiredType);

		m_creationMask = creationMask;

		// Must follow the field assignments: createTypePanel and createModePanel read
		// m_desiredType, m_allowCompositeTypeDefinition and m_creationMask.
		initialize();

		// Selection is deferred until the window opens, when showCreator has already filled the
		// type list through changeMode.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(java.awt.event.WindowEvent e) {
				tfName.requestFocus();
				tfName.selectAll();
				// Without a forced type, the dialog starts on "string".
				if (m_desiredType == null) {
					setSelectedType("string");
				} else {
					setSelectedType(m_desiredType);
				}
				changeEditor();
				// Validates the starting name and sets the OK button state, whether or not a
				// document event has already fired.
				nameChanged(null);
			};

			// Closing the window counts as a cancel.
			public void windowClosing(java.awt.event.WindowEvent e) {
				canceled = true;
				dispose();
			}
		});

		// add the close window via key stroke
		typeListPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		// WHEN_IN_FOCUSED_WINDOW makes Escape work wherever focus is inside the dialog. The action
		// mirrors the Cancel button.
		typeListPanel.getActionMap().put("cancel", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				canceled = true;
				dispose();
			}
		});
	}

	/**
	 * Set the type selected
	 * 
	 * @param currentType
	 */
	public void setSelectedType(String currentType) {
		// see if we have to change array status
		boolean isArray = false;
		// The prefix test ignores case. For example, "array/string" gives isArray true and type
		// "string". Null selects the simple button and passes null to the list.
		String type = currentType;
		if (currentType != null && currentType.toLowerCase().startsWith("Array/".toLowerCase())) {
			isArray = true;
			type = currentType.substring("Array/".length());
		}

		if (isArray) {
			this.radioArray.setSelected(true);
		} else {
			this.radioSimple.setSelected(true);
		}

		// The list receives the type without its prefix; the array part is carried only by the
		// radio button.
		typeListPanel.setSelectedElement(type);
	}

	/**
	 * Delegate answer telling the cell editor that values may always be edited here.
	 */
	public boolean isEditable() {
		return true;
	}

	public void showCreator(String baseString) {

		// Fills the type list for the currently selected mode before the name is set. Setting the
		// text then fires the document listener, which calls nameChanged.
		changeMode();
		tfName.setText(baseString);

		int h = PREFERRED_HEIGHT;
		// pack() sets the preferred width; the height is then overridden with the fixed value.
		pack();
		// adjust width
		int w = getWidth();
		setSize(w, h);

		setResizable(false);

		// center dialog
		UIUtils.centerWindow(this);
		// Blocks here until OK, Cancel, Escape or the close box disposes the dialog.
		setVisible(true);
	}

	/**
	 * Builds the content of the dialog
	 */
	private void initialize() {
		// Build order matters: the general panel creates tfName, typeListPanel and editorPanel
		// before the action panel creates okButton. nameChanged needs okButton, and it first runs
		// only when text changes later, in showCreator.
		this.setTitle(_localizator.getResourceString("CREATOR_PARAMETER_TITLE"));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createTitlePanel(), BorderLayout.NORTH);
		getContentPane().add(createGeneralPanel(), BorderLayout.CENTER);

		getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Title panel CREATION
	 * 
	 * @return javax.swing.JPanel the created panel
	 */
	private JComponent createTitlePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);

		panel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

		// create a compound border
		Border inBorder = new EmptyBorder(6, 6, 6, 6);
		// Outer line on the south edge only, with 6-pixel padding inside it.
		Border outBorder = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);
		Border fullBorder = new CompoundBorder(outBorder, inBorder);

		headerLabel = new JLabel(_localizator.getResourceString("CREATOR_PARAMETER_HEADER"));
		headerLabel.setFont(UIUtils.getTitleTextFont());
		headerLabel.setForeground(UIUtils.dunesBlackColor);
		panel.add(headerLabel, BorderLayout.WEST);

		// set the border to the panel
		panel.setBorder(fullBorder);

		return panel;
	}

	/**
	 * For each subclass, this string can be changed to set a header-like text which may explain what we try to create
	 * 
	 * @param value
	 *            permits to show a special message
	 */
	public void setHeaderString(String value) {
		// A null or empty value restores the default header. chooseElement always passes null.
		if (value != null && value.length() > 0) {
			headerLabel.setText(value);
		} else {
			headerLabel.setText(_localizator.getResourceString("CREATOR_PARAMETER_HEADER"));
		}
	}

	/**
	 * @return the panel with the name, description, type, mode and value fields
	 */
	private JPanel createGeneralPanel() {
		JPanel generalPanel = new JPanel(new BorderLayout());
		generalPanel.setBackground(UIUtils.dunesControlBackground);
		generalPanel.setOpaque(true);

		// default panel
		JPanel centerPanel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		centerPanel.setLayout(layout);
		centerPanel.setOpaque(false);

		c.fill = GridBagConstraints.HORIZONTAL;
		int pos = 0;
		c.insets = new Insets(4, 2, 4, 2);
		c.weighty = 0;

		// pos counts grid rows: name 0, description 1, type 2, mode 3, value 4, separator 5.
		this.tfName = ControllerHelper.createTextField(centerPanel, pos++, _localizator.getResourceString("NAME_FIELD"), layout, c, null);

		MemberDocument.installInJTextField(this.tfName);

		// Each insert, removal or attribute change rechecks the name and updates the OK button.
		this.tfName.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				nameChanged(e);
			}

			public void removeUpdate(DocumentEvent e) {
				nameChanged(e);
			}

			public void changedUpdate(DocumentEvent e) {
				nameChanged(e);
			}
		});

		this.taDescription = ControllerHelper.createTextArea(centerPanel, pos++, _localizator.getResourceString("DESCRIPTION_FIELD"), layout, c, null);
		this.taDescription.setBackground(UIUtils.dunesControlBackground);

		createTypeTableComponent(centerPanel, pos++, layout, c);

		JPanel modePanel = createModePanel();
		ControllerHelper.placeSpecialComponent(centerPanel, pos++, _localizator.getResourceString("CREATE_FIELD"), layout, c, modePanel);

		editorPanel = new JPanel();
		editorPanel.setLayout(new GridLayout(1, 1));
		editorPanel.setOpaque(false);

		// One label is shared by the parameter and none modes. changeEditor rewrites its text for
		// each.
		uneditableLabel = new JLabel(_localizator.getResourceString("UNEDITABLE_VALUE_NO_CREATE"));
		uneditableLabel.setFont(UIUtils.getNormalTextFont());
		uneditableLabel.setForeground(UIUtils.dunesGrayText);

		// editorPanel holds a single child in a 1x1 grid, swapped by changeEditor.
		ControllerHelper.placeSpecialComponent(centerPanel, pos++, _localizator.getResourceString("VALUE_FIELD"), layout, c, editorPanel);

		JSeparator lower = new JSeparator();
		// The separator spans four columns and takes weighty 1.0, so it absorbs the extra vertical
		// space left by the fixed dialog height.
		c.weightx = 1.0;
		c.gridx = 0;

		c.gridwidth = 4;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 1.0;
		c.gridy = pos++;
		layout.setConstraints(lower, c);
		centerPanel.add(lower);

		generalPanel.add(centerPanel, BorderLayout.CENTER);
		generalPanel.setBorder(new EmptyBorder(12, 0, 0, 0));

		return generalPanel;
	}

	/**
	 * Places the simple/array choice and the type list on the given line of the container
	 * 
	 * @param container
	 * @param line
	 * @param gbLayout
	 * @param c
	 */
	public void createTypeTableComponent(Container container, int line, GridBagLayout gbLayout, GridBagConstraints c) {
		// Places a row with columns 0 for the simple/array buttons, 1 for a thin separator, 2-3
		// for the type list (gridwidth 2) and 4 for a spacer, using width = 2.
		JPanel table = createTypePanel();

		// Switching simple/array changes the type string by adding or removing "Array/", so the
		// value editor has to be rebuilt.
		ActionListener changeTypeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeEditor();
			}
		};

		int width = 2;

		// Keeps simple and array mutually exclusive, apart from the mode button group.
		ButtonGroup bg = new ButtonGroup();
		JPanel arrayPanel = new JPanel();
		LayoutManager layout = new GridLayout(2, 1);
		arrayPanel.setLayout(layout);

		arrayPanel.setOpaque(false);

		radioSimple = new JRadioButton(_localizator.getResourceString("TYPE_SIMPLE"));
		radioSimple.setOpaque(false);

		radioSimple.setHorizontalTextPosition(SwingConstants.LEFT);
		radioSimple.setForeground(UIUtils.dunesGrayText);
		radioSimple.setHorizontalAlignment(SwingConstants.RIGHT);

		radioSimple.addActionListener(changeTypeListener);

		arrayPanel.add(this.radioSimple);
		bg.add(this.radioSimple);

		this.radioArray = new JRadioButton(_localizator.getResourceString("TYPE_ARRAY"));
		this.radioArray.setOpaque(false);

		this.radioArray.setHorizontalTextPosition(SwingConstants.LEFT);
		this.radioArray.setForeground(UIUtils.dunesGrayText);
		this.radioArray.setHorizontalAlignment(SwingConstants.RIGHT);

		this.radioArray.addActionListener(changeTypeListener);

		arrayPanel.add(this.radioArray);

		JPanel fullArrayPanel = new JPanel(new BorderLayout());

		fullArrayPanel.add(arrayPanel, BorderLayout.NORTH);
		fullArrayPanel.setOpaque(false);

		bg.add(this.radioArray);

		c.weightx = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = width - 2;
		c.gridy = line;
		gbLayout.setConstraints(fullArrayPanel, c);
		container.add(fullArrayPanel);

		// second column : separator
		c.gridx = width - 1;
		c.weightx = 0.0;
		JPanel sep = new JPanel(new BorderLayout());
		JSeparator separator = ControllerHelper.getCommonSeparator();
		sep.setBorder(new EmptyBorder(8, 0, 0, 0));
		sep.add(separator, BorderLayout.NORTH);
		sep.setOpaque(false);
		sep.setPreferredSize(new Dimension(5, 2));
		sep.setMinimumSize(new Dimension(5, 2));
		sep.setMaximumSize(new Dimension(5, 0));

		gbLayout.setConstraints(sep, c);
		container.add(sep);

		c.gridx = width;
		c.gridwidth = width;
		c.weightx = 1.0d;
		// weighty is zeroed so this row takes no extra height, then restored from the saved value
		// for the caller.
		double oldWeighty = c.weighty;
		c.weighty = 0.0d;
		gbLayout.setConstraints(table, c);
		container.add(table);

		c.weighty = oldWeighty;
		c.gridwidth = 1;
		c.gridx = width + width;
		// With width 2 this takes the first branch, so the spacer gets a small 0.01 weight.
		if (width > 1) {
			c.weightx = 0.01;
		} else {
			c.weightx = 0.3;
		}
		JLabel spacer = new JLabel(" ");
		gbLayout.setConstraints(spacer, c);
		container.add(spacer);

		// Restores the horizontal fill that the caller's other rows were set up with.
		c.fill = GridBagConstraints.HORIZONTAL;
	}

	/**
	 * When the content of the name field has changed, check to see if it is authorized
	 * 
	 * @param e
	 */
	protected void nameChanged(DocumentEvent e) {
		// The name is rejected when it equals a scripting keyword, ignoring case, so a keyword
		// typed with different capitals still fails.
		String txt = tfName.getText();
		boolean basicAllowed = true;
		for (String key : ScriptingAPITokenMarker.getUsedKeywords()) {
			if (key.equalsIgnoreCase(txt)) {
				basicAllowed = false;
				break;
			}
		}

		// depending on the basic allowance, apply the delegate's filter
		boolean ok = basicAllowed && (delegate == null || delegate.isElementNameValid(this, txt));
		if (ok) {
			tfName.setBackground(UIUtils.dunesControlBackground);
			tfName.setForeground(UIUtils.dunesBlackColor);
			okButton.setEnabled(true);
		} else {
			// An invalid name shows white text on a reddish background, and OK stays disabled
			// until the name is valid.
			tfName.setBackground(new Color(255, 150, 150));
			tfName.setForeground(Color.white);
			okButton.setEnabled(false);
		}
	}

	/**
	 * @return Returns the created panel.
	 */
	private JPanel createTypePanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);

		this.typeListPanel = new TypeListPanel();
		this.typeListPanel.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		// A selection change rebuilds the value editor for the newly chosen type.
		this.typeListPanel.addListPanelListener(new ListPanelListener() {
			@Override
			public void listPanelDidSelect(ListPanelEvent e) {

			}

			@Override
			public void listPanelSelectionChanged(ListPanelEvent e) {
				changeEditor();
			}
		});

		// Adds the composite-type link below the list when no type is forced or the forced type is
		// "Array/".
		if (m_desiredType == null || m_allowCompositeTypeDefinition) {
			JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
			bottomPanel.setOpaque(false);
			final JButton defineCompositeTypeLink = UIUtils.createLinkButton("Define composite type...", "defineComposite", null, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// If the current selection is a composite type, it is parsed to prefill the
					// dialog.
					String currentType = (String) typeListPanel.getSelectedElement();
					CompositeTypeDefinition typeDefinition = null;
					if (ch.dunes.model.type.Type.isCompositeType(currentType)) {
						try {
							typeDefinition = CompositeTypeDefinition.newInstance(currentType);
						} catch (IllegalArgumentException e1) {
							// not a valid composite type definition: start from an empty one
						}
					}
					// The result is read right after setVisible returns. A null result leaves the
					// list unchanged.
					CompositeTypeDialog dialog = new CompositeTypeDialog(InOutElementCreator.this, typeDefinition);
					dialog.setVisible(true);
					String compositeType;
					if ((compositeType = dialog.getResult()) != null) {
						// The set is created lazily and ignores duplicates, but the list receives
						// the element regardless. Because addAllAvailableTypes appends
						// customTypes, the new type survives later changeMode calls.
						if (customTypes == null) {
							customTypes = new HashSet<String>();
						}
						customTypes.add(compositeType);
						typeListPanel.addElement(compositeType, false);
						typeListPanel.setSelectedElement(compositeType);
					}
				}
			});
			bottomPanel.add(defineCompositeTypeLink);
			this.typeListPanel.setBottomAccessoryComponent(bottomPanel);
		}
		mainPanel.add(this.typeListPanel, BorderLayout.CENTER);
		// set the minimum size
		mainPanel.setMinimumSize(new Dimension(0, m_desiredType != null && !m_allowCompositeTypeDefinition ? 120 : 180));
		return mainPanel;
	}

	/**
	 * @return Returns the created panel.
	 */
	private JPanel createModePanel() {
		// Three rows are always reserved, even when the mask offers fewer choices.
		int nbChoice = 3;
		GridLayout layout = new GridLayout(nbChoice, 1);
		layout.setVgap(4);
		JPanel panel = new JPanel(layout);
		Border b = new SoloLineBorder(SwingConstants.WEST, UIUtils.dunesGrayBorder);
		panel.setBorder(b);
		panel.setOpaque(false);
		modeGroup = new ButtonGroup();

		JRadioButton buttonNone = getCommonRadioButton("0", _localizator.getResourceString("CREATE_NONE"));
		// "None" is offered only without a forced type and with the non-binding bit set.
		if (m_desiredType == null && (m_creationMask & ALLOW_NON_BINDING_MASK) > 0) {
			modeGroup.add(buttonNone);
			panel.add(buttonNone);
			buttonNone.setSelected(true);
		}

		JRadioButton buttonParameter = null;
		String parameterString = null;
		Icon paramIcon = null;
		if (m_isInput) {
			parameterString = _localizator.getResourceString("CREATE_INPUT_PARAMETER");
			paramIcon = _iconInput;
		} else {
			parameterString = _localizator.getResourceString("CREATE_OUTPUT_PARAMETER");
			paramIcon = _iconOutput;
		}
		// Named "2" so that getCurrentMode maps it to MODE_CREATE_PARAMETER.
		buttonParameter = getCommonRadioButton("2", parameterString);

		if ((m_creationMask & ALLOW_PARAMETER_MASK) > 0) {
			modeGroup.add(buttonParameter);

			JPanel inside = new JPanel(new BorderLayout());
			inside.setOpaque(false);
			inside.add(buttonParameter);
			inside.add(new JLabel(paramIcon), BorderLayout.EAST);

			panel.add(inside);
			// Each offered button calls setSelected in turn and the group keeps only the last, so
			// the selection goes to attribute, then parameter, then none in that order of
			// preference. With ALLOW_ALL_MASK, attribute starts selected.
			buttonParameter.setSelected(true);
		}

		// Named "1" for MODE_CREATE_ATTRIBUTE.
		JRadioButton buttonAttribute = getCommonRadioButton("1", _localizator.getResourceString("CREATE_ATTRIBUTE"));
		if ((m_creationMask & ALLOW_ATTRIBUTE_MASK) > 0) {
			modeGroup.add(buttonAttribute);

			JPanel inside = new JPanel(new BorderLayout());
			inside.setOpaque(false);
			inside.add(buttonAttribute);
			inside.add(new JLabel(_iconAttribute), BorderLayout.EAST);

			panel.add(inside);
			buttonAttribute.setSelected(true);
		}
		return panel;
	}

	/**
	 * @return Returns the created panel.
	 */
	private JPanel createActionPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);

		this.cancelButton = UIUtils
				.createButton(_localizator.getResourceString("CANCEL_BUTTON"), "cmd.cancel", null, this);
		this.cancelButton.setDefaultCapable(false);
		buttonPanel.add(this.cancelButton);

		this.okButton = UIUtils.createButton(_localizator.getResourceString("OK_BUTTON"), "cmd.ok", null, this);
		this.okButton.setDefaultCapable(false);
		buttonPanel.add(this.okButton);

		return buttonPanel;
	}

	private JRadioButton getCommonRadioButton(String name, String title) {
		JRadioButton result = new JRadioButton(title);
		result.setName(name);
		// The mnemonic is the first character of the name, so the mode digit doubles as the key.
		result.setMnemonic(name.charAt(0));
		result.setHorizontalAlignment(SwingConstants.LEFT);

		result.setBorderPainted(false);
		result.setOpaque(false);
		result.setFont(UIUtils.getNormalTextFont());
		result.setForeground(UIUtils.dunesGrayText);

		result.setVerticalAlignment(SwingConstants.TOP);
		result.setBorder(null);

		Border outB = new SoloLineBorder(SwingConstants.WEST, UIUtils.dunesGrayText, 1);
		Border intB = BorderFactory.createEmptyBorder(0, 4, 0, 4);

		Border fullBorder = BorderFactory.createCompoundBorder(outB, intB);
		result.setBorder(fullBorder);

		result.addActionListener(this);
		// Every mode button reports this command to actionPerformed.
		result.setActionCommand(CMD_CHANGE_MODE);
		return result;
	}

	/**
	 * Action command sent by the creation mode radio buttons
	 */
	private static final String CMD_CHANGE_MODE = "mode.change";

	/**
	 * This method is the listener callback for button actions (ok, cancel, mode change). For ok and cancel we simply
	 * dispose of the window and canceled is reflected in the state.
	 */
	public void actionPerformed(ActionEvent event) {
		String action = event.getActionCommand();

		// The "cmd.ok" and "cmd.cancel" commands come from the buttons built in createActionPanel.
		if (action.equals("cmd.ok")) {
			this.canceled = false;
			this.dispose();
		} else if (action.equals("cmd.cancel")) {
			this.canceled = true;
			this.dispose();
		} else if (action.equals(CMD_CHANGE_MODE)) {
			// changeMode reloads the type list first, so changeEditor builds its editor from the
			// refreshed selection.
			changeMode();
			changeEditor();
		}
	}

	/**
	 * Change the value editor
	 */
	private void changeEditor() {
		Object oldVal = null;
		if (this.attributeEditor != null) {
		}
		// The editor is chosen from the full type, including any "Array/" prefix.
		this.attributeEditor = this.attributesCellEditor.getEditorForType(getCurrentType());

		try {
			// The new editor starts from oldVal, which is null here. Any exception from setting
			// the value or the factory is ignored and the editor is kept.
			this.attributeEditor.setEditorValue(oldVal);
			if (this.attributeEditor instanceof FactoryEditor) {
				((FactoryEditor) this.attributeEditor).setFactory(getFactory());
			}
		} catch (Exception ex) {

		}
		JComponent c = uneditableLabel;
		// Only attribute mode shows a real editor. Parameter and none modes show the label with an
		// explanatory text. Any other mode name leaves the label with its previous text.
		if (getCurrentMode().equals(MODE_CREATE_ATTRIBUTE + "")) {
			c = this.attributeEditor.getComponent(true, false, true);
		} else if (getCurrentMode().equals(MODE_CREATE_PARAMETER + "")) {
			this.uneditableLabel.setText(_localizator.getResourceString("UNEDITABLE_VALUE_PARAMETER"));
			c = uneditableLabel;
		} else if (getCurrentMode().equals(MODE_CREATE_NONE + "")) {
			this.uneditableLabel.setText(_localizator.getResourceString("UNEDITABLE_VALUE_NO_CREATE"));
			c = uneditableLabel;
		}

		// After swapping the child, revalidate and repaint refresh the layout and display.
		this.editorPanel.removeAll();
		this.editorPanel.add(c);
		this.editorPanel.revalidate();
		this.editorPanel.repaint();
	}

	/**
	 * @return the result of the name
	 */
	private String getCurrentName() {
		return this.tfName.getText();
	}

	/**
	 * @return the result of the type
	 */
	private String getCurrentType() {
		String val = (String) typeListPanel.getSelectedElement();
		// For example, "string" with array selected becomes "Array/string". A null selection stays
		// null.
		if (val != null && this.radioArray.isSelected()) {
			val = "Array/" + val;
		}
		return val;
	}

	/**
	 * @return the result of the description
	 */
	private String getCurrentDescription() {
		return this.taDescription.getText();
	}

	/**
	 * @return the result of the mode
	 */
	private String getCurrentMode() {
		// Returned when no mode button is selected, as when the mask offered none. It matches no
		// mode code, so getResult then returns null.
		String selName = "create.none";
		for (Enumeration buttons = this.modeGroup.getElements(); buttons.hasMoreElements();) {
			AbstractButton butt = (AbstractButton) buttons.nextElement();
			if (butt.isSelected()) {
				selName = butt.getName();
				break;
			}
		}
		return selName;
	}

	/**
	 * @return the result of the value
	 */
	private String getCurrentValue() {
		String result = null;
		if (this.attributeEditor != null) {
			Object val = this.attributeEditor.getEditorValue();
			try {
				// The editor value becomes a string through the shared converter for the current
				// type. Any conversion failure, or having no editor, yields null. This value is
				// computed in every mode, not only for attributes.
				result = TypeConverter.getSharedConverter().toString(getCurrentType(), val);
			} catch (Exception e) {
				result = null;
			}
		}

		return result;
	}

	/**
	 * Change the creation mode: refreshes the list of selectable types
	 */
	private void changeMode() {
		// Starts empty and is filled by one of the branches below.
		String types[] = {};

		String selName = getCurrentMode();

		// Remembered so that the same type can be reselected after the list is replaced.
		String selectedType = (String) typeListPanel.getSelectedElement();

		// enable the array radio button
		this.radioArray.setEnabled(true);
		this.radioSimple.setEnabled(true);

		if (m_desiredType != null) {
			boolean isArray = false;

			String type = m_desiredType;
			if (m_desiredType.toLowerCase().startsWith("Array/".toLowerCase())) {
				type = m_desiredType.substring("Array/".length());
				isArray = true;
			}

			// Example: forced "Array/string" gives the list ["string"] with array selected. Forced
			// "Array/" leaves a blank type, so all available types are offered.
			if (!StringUtil.isBlank(type)) {
				types = new String[] { type };
			} else {
				types = addAllAvailableTypes(types, selName);
			}

			// This check uses the full forced string, including any prefix.
			if (selName.equals(MODE_CREATE_ATTRIBUTE + "")) {
				String[] atts = TypeConverter.getSharedConverter().getAvailableInputTypes();
				// The available input types are not sorted, so they are searched in order. A
				// forced type that is not available turns the list into "Any".
				if (!ArrayUtils.contains(atts, m_desiredType)) {
					types = new String[] { "Any" };
				}
			}

			// set the array button
			if (isArray) {
				this.radioArray.setSelected(true);
			} else {
				this.radioSimple.setSelected(true);
			}

			// With a forced type, the user cannot switch between simple and array.
			this.radioArray.setEnabled(false);
			this.radioSimple.setEnabled(false);

		} else {
			// we add all this to the types
			types = addAllAvailableTypes(types, selName);
		}

		// The new list replaces the old one, and the previous selection is requested again.
		this.typeListPanel.setElements(Arrays.asList(types));
		this.typeListPanel.setSelectedElement(selectedType);
	}

	private String[] addAllAvailableTypes(String[] types, String selName) {

		String typeArray[] = types;
		// All three known modes load the same available input types. An unknown mode name keeps
		// the passed array, which is empty at both call sites.
		if (selName.equals(MODE_CREATE_ATTRIBUTE + "")) {
			typeArray = TypeConverter.getSharedConverter().getAvailableInputTypes();
		} else if (selName.equals(MODE_CREATE_NONE + "")) {
			typeArray = TypeConverter.getSharedConverter().getAvailableInputTypes();
		} else if (selName.equals(MODE_CREATE_PARAMETER + "")) {
			typeArray = TypeConverter.getSharedConverter().getAvailableInputTypes();
		}

		if (customTypes != null) {
			// Custom types are appended after the available ones.
			typeArray = (String[]) ArrayUtils.addAll(typeArray, customTypes.toArray());
		}

		return typeArray;
	}

	/**
	 * getResult.
	 * 
	 * @return the created element, or null if the dialog was canceled
	 */
	public Result getResult() {
		Result result = null;
		// The widgets still hold their state after dispose, so the Result constructor can read
		// them here. A mode name outside the three codes also yields null.
		if (!canceled) {
			String selName = getCurrentMode();
			if (selName.equals(MODE_CREATE_ATTRIBUTE + "")) {
				result = new Result(MODE_CREATE_ATTRIBUTE);

			} else if (selName.equals(MODE_CREATE_NONE + "")) {
				result = new Result(MODE_CREATE_NONE);

			} else if (selName.equals(MODE_CREATE_PARAMETER + "")) {
				result = new Result(MODE_CREATE_PARAMETER);

			}
		}

		return result;
	}

	/**
	 * Sets custom types offered in addition to the available ones
	 * 
	 * @param customTypes
	 */
	public void setCustomTypes(Collection<String> customTypes) {
		// Replaces any earlier collection. It must be called before showCreator for the types to
		// appear in the first list, as chooseElement does.
		this.customTypes = customTypes;
	}

	/**
	 * Simple choose by the creator
	 * 
	 * @return the created element, or null if the dialog was canceled
	 */
	public static Result chooseElement(Window owner, InOutElementCreatorDelegate delegate, String baseString, Bindable be, String title, int creationMask,
			boolean isInput, Collection<String> customTypes, IVSOFactoryClient factory) {

		String desiredType = null;
		String desc = "";

		// A given Bindable forces its type and prefills its description, and a null description
		// becomes "".
		if (be != null) {
			desiredType = be.getType();
			desc = be.getDescription();
			if (desc == null) {
				desc = "";
			}
		}

		InOutElementCreator creator = null;
		// The owner picks the constructor: Frame or Dialog.
		if (owner instanceof Frame) {
			creator = new InOutElementCreator((Frame) owner, delegate, desiredType, creationMask, isInput);
		}

		if (owner instanceof Dialog) {
			creator = new InOutElementCreator((Dialog) owner, delegate, desiredType, creationMask, isInput);
		}

		// All setup happens before showCreator, because that call blocks until the dialog closes.
		creator.setCustomTypes(customTypes);
		creator.setFactory(factory);
		creator.taDescription.setText(desc);
		creator.setHeaderString(null);
		creator.showCreator(baseString);

		// Read after the modal dialog has closed. It is null on cancel.
		return creator.getResult();
	}

	/**
	 * Simple choose by the creator
	 * 
	 * @return the created element, or null if the dialog was canceled
	 */
	public static Result chooseElement(Window owner, InOutElementCreatorDelegate delegate, String baseString, Bindable be, String title, int creationMask,
			boolean isInput, Collection<String> customTypes, IVSOFactoryClient factory, boolean dropTrue) {

		String desiredType = null;
		String desc = "";

		if (be != null) {
			desiredType = be.getType();
			desc = be.getDescription();
			if (desc == null) {
				desc = "";
			}
		}

		InOutElementCreator creator = null;
		if (owner instanceof Frame) {
			creator = new InOutElementCreator((Frame) owner, delegate, desiredType, creationMask, isInput);
		}

		if (owner instanceof Dialog) {
			creator = new InOutElementCreator((Dialog) owner, delegate, desiredType, creationMask, isInput);
		}
		// When dropTrue is set, the type list panel is disabled before the dialog is shown.
		if (dropTrue) {
			creator.typeListPanel.setEnabled(false);
		}

		creator.setCustomTypes(customTypes);
		creator.setFactory(factory);
		creator.taDescription.setText(desc);
		creator.setHeaderString(null);

		creator.showCreator(baseString);
		return creator.getResult();
	}

	/**
	 * The element created by the dialog
	 */
	public class Result {
		/**
		 * An inner class, so its constructor can read the enclosing dialog's widgets and take a
		 * snapshot of them when getResult builds it.
		 */
		public int mode;
		public String name;
		public String type;
		public String description;
		public String value;

		protected Result(int m) {
			this.mode = m;
			this.name = getCurrentName();
			this.type = getCurrentType();
			this.description = getCurrentDescription();
			// Holds the converted editor value, or null.
			this.value = getCurrentValue();
		}

		public String toString() {
			return "Result : " + name + "(" + type + ")";
		}
	}

	/**
	 * Manual demo: opens an empty frame, offers every mode for an input with no delegate, Bindable
	 * or factory, prints the Result and exits.
	 */
	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();

		JFrame mainF = new JFrame();
		mainF.setBounds(100, 100, 300, 300);
		mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainF.setVisible(true);

		String values[] = { "one", "two", "three", "four", "five" };
		Object result = InOutElementCreator
				.chooseElement(mainF, null, "test", null, null, InOutElementCreator.ALLOW_ALL_MASK, true, null, null);

		System.out.println("Result : " + result);
		System.exit(0);
	}

	/**
	 * The factory is handed to FactoryEditor instances in changeEditor and returned to the cell
	 * editor through getFactory.
	 */
	public void setFactory(IVSOFactoryClient factory) {
		this.m_factory = factory;
	}

	@Override
	public IVSOFactoryClient getFactory() {
		return m_factory;
	}

	@Override
	public boolean useFactory() {
		return false;
	}

	@Override
	public void navigateConfigurationElement(ConfigurationElement element, String key) {
	}

}
