/*
 * Shows a "Commands" header over a column of start/stop, reset and edit buttons for one policy.
 * setPolicy and setEditable both call refresh, which enables the buttons from the editable flag
 * and then narrows that by the policy's state. The start/stop button swaps its icon, text and
 * action command between starting and stopping. Every click forwards the button's action command
 * and the current policy to the delegate, which does the actual work; with no delegate, clicks do
 * nothing.
 */
package ch.dunes.vso.app.policy;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.dunes.Policy;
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

public class PolicyCommandPanel extends JPanel implements ActionListener
{
	private static Localizator _localizator = new Localizator(PolicyCommandPanel.class.getClassLoader(),
	                                                          "ch/dunes/vso/app/resources/PolicyCommands");
	
	private JButton startStopButton;
	private JButton editButton;
	private JButton resetButton;
	
	private Icon startIcon;
	private Icon stopIcon;
	
	private Policy policy;
	/**
	 * Receives every button action; may be null.
	 */
	private PolicyCommandPanelDelegate delegate;
	
	// Whether the policy may be controlled; if not, the command buttons are disabled.
	private boolean editable;
	
  
  public PolicyCommandPanel()
  {
    super(new BorderLayout());
    initialize();
  }
  

  public void setPolicy(Policy newPolicy)
  {
    policy = newPolicy;
    refresh();
  }

  
  // PRIVATES -------------------------------------------------------------------------------------------------------
  private void initialize()
  {
    setOpaque(true);
    setBackground(UIUtils.dunesControlBackground);
    
    VMASortableTableHeader cell = new VMASortableTableHeader();
    cell.setFont(UIUtils.getNormalTextFont());
    cell.setText(_localizator.getResourceString("COMMANDS"));
    // Width 0 lets BorderLayout stretch the header across the top; only the 18 px height matters.
    cell.setPreferredSize(new Dimension(0, 18));
    
    add(cell, BorderLayout.NORTH);
    
    JPanel commandPanel = new JPanel();
    commandPanel.setOpaque(false);
    // Three rows, one per button, filled top to bottom as start/stop, reset, edit.
    commandPanel.setLayout(new GridLayout(3, 1));
    
    // Kept so refresh can swap the start/stop icon without reloading the images.
    startIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/startWorkflow.png");
    stopIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/stopPolicy_16x16.png");
    
    // Start/Stop
    startStopButton = createButton(_localizator.getResourceString("START"),
                                   "/ch/dunes/gui/graphics/buttons/startWorkflow.png",
                                   "cmd.start");
    // Starts in the "start" form; refresh switches it once a policy is set.
    commandPanel.add(startStopButton);
    
    // Reset
    resetButton = createButton(_localizator.getResourceString("RESET"),
                                   "/ch/dunes/gui/graphics/buttons/reset_16x16.png",
                                   "cmd.reset");
    commandPanel.add(resetButton);
    
    // Edit
    editButton = createButton(_localizator.getResourceString("EDIT"),
                                   "/ch/dunes/gui/graphics/buttons/edit_16x16.png",
                                   "cmd.edit");
    commandPanel.add(editButton);
    
    // 4 px padding on the left and right only.
    commandPanel.setBorder(new EmptyBorder(0, 4, 0, 4));
    add(commandPanel, BorderLayout.WEST);
  }
  
  
  private JButton createButton(String title, String icon, String cmd)
  {
    // The panel listens to every button, and the command string tells actionPerformed which button
    // was pressed.
    JButton button = UIUtils.createButton(title,
                                          cmd,
                                          icon,
                                          (ActionListener) this);
    
    return button;
  }
  
  
  /**
   * With a null policy the buttons keep their previous state and only the layout is revalidated.
   */
  public void refresh()
  {
    // Update control based on the policy
    if (policy != null)
    {
      // Editable sets the baseline; the state checks below can only disable buttons further.
      startStopButton.setEnabled(editable);
      editButton.setEnabled(editable);
      resetButton.setEnabled(editable);
      
      String state = policy.getState();
      // A null state is treated as an unknown state.
      if (state == null)
        state = "";
      
      // Started
      if (state.equals("started"))
      {
        startStopButton.setIcon(stopIcon);
        startStopButton.setText(_localizator.getResourceString("STOP"));
        startStopButton.setActionCommand("cmd.stop");
        
        // A started policy cannot be edited even when editable, while reset stays available.
        editButton.setEnabled(false);
      }
      // Stopped
      else if (state.equals("stopped"))
      {
        startStopButton.setIcon(startIcon);
        startStopButton.setText(_localizator.getResourceString("START"));
        startStopButton.setActionCommand("cmd.start");
      }
      else
      {
        // Any other state, such as "", disables start/stop and reset, while edit still follows
        // editable.
        startStopButton.setEnabled(false);
        resetButton.setEnabled(false);
      }
    }

    // The start/stop text can change width, so the layout is recomputed.
    revalidate();
  }
  
  
  public void setEditable(boolean flag)
  {
    // editable defaults to false, so the buttons stay disabled after setPolicy until this is
    // called with true.
    editable = flag;
    refresh();
  }
  
  
  public boolean isEditable()
  {
		return editable;
	}
  
  
  /* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// One of cmd.start, cmd.stop, cmd.reset or cmd.edit, set by createButton or refresh.
		String action = e.getActionCommand();
    if (delegate != null)
    {
      // The policy is null if a button is clicked before setPolicy.
      delegate.performAction(this, action, policy);
    }
	}
	
	
  
  // PROPERTIES -----------------------------------------------------------------------------------------------------
  public PolicyCommandPanelDelegate getDelegate()
  {
		return delegate;
	}
  
  
  public void setDelegate(PolicyCommandPanelDelegate delegate)
  {
		this.delegate = delegate;
	}
  

}
