/*
 * Edits a gauge event descriptor: a top row shows the gauge key's display label and lets the user
 * switch an optional minimum and maximum on or off, and a separate tab holds a script editor.
 * updateField copies the descriptor into the fields, and updateObject parses them back.
 * setEditable, through updateMinMax, keeps each checkbox and text field in step with whether that
 * bound is set. Two index-aligned string arrays map stored keys to display labels.
 */
package ch.dunes.gui.policy.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.dunes.PolicyGaugeEventDescriptor;
import ch.dunes.vso.script.editor.ScriptEditorView;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Editor component for a gauge event, with optional minimum and maximum
 * values.
 */
public class ECGauge extends ECEvent {

    private static final long serialVersionUID = 1L;

    /** The icon used by this component in the treeview */
    public Icon icon = UIUtils.getIconImage(
	    this,
	    "/ch/dunes/gui/graphics/icons/gauge_16x16.png");

    /** The USE min */
    private JCheckBox cbMin;

    /** The MIN */
    private JTextField tfMin;

    /** The USE max */
    private JCheckBox cbMax;

    /** The MAX */
    private JTextField tfMax;

    /** The KEY */
    private JLabel labelKey;

    public PolicyGaugeEventDescriptor getPolicyGaugeEventDescriptor() {
	return (PolicyGaugeEventDescriptor) getEditedObject();
    }

    @Override
    protected void initizlize() {
	super.initizlize();

	// Build the top panel
	JPanel topPanel = new JPanel(new GridLayout(1, 6));
	topPanel.setBorder(new EmptyBorder(4, 0, 4, 0));
	topPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

	JLabel label = this.createLabel(getResourceString("GAUGE_KEY") + ": ");
	label.setBorder(null);
	label.setHorizontalAlignment(JLabel.RIGHT);

	label.setFont(VCOFonts.FIELDLABEL);
	label.setForeground(VCOColors.FIELDLABEL);

	topPanel.add(label);

	labelKey = new JLabel("");
	labelKey.setBorder(null);
	labelKey.setFont(VCOFonts.FIELDLABEL);
	labelKey.setForeground(VCOColors.FIELDLABEL);
	topPanel.add(labelKey);

	cbMin = this.createCheckBox(getResourceString("MINIMUM"));
	cbMin.setActionCommand("use.min");
	// actionPerformed tells the checkboxes apart by event source, not by this action command.
	cbMin.addActionListener(this);

	topPanel.add(cbMin);

	tfMin = this.createTextField();
	registerComponentEdition(tfMin);
	topPanel.add(tfMin);

	cbMax = this.createCheckBox(getResourceString("MAXIMUM"));
	cbMax.setActionCommand("use.max");
	cbMax.addActionListener(this);
	topPanel.add(cbMax);

	tfMax = this.createTextField();
	registerComponentEdition(tfMax);
	topPanel.add(tfMax);

	this.scriptEditor = new ScriptEditorView();
	scriptEditor.setEditable(true);
	registerComponentEdition(scriptEditor);

	// Add all thoses components to the global panel
	this.add(topPanel, BorderLayout.NORTH);

	this.addTab(getResourceString("SCRIPTING_TAB"), scriptEditor);
    }

    private JCheckBox createCheckBox(String title) {
	JCheckBox cb = new JCheckBox(title);
	cb.setForeground(UIUtils.dunesGrayText);
	cb.setHorizontalAlignment(JCheckBox.RIGHT);

	return cb;
    }

    private JTextField createTextField() {
	return new JTextField();
    }

    private JLabel createLabel(String title) {
	JLabel l = new JLabel(title);

	l.setBorder(new LineBorder(UIUtils.dunesGrayBorder));

	return l;
    }

    /**
     * Index-aligned with getAvailableKeysValues: a key at position i is shown as the label at
     * position i, so both arrays must grow together.
     */
    public static String[] getAvailableKeys() {
	return new String[] { "cpu", "mem", "net-io", "sto-io", "sto-size" };
    }

    public static String[] getAvailableKeysValues() {
	return new String[] { "CPU [%]", "MEM [%]", "Network [b/s]",
		"Disk IO {B/s]", "Disk Size [%]" };
    }

    /**
     * Gets the key from a display value.
     */
    public static String getKeyForGaugeValue(String val) {
	// Linear search by label, returning the key at the same index; for example "Network [b/s]"
	// matches index 2 and gives "net-io". Any unlisted text, including null, gives null.
	String[] aval = getAvailableKeysValues();

	for (int i = 0; i < aval.length; i++) {
	    String key = aval[i];

	    if (key.equals(val)) {
		return getAvailableKeys()[i];
	    }
	}

	return null;
    }

