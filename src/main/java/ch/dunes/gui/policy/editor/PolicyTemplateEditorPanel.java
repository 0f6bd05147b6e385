/*
 * Edits a PolicyTemplate in two tabs. A general tab holds the name, version, type and description
 * fields, and a script tab holds a PolicyGenericEditionPanel that reports to this class as its
 * delegate. setPolicyTemplate passes the template to the script tab and loads the fields. The
 * fields are written back when a registered component loses focus, and by saveEdition, which saves
 * the script tab first. The selected index of the type combo is stored directly as the template
 * type.
 */
package ch.dunes.gui.policy.editor;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.StringListChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.version.VersionField;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.util.Localizator;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class PolicyTemplateEditorPanel
    extends JTabbedPane
    implements EditionPanelDelegate
{

    /**
     * Looks up every label and choice string in the Editor resource bundle.
     */
    private static Localizator _localizator = new Localizator(
        PolicyTemplateEditorPanel.class.getClassLoader(),
        "ch/dunes/gui/policy/editor/Editor");

    private JTextField tfName;

    private JTextArea taDescription;

    private JComboBox cbType;

    private PolicyGenericEditionPanel genericEditor;

    private PolicyTemplate policyTemplate;

    private VersionField vfVersion;

    public PolicyTemplateEditorPanel()
    {
        initialize();
    }

    private void initialize()
    {
        setBackground(UIManager.getColor("title-background"));
        setOpaque(true);
        setBorder(null);

        JPanel general = createGeneralPanel();
        add(_localizator.getResourceString("GENERAL_TAB"), general);

        genericEditor = new PolicyGenericEditionPanel();
        // Makes this class receive the script panel's create, reset and navigate requests.
        genericEditor.setDelegate(this);
        add(_localizator.getResourceString("SCRIPT_TAB"), genericEditor);
    }

    private JPanel createGeneralPanel()
    {
        JPanel generalPanel = new JPanel(new BorderLayout());
        JPanel centerPanel = new JPanel();

        GridBagConstraints c = new GridBagConstraints();

        GridBagLayout layout = new GridBagLayout();
        centerPanel.setLayout(layout);
        centerPanel.setOpaque(false);
        c.fill = GridBagConstraints.HORIZONTAL;

        // Grid row counter; each field takes the next row.
        int pos = 0;
        c.insets = new Insets(4, 2, 4, 2);
        c.weighty = 0.0;

        tfName = ControllerHelper.createTextField(
            centerPanel, pos++, _localizator.getResourceString("NAME_FIELD"),
            layout, c, null);

        vfVersion = new VersionField();
        ControllerHelper.placeSpecialComponent(
            centerPanel,
            pos++,
            _localizator.getResourceString("VERSION_FIELD"),
            layout, c, vfVersion);
        // Losing focus in the name field writes all fields back through saveObject.
        registerComponentEdition(tfName);

        cbType = ControllerHelper.createPopup(
            centerPanel,
            pos++,
            _localizator.getResourceString("POLICY_TYPE_FIELD"),
            layout, c, (String) null, getPossibleTypes());

        registerComponentEdition(cbType);

        taDescription = ControllerHelper.createTextArea(
            centerPanel, pos++,
            _localizator.getResourceString("DESCRIPTION"),
            layout, c, null);
        // The description area is made editable here.
        UIUtils.setComponentState(taDescription, true);
        registerComponentEdition(taDescription);

        // The separator takes the last row below the description, and it is given all the vertical
        // weight.
        JSeparator lower = new JSeparator();
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.NONE;
        c.weighty = 1.0;
        c.gridy = pos++;
        layout.setConstraints(lower, c);
        centerPanel.add(lower);
        generalPanel.add(centerPanel, BorderLayout.NORTH);
        generalPanel.setOpaque(true);

        generalPanel.setBackground(VSOUIUtils.dunesControlBackground);
        return generalPanel;
    }

    /**
     * Index 0 is any, 1 is host and 2 is VM. updateField passes the stored type to
     * setSelectedIndex, which throws IllegalArgumentException for a value outside -1..2.
     */
    private Object[] getPossibleTypes()
    {
        // the index of each entry is used as the policy template type
        return new String[] {
            _localizator.getResourceString("POLICY_TYPE_ANY"),
            _localizator.getResourceString("POLICY_TYPE_HOST"),
            _localizator.getResourceString("POLICY_TYPE_VM")};
    }

    public PolicyTemplate getPolicyTemplate()
    {
        return policyTemplate;
    }

    /**
     * The script tab is filled first, then the fields. A null template throws NullPointerException
     * in updateField.
     */
    public void setPolicyTemplate(PolicyTemplate template)
    {
        this.policyTemplate = template;
        genericEditor.setPolicyGeneric(template);
        updateField();
    }

    public void updateField()
    {
        // The template's factory must be a VSOFactoryClient, or this cast fails.
        vfVersion.setFactory((VSOFactoryClient) getPolicyTemplate()
            .getFactory());
        vfVersion.setVersionHistory(getPolicyTemplate().getVersionHistory());
        vfVersion.setVersion(getPolicyTemplate().getVersion(),
            VersionableHelper.isLocallyModified(getPolicyTemplate()));
        vfVersion.setElement(getPolicyTemplate());
        tfName.setText(getPolicyTemplate().getName());
        taDescription.setText(getPolicyTemplate().getDescription());

        cbType.setSelectedIndex(getPolicyTemplate().getType());
    }

    /**
     * Writes the name, description, type index and version back into the template. It always
     * returns null.
     */
    protected Object updateObject()
    {
        getPolicyTemplate().setName(tfName.getText());

        getPolicyTemplate().setDescription(taDescription.getText());
        getPolicyTemplate().setType(cbType.getSelectedIndex());
        getPolicyTemplate().setVersion(vfVersion.getVersion());
        return null;
    }

    /**
     * Every registered component saves on focus loss, and checkboxes also save when they are
     * toggled.
     */
    protected void registerComponentEdition(JComponent c)
    {
        c.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                saveObject();
            }
        });

        if (c instanceof JCheckBox)
        {
            ((JCheckBox) c)
                .addActionListener(getUpdateActionListener());
        }
        else if (c instanceof JComboBox)
        {

        }
    }

    private ActionListener getUpdateActionListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveObject();
            }
        };
    }

    private void saveObject()
    {
        updateObject();
    }

    /**
     * The script tab is saved first so the selected node's editor writes back, then the general
     * fields are saved.
     */
    public void saveEdition()
    {
        genericEditor.saveEdition();
        saveObject();
    }

    /**
     * Delegate implementation
     */
    public PolicyItem createPolicyItem(
        PolicyGenericEditionPanel editionPanel,
        PolicyGeneric pol, String sudgestedTag)
    {
        // Asks the user to pick host or virtual machine. Cancelling returns null, and no item is
        // created. The item type is the chosen index plus 1, so host gives 1 and virtual machine
        // gives 2. The suggested tag becomes the new item's first constructor argument.
        Frame f = UIUtils.getParentFrame(this);
        int type = 0;
        String[] possible = new String[] {
            _localizator.getResourceString("ITEM_TYPE_HOST"),
            _localizator.getResourceString("ITEM_TYPE_VIRTUAL_MACHINE")};

        String ret = StringListChooser.chooseString(f,
            _localizator.getResourceString("ITEM_TYPE_CHOOSER"),
            _localizator.getResourceString("ITEM_TYPE"), possible);

        if (ret == null)
            return null;

        for (int i = 0; i < possible.length; i++)
        {
            String ps = possible[i];
            if (ps.equals(ret))
            {
                type = i + 1;
                break;
            }
        }
        PolicyItemObject pis = new PolicyItemObject(sudgestedTag, null);
        pis.setType(type);
        return pis;
    }

    public void navigateElement(Object element)
    {
    }

    public Object resetPolicyItem(
        PolicyGenericEditionPanel editionPanel, PolicyItemObject pi)
    {
        return null;
    }

}
