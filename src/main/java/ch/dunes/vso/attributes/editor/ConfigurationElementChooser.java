/*
 * A modal dialog lets the user pick a configuration element and then either one of its attributes
 * whose type matches a requested type, or a new attribute key to create. choose() splits an
 * "Array/" prefix off the requested type into wantedType and isArray, shows the dialog and blocks
 * until accept, cancel or a window close sets result. Selecting an element in the finder panel
 * loads its attributes into the parameter list, and isTypeMatching decides which of them can be
 * selected. validateComponents runs after every radio, text, focus and selection change, moving
 * the highlight border and enabling or disabling the select action.
 */
package ch.dunes.vso.attributes.editor;

import ch.dunes.gui.MemberDocument;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.util.Localizator;
import ch.dunes.vso.list.ConfigurationElementFinderListPanel;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.GenericListPanelAdaptor;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.ParameterListPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import info.clearthought.layout.TableLayout;

public class ConfigurationElementChooser extends JDialog implements ListPanelListener {
	private static final long serialVersionUID = 1L;

	private static Localizator _localizator;

	/**
	 * noselBorder is a 1 px gray line inside a 1 px empty margin, 2 px in total like selBorder's 2
	 * px line, so swapping the two never changes a component's size.
	 */
	private static Border noselBorder;
	private static Border selBorder = new LineBorder(UIUtils.dunesSelectionColor, 2);

	static {
		// The static block runs when the class is initialised, before any instance exists, so the
		// actionAccept and actionCancel field initialisers can read their labels from
		// _localizator.
		_localizator = new Localizator(ConfigurationElementChooser.class.getClassLoader(), "ch/dunes/vso/attributes/editor/AttributesView");

		Border in = new LineBorder(UIUtils.dunesGrayBorder);
		Border out = new EmptyBorder(1, 1, 1, 1);
		noselBorder = new CompoundBorder(out, in);
	}

	private ConfigurationElementFinderListPanel finder;
	private ParameterListPanel parameterList;
	private String wantedType;
	private boolean isArray;

	private JRadioButton radioChoose;
	private JRadioButton radioCreate;
	private JTextField tfNewKey;

	/**
	 * needCreation true means key is a new name typed by the user that still has to be created;
	 * false means key names an existing attribute of configurationElement.
	 */
	public static class ConfigurationElementSelection {

		public ConfigurationElement configurationElement;

		public String key;

		public boolean needCreation;

	}

	/**
	 * Stays null after cancel or a title-bar close, which is what choose() then returns.
	 */
	private ConfigurationElementSelection result;