    /**
     * Gets the display value from a key.
     */
    public static String getGaugeValueForKey(String val) {
	// Reverse lookup, for example "cpu" gives "CPU [%]"; an unknown or null key gives null.
	String[] aval = getAvailableKeys();

	for (int i = 0; i < aval.length; i++) {
	    String key = aval[i];

	    if (key.equals(val)) {
		return getAvailableKeysValues()[i];
	    }
	}

	return null;
    }

    public Icon getTreeIcon() {
	return this.icon;
    }

    public String getTreeTitle() {
	return this.getPolicyGaugeEventDescriptor().getName();
    }

    public void updateField() {
	super.updateField();

	// A null bound blanks and disables its field here, but a set bound does not enable it;
	// checkbox selection and enabling are done by updateMinMax through setEditable.
	Double min = getPolicyGaugeEventDescriptor().getMinValue();

	if (min != null) {
	    tfMin.setText(min.toString());
	} else {
	    tfMin.setText("");
	    UIUtils.setComponentState(tfMin, false);
	}

	Double max = getPolicyGaugeEventDescriptor().getMaxValue();

	if (max != null) {
	    tfMax.setText(max.toString());
	} else {
	    tfMax.setText("");
	    UIUtils.setComponentState(tfMax, false);
	}

	String k = getPolicyGaugeEventDescriptor().getKey();
	// A key missing from the table yields null, so the key label shows no text.
	String keyName = getGaugeValueForKey(k);

	this.labelKey.setText(keyName);
    }

    /**
     * A set bound selects its checkbox and enables the field only when the component is editable;
     * an unset bound unchecks the box and always disables the field.
     */
    private void updateMinMax() {
	Double min = getPolicyGaugeEventDescriptor().getMinValue();

	if (min != null) {
	    this.cbMin.setSelected(true);
	    UIUtils.setComponentState(tfMin, this.isEditable());
	} else {
	    this.cbMin.setSelected(false);
	    UIUtils.setComponentState(tfMin, false);
	}

	Double max = getPolicyGaugeEventDescriptor().getMaxValue();
	if (max != null) {
	    this.cbMax.setSelected(true);
	    UIUtils.setComponentState(tfMax, this.isEditable());
	} else {
	    this.cbMax.setSelected(false);
	    UIUtils.setComponentState(tfMax, false);
	}
    }

    public Object updateObject() {
	super.updateObject();

	// The checkbox, not the text, decides whether a bound exists: unchecked stores null even if
	// the field holds a number.
	if (this.cbMin.isSelected()) {
	    try {
		Double d = new Double(tfMin.getText());
		getPolicyGaugeEventDescriptor().setMinValue(d);
	    } catch (NumberFormatException e) {
		// Unparsable text is stored as 0 rather than rejected; for example an empty field or "abc"
		// becomes 0.0.
		getPolicyGaugeEventDescriptor().setMinValue(new Double(0));
	    }
	} else {
	    getPolicyGaugeEventDescriptor().setMinValue(null);
	}

	if (this.cbMax.isSelected()) {
	    try {
		Double d = new Double(tfMax.getText());
		getPolicyGaugeEventDescriptor().setMaxValue(d);
	    } catch (NumberFormatException e) {
		getPolicyGaugeEventDescriptor().setMaxValue(new Double(0));
	    }
	} else {
	    getPolicyGaugeEventDescriptor().setMaxValue(null);
	}

	String k = getPolicyGaugeEventDescriptor().getKey();

	return getEditedObject();
    }

    public void setEditable(boolean b) {
	super.setEditable(b);

	this.cbMax.setEnabled(b);
	UIUtils.setComponentState(this.tfMax, b);

	this.cbMin.setEnabled(b);
	UIUtils.setComponentState(this.tfMin, b);

	// Runs after the blanket enable so that, with b true and no minimum set, tfMin ends up
	// disabled and cbMin unchecked.
	this.updateMinMax();
    }

    public void actionPerformed(ActionEvent e) {

	if (e.getSource() == cbMin) {
	    // Only toggles the field; the descriptor changes when updateObject next runs.
	    UIUtils.setComponentState(this.tfMin, cbMin.isSelected());

	} else if (e.getSource() == cbMax) {
	    UIUtils.setComponentState(this.tfMax, cbMax.isSelected());

	} else {
	    super.actionPerformed(e);
	}
    }

    /**
     * Empty, so renaming in the tree changes nothing; the title always comes from the descriptor's
     * name.
     */
    @Override
    public void setTreeTitle(String value) {

    }

}
