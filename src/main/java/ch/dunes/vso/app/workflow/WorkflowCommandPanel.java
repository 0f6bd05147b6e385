/*
 * Shows a "Commands" header above a column of two buttons, execute and schedule, and forwards each
 * click to a delegate together with the current workflow. setWorkflow and setEditable each store
 * their value and then call refresh. refresh enables both buttons from the editable flag and puts
 * the start button back into its execute state.
 */
package ch.dunes.vso.app.workflow;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;
import ch.dunes.vso.gui.VMASortableTableHeader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class WorkflowCommandPanel extends JPanel implements ActionListener{
    private static Localizator _localizator = new Localizator(WorkflowCommandPanel.class.getClassLoader(), "ch/dunes/vso/app/resources/WorkflowCommands");

    private JButton startStopButton;
    private JButton scheduleButton;

    /**
     * Kept so that refresh can restore the start button's icon.
     */
    private Icon startIcon;

    /**
     * Set by setWorkflow and passed unchanged to the delegate, even when it is null.
     */
    private Workflow workflow;

    /**
     * While this is null, button clicks are ignored.
     */
    private WorkflowCommandPanelDelegate delegate;

    // Enables or disables the command buttons
    private boolean editable;
    /**
     * WorkflowCommandPanel constructor.
     */
    public WorkflowCommandPanel() {
        super(new BorderLayout());
        initialize();
    }
    /**
     * Sets the workflow the commands apply to and refreshes the buttons.
     */
    public void setWorkflow(Workflow selected) {
        workflow = selected;
        refresh();
    }
    /**
     * Method initialize.
     */
    private void initialize() {
        this.setOpaque(true);
        this.setBackground(UIUtils.dunesControlBackground);
        VMASortableTableHeader label = new VMASortableTableHeader();
        label.setFont(UIUtils.getNormalTextFont());
        label.setText(_localizator.getResourceString("COMMANDS"));
        // The width of 0 is irrelevant because BorderLayout.NORTH stretches the header across the
        // panel. Only the height of 18 takes effect.
        label.setPreferredSize(new Dimension(0, 18));
        add(label, BorderLayout.NORTH);
        JPanel commandPanel = new JPanel();
        commandPanel.setOpaque(false);
        // Two rows of equal height hold the start button above the schedule button.
        commandPanel.setLayout(new GridLayout(2, 1));
        startIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/startWorkflow.png");
        // "cmd.start" and "cmd.scedule" are the exact action strings the delegate receives.
        startStopButton = createButton(_localizator.getResourceString("EXECUTE"), "/ch/dunes/gui/graphics/buttons/startWorkflow.png", "cmd.start");
        commandPanel.add(startStopButton);
        scheduleButton = createButton(_localizator.getResourceString("SCHEDULE"), "/ch/dunes/gui/graphics/buttons/scheduleExecution.png", "cmd.scedule");
        commandPanel.add(scheduleButton);
        commandPanel.setBorder(new EmptyBorder(0, 4, 0, 4));

        // Placed WEST, so the button column keeps its preferred width instead of filling the
        // panel.
        add(commandPanel, BorderLayout.WEST);
    }

    /**
     * Method createButton.
     * 
     * @param title
     * @param icon
     * @param cmd
     * @return JButton
     */
    private JButton createButton(String title, String icon, String cmd) {
        JButton b = UIUtils.createButton(title, cmd, icon, this);
        return b;
    }

    /**
     * Method refresh.
     */
    public void refresh() {
        // Resets the start button's text, icon and command on every call, so after a refresh it
        // always offers execute whatever workflow is set.
        startStopButton.setEnabled(editable);
        scheduleButton.setEnabled(editable);
        startStopButton.setIcon(startIcon);
        startStopButton.setText(_localizator.getResourceString("EXECUTE"));
        startStopButton.setActionCommand("cmd.start");
        // Relays out the panel in case the changed text alters the button's size.
        revalidate();
    }

    /**
     * @param editable The editable to set.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        refresh();
    }
    
    /**
     * @return Returns the editable.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * The panel listens to both buttons, so the action command is what tells execute apart from
     * schedule.
     */
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        if(delegate != null) {
            delegate.performAction(this, action, workflow);
        }
    }

    public WorkflowCommandPanelDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(WorkflowCommandPanelDelegate delegate) {
        this.delegate = delegate;
    }

}