	private Action actionAccept = new AbstractAction(_localizator.getResourceString("SELECT")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			ConfigurationElementChooser.this.accept();
		}
	};

	private Action actionCancel = new AbstractAction(_localizator.getResourceString("CANCEL")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			cancel();
		}
	};

	public ConfigurationElementChooser(Frame parent) {
		super(parent, "", true);
		initialize();
	}

	public ConfigurationElementChooser(Dialog parent) {
		super(parent, "", true);
		initialize();
	}

	/**
	 * Returns true only when the array-ness matches isArray and the stripped type equals
	 * wantedType ignoring case. With wantedType "string" and isArray true, "Array/String" becomes
	 * "String" and matches, while plain "String" fails the array test. A wanted type of "any"
	 * matches no attribute.
	 */
	public boolean isTypeMatching(String attType) {
		boolean attIsArray = false;
		if (attType.toLowerCase().startsWith("Array/".toLowerCase())) {
			attType = attType.substring("Array/".length());
			attIsArray = true;
		}
		if (attIsArray != isArray)
			return false;

		if (wantedType != null && !wantedType.toLowerCase().equals("any") && wantedType.equalsIgnoreCase(attType))
			return true;
		return false;
	}

	protected void initialize() {
		finder = new ConfigurationElementFinderListPanel();
		finder.addListPanelListener(this);

		parameterList = new ParameterListPanel();
		parameterList.addListPanelListener(this);
		parameterList.setBackground(UIUtils.dunesControlBackground);
		actionAccept.setEnabled(false);

		ButtonGroup bGroup = new ButtonGroup();

		// Cells "1,1" and "1,5" hold the radio buttons, "3,1" and "3,5" the key field and
		// attribute list, and row 5 takes the remaining height so the list grows with the dialog.
		double[][] layoutSize = { { 4, -2, 4, TableLayout.FILL, 4 }, { 4, TableLayout.PREFERRED, 2, 2, 2, TableLayout.FILL, 4 } };
		TableLayout southLayout = new TableLayout(layoutSize);
		JPanel southPanel = new JPanel(southLayout);
		southPanel.setBackground(UIUtils.dunesControlBackground);
		southPanel.setBorder(new SoloLineBorder(SwingConstants.TOP, UIUtils.dunesGrayBorder));

		radioCreate = new JRadioButton(_localizator.getResourceString("CREATE_NEW_KEY"));
		radioCreate.setOpaque(false);
		bGroup.add(radioCreate);
		southPanel.add(radioCreate, "1,1,l,t");
		tfNewKey = new JTextField();
		tfNewKey.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		tfNewKey.setDocument(new MemberDocument());
		// Focusing the key field or the list table selects the matching radio, so clicking into
		// either side switches mode without touching a radio button.
		tfNewKey.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				radioCreate.setSelected(true);
				validateComponents();
			}
		});
		parameterList.getTable().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				radioChoose.setSelected(true);
				validateComponents();
			}
		});
		southPanel.add(tfNewKey, "3,1");

		radioChoose = new JRadioButton(_localizator.getResourceString("CHOOSE_EXISTING_KEY"));
		radioChoose.setSelected(true);
		radioChoose.setOpaque(false);
		bGroup.add(radioChoose);
		southPanel.add(radioChoose, "1,5,l,t");
		southPanel.add(parameterList, "3,5");

		final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, finder, southPanel);
		split.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		split.setOpaque(true);
		split.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(split);

		// wantedType and isArray are read each time selectability is checked, so the filter always
		// follows the latest choose() call.
		parameterList.setGenericListPanelAdaptor(new GenericListPanelAdaptor() {
			public boolean isElementSelectable(GenericListPanel panel, Object element) {
				Attribute att = (Attribute) element;
				return isTypeMatching(att.getType());
			}

		});

		// A title-bar close clears result and only hides the dialog, whereas cancel and accept
		// dispose it; in every case the modal setVisible(true) in choose() returns.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				result = null;
				setVisible(false);
			}

			// Runs on every activation, not just the first, so the divider is recentred and the
			// finder search is rerun each time the dialog regains focus.
			public void windowActivated(WindowEvent e) {
				split.setDividerLocation(0.5);
				finder.doSearch();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

		JButton but = UIUtils.createButton(actionCancel);
		// Escape is bound in the cancel button's WHEN_IN_FOCUSED_WINDOW map, so it cancels from
		// anywhere in the dialog.
		but.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		but.getActionMap().put("cancel", actionCancel);
		buttonPanel.add(but);
		but = UIUtils.createButton(actionAccept);
		buttonPanel.add(but);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Sets the initial borders and accept state before the listeners below are attached.
		validateComponents();

		ActionListener radioListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				validateComponents();
			}
		};
		radioChoose.addActionListener(radioListener);
		radioCreate.addActionListener(radioListener);

		// All three document events revalidate, so every keystroke, paste or deletion rechecks the
		// new key.
		tfNewKey.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				validateComponents();
			}

			public void insertUpdate(DocumentEvent e) {
				validateComponents();
			}

			public void removeUpdate(DocumentEvent e) {
				validateComponents();
			}
		});
	}

	/**
	 * isArray is set afresh here on each call, so a chooser reused for a non-array type after an
	 * array type matches only non-array attributes. The title shows the
	 * type as given, including any "Array/" prefix.
	 */
	public ConfigurationElementSelection choose(IVSOFactoryClient factory, String type) {
		wantedType = type;
		isArray = false;
		// For "Array/String", wantedType becomes "String" and isArray true; the title still shows
		// the full "Array/String".
		if (wantedType.toLowerCase().startsWith("Array/".toLowerCase())) {
			wantedType = wantedType.substring("Array/".length());
			isArray = true;
		}
		finder.setVSOFactory(factory);
		setTitle(_localizator.getResourceString("CHOOSER_TITLE") + " : " + type);
		setSize(new Dimension(640, 640));
		UIUtils.centerWindow(this);
		// The dialog is modal, so this returns only after accept, cancel or a window close has set
		// result.
		setVisible(true);
		return result;
	}

	/**
	 * Only a "did select" on the attribute list accepts immediately; events from the finder are
	 * ignored here.
	 */
	public void listPanelDidSelect(ListPanelEvent e) {
		if (e.getSource() == parameterList) {
			accept();
		}
	}

	/**
	 * Selecting another element replaces the list's attributes, and clearing the finder selection
	 * empties the list with null.
	 */
	public void listPanelSelectionChanged(ListPanelEvent e) {
		if (e.getSource() == finder) {
			ConfigurationElement element = (ConfigurationElement) finder.getSelectedElement();
			if (element != null) {
				parameterList.setElements(element.getAttributes());
			} else {
				parameterList.setElements(null);
			}
		} else if (e.getSource() == parameterList) {
		}

		validateComponents();
	}

	/**
	 * In choose mode, acceptance depends on the list selection; in create mode, on isNewKeyValid,
	 * with the field turned pink (255, 200, 200) when invalid. The active side always gets
	 * selBorder and the other side noselBorder.
	 */
	private void validateComponents() {
		boolean enabled = false;
		if (radioChoose.isSelected()) {
			enabled = parameterList.isSelectionValid();
			parameterList.setEnabled(true);
			tfNewKey.setBorder(noselBorder);
			parameterList.setBorder(selBorder);
		} else {
			parameterList.setEnabled(false);
			enabled = isNewKeyValid(tfNewKey.getText());
			if (!enabled) {
				tfNewKey.setBackground(new Color(255, 200, 200));
			} else {
				UIUtils.setComponentState(tfNewKey, true);
			}

			tfNewKey.setBorder(selBorder);
			parameterList.setBorder(noselBorder);
		}

		actionAccept.setEnabled(enabled);
	}

	/**
	 * A key is valid when it is non-empty and no attribute in the current list has exactly that
	 * name, case-sensitive. With attributes "host" and "port", "port" is rejected, "Port" accepted
	 * and "" rejected.
	 */
	private boolean isNewKeyValid(String value) {
		boolean ok = value != null && value.length() > 0;

		if (ok) {
			Collection elements = parameterList.getElements();
			for (Object object : elements) {
				Attribute att = (Attribute) object;
				if (att.getName().equals(value)) {
					// key already exists
					return false;
				}
			}
		}
		return ok;
	}

	protected void cancel() {
		result = null;
		dispose();
	}

	/**
	 * configurationElement always comes from the finder; key comes from the text field in create
	 * mode, otherwise from the selected attribute's name.
	 */
	protected void accept() {
		result = new ConfigurationElementSelection();
		result.configurationElement = (ConfigurationElement) finder.getSelectedElement();
		if (radioCreate.isSelected()) {
			result.key = tfNewKey.getText();
			result.needCreation = true;
		} else {
			result.key = ((Attribute) parameterList.getSelectedElement()).getName();
			result.needCreation = false;
		}
		dispose();
	}

}
