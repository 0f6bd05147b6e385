/*
 * Shows one selected debug location: its script in a read-only editor with the debugged line and
 * breakpoints marked, its script slot entries, and an expression evaluator, plus toolbar actions
 * that send step, resume, suspend and stop commands to the debugger factory. Setting a location
 * runs selectionChanged, which reloads the script, breakpoints and entries and then recomputes
 * action enablement from the workflow token's global state. Each command action disables the
 * controls before calling the factory, and they stay disabled until a later selectionChanged,
 * debugLocationChanged or reload call runs setupActions again. initialize must build the
 * components first, because every other method uses the editor, button, text area and result field
 * it creates.
 */
package ch.dunes.gui.debugger;

import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.ApplicationToolbar;
import ch.dunes.gui.jedit.BreakpointListener;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.BreakpointHelper;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.ScriptSlotEntry;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemRunnable;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.script.editor.ScriptEditorView;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.state.ScriptModuleStateHelper;
import ch.dunes.vso.state.WorkflowStateHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class DebugLocationPane extends DebuggerComponent implements DebugEntryPanelAdaptor {

  private ScriptEditorView editorView;
  private JButton elementButton;
  private DebugEntryPane entryPanel;
  private JTextArea invokerTextArea;
  private JTextField resultTextField;
  private JSplitPane subSplit;
  /**
   * The location the pane displays; null means nothing is selected, and each command action checks
   * for null before acting.
   */
  private DebugLocation debugLocation;

  /**
   * Steps over at the selected location's id. Disabling the actions first means a second click
   * cannot send another command while the debugger works, and any failure goes to the adaptor's
   * error handler.
   */
  public Action action_stepOver = new AbstractAction(_local.getResourceString("STEP_OVER")) {

    @Override
    public void actionPerformed(ActionEvent e) {
      DebugLocation location = getSelectedDebugLocation();
      if (location != null) {
        try {
          disableAllActions();
          getDebuggerPane().getDebuggerFactory().stepOver(location.getId());
        } catch (Exception ex) {
          getDebuggerPane().errorHandler(ex);
        }
      }
    }
  };

  public Action action_stepInto = new AbstractAction(_local.getResourceString("STEP_INTO")) {

    @Override
    public void actionPerformed(ActionEvent e) {
      DebugLocation location = getSelectedDebugLocation();
      if (location != null) {
        try {
          disableAllActions();
          getDebuggerPane().getDebuggerFactory().stepInto(location.getId());
        } catch (Exception ex) {
          getDebuggerPane().errorHandler(ex);
        }
      }
    }
  };
  public Action action_stepReturn = new AbstractAction(_local.getResourceString("STEP_RETURN")) {

    @Override
    public void actionPerformed(ActionEvent e) {
      DebugLocation location = getSelectedDebugLocation();
      if (location != null) {
        try {
          disableAllActions();
          getDebuggerPane().getDebuggerFactory().stepReturn(location.getId());
        } catch (Exception ex) {
          getDebuggerPane().errorHandler(ex);
        }
      }
    }
  };
  /**
   * Unlike the stepping commands, stop cancels the location's whole workflow token through
   * IVSOFactory, using the current VSO user's input token rather than the location id.
   */
  public Action action_stop = new AbstractAction(_local.getResourceString("STOP")) {

    @Override
    public void actionPerformed(ActionEvent e) {
      DebugLocation location = getSelectedDebugLocation();
      if (location != null) {
        try {
          disableAllActions();
          IUserToken userToken = ((IVSOFactory) getDebuggerPane().getDebuggerFactory()).getVSOUser().getInputUserToken();
          ((IVSOFactory) getDebuggerPane().getDebuggerFactory()).cancelWorkflow(location.getWorkflowToken(), userToken);
        } catch (Exception ex) {
          getDebuggerPane().errorHandler(ex);
        }
      }
    }
  };
  public Action action_resume = new AbstractAction(_local.getResourceString("RESUME")) {

    @Override
    public void actionPerformed(ActionEvent e) {
      DebugLocation location = getSelectedDebugLocation();
      if (location != null) {
        try {
          disableAllActions();
          getDebuggerPane().getDebuggerFactory().resume(location.getId());
        } catch (Exception ex) {
          getDebuggerPane().errorHandler(ex);
        }
      }
    }
  };
  /**
   * Only recomputes which actions are enabled; the script, breakpoints and entries are not fetched
   * again.
   */
  public Action action_reload = new AbstractAction(_local.getResourceString("RELOAD")) {

    @Override
    public void actionPerformed(ActionEvent e) {
      reloadTable();
    }
  };
  /**
   * Enabled only while the token is running (see setupActions), so suspend and the stepping
   * commands are never enabled at the same time.
   */
  public Action action_suspend = new AbstractAction(_local.getResourceString("SUSPEND")) {

    @Override
    public void actionPerformed(ActionEvent e) {
      DebugLocation location = getSelectedDebugLocation();
      if (location != null) {
        try {
          disableAllActions();
          getDebuggerPane().getDebuggerFactory().suspend(location.getId());
        } catch (Exception ex) {
          getDebuggerPane().errorHandler(ex);
        }
      }

    }
  };
  public Action action_invoke = new AbstractAction(_local.getResourceString("EVALUATE")) {

    @Override
    public void actionPerformed(ActionEvent ae) {
      evaluateString();
    }
  };

  /**
   * The adaptor is stored before initialize, because the listeners and actions built there reach
   * the factory through getDebuggerPane.
   */
  public DebugLocationPane(DebuggerAdaptor pane) {
    setDebuggerPane(pane);
    initialize();
  }

  public DebugLocation getSelectedDebugLocation() {
    return debugLocation;
  }

  /**
   * Every call refreshes the whole view, even when the same location is passed again.
   */
  public void setSelectedDebugLocation(DebugLocation debugLocation) {
    this.debugLocation = debugLocation;
    selectionChanged();
  }

  /**
   * Builds a horizontal split with the editor on one side and the entry panel plus evaluator on
   * the other, then a toolbar holding the command buttons and a button naming the debugged
   * element.
   */
  protected void initialize() {
    // 1/ upper part with the editor
    entryPanel = new DebugEntryPane(this);
    entryPanel.setBorder(new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder));

    subSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    subSplit.setDividerSize(8);
    subSplit.setBorder(new EmptyBorder(0, 0, 0, 0));

    editorView = new ScriptEditorView();
    editorView.setDebugEnabled(true);
    editorView.setEditable(false);
    // Toggling a gutter mark mirrors it on the server. Adding posts a breakpoint for the object
    // id, element name and line. Removing fetches all breakpoints, filters them to this object and
    // element, and deletes each one on that line.
    editorView.addBreakpointListener(new BreakpointListener() {

      @Override
      public void setBreakpointAtLine(int lineno, boolean active) {
        DebugLocation location = getSelectedDebugLocation();
        if (active) {
          try {
            ((IVSOFactoryClient) getDebuggerPane().getDebuggerFactory()).addBreakpoint(location.getDunesObjectId(),
              location.getElementName(), lineno);
          } catch (Exception e) {
            e.printStackTrace();
            // A failed server call toggles the mark back, so the editor keeps showing the server's
            // state.
            editorView.toggleBreakPoint(lineno);
          }
        } else {
          try {
            List<Breakpoint> bktList = ((IVSOFactoryClient) getDebuggerPane().getDebuggerFactory()).getAllBreakpoints();
            if (bktList != null) {
              bktList = BreakpointHelper.getReleventBreakpoints(bktList, location.getDunesObjectId(), location.getElementName());
              for (Breakpoint bkt : bktList) {
                if (bkt.getLineNumber() == lineno) {
                  ((IVSOFactoryClient) getDebuggerPane().getDebuggerFactory()).removeBreakpoint(bkt.getId());
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            editorView.toggleBreakPoint(lineno);
          }
        }
        // Other views are notified even when the server call failed and the mark was reverted.
        VSOApplicationFrame.breakpointChanged(editorView);
      }

      @Override
      public void removeBreakpoint(String id) {
        // Only line-based toggling is handled from this editor; the id-based callbacks throw.
        throw new UnsupportedOperationException("Not implemented yet!!!");
      }

      @Override
      public void enableBreakpoint(String id) {
        throw new UnsupportedOperationException("Not implemented yet!!!");
      }

      @Override
      public void disableBreakpoint(String id) {
        throw new UnsupportedOperationException("Not implemented yet!!!");
      }
    });
    subSplit.setTopComponent(editorView);
    JPanel leftPanel = new JPanel(new BorderLayout());
    leftPanel.add(entryPanel);
    leftPanel.add(createInvokerArea(), java.awt.BorderLayout.SOUTH);
    subSplit.setBottomComponent(leftPanel);

    JPanel bottomPanel = new JPanel(new BorderLayout());
    // Clicking resolves the location's object through the factory and hands it to the adaptor to
    // navigate.
    elementButton = UIUtils.createButton(new AbstractAction("") {

      @Override
      public void actionPerformed(ActionEvent ae) {
        DebugLocation location = getSelectedDebugLocation();
        if (location != null) {
          Object dunesObject = location.getObject((IVSOFactory) getDebuggerPane().getDebuggerFactory());
          getDebuggerPane().navigateLocation(location, dunesObject);
        }
      }
    });
    elementButton.setBorder(new EmptyBorder(3, 2, 4, 2));

    bottomPanel.add(subSplit);
    
    // assemble ://////////
    add(bottomPanel);

    
    ApplicationToolbar tb = new ApplicationToolbar();
    add(tb, java.awt.BorderLayout.NORTH);

    JLabel debugInfoLabel = new JLabel(_local.getResourceString("DEBUGGER") + " : ");
    debugInfoLabel.setBorder(new EmptyBorder(1,0,1,0));
    debugInfoLabel.setFont(UIUtils.getTitleTextFont());
    
    JToolBar tools = new JToolBar();
    tools.setBorder(new SoloLineBorder(SwingConstants.EAST,UIUtils.dunesGrayBorder));
    tools.setFloatable(false);
    tools.setRollover(true);
    addActionToolbar(tools, action_stepOver, "Debug-StepOver-16x16.png");
    addActionToolbar(tools, action_stepInto, "Debug-StepIn-16x16.png");
    addActionToolbar(tools, action_stepReturn, "Debug-StepOut-16x16.png");
    addActionToolbar(tools, action_resume, "Debug-Resume-16x16.png");
    addActionToolbar(tools, action_suspend, "/ch/dunes/vso/app/resources/images/Pause-16x16.gif");
    addActionToolbar(tools, action_stop, "/ch/dunes/vso/app/resources/images/Stop-16x16.gif");
    
    tb.setToolbar("actions", tools, 1);
    tb.setToolbar("info",elementButton, 4);
    
  }

  /**
   * The action's localized name becomes the tooltip and the text is then cleared, so the button
   * shows only the icon. Some toolbar entries pass a bare file name and others a full resource
   * path; both go unchanged to UIUtils.getIconImage.
   */
  private JButton addActionToolbar( JComponent tb, Action action, String iconName) {
    JButton button = new RolloverButton(action);
    button.setIcon(UIUtils.getIconImage(this, iconName));
    button.setToolTipText(button.getText());
    button.setText(null);
    tb.add(button);
    return button;
  }

  /**
   * For a workflow, the script shown belongs to the item named by the location's element name, and
   * breakpoints are filtered by workflow id and element name. For a script module, the whole
   * module script is shown, and breakpoints are filtered by id alone. Any other object leaves the
   * text empty and the icon null, but still enables the button.
   */
  private void selectionChanged() {
    DebugLocation location = getSelectedDebugLocation();

    // With no location these defaults stay, so the editor is cleared and setDebuggedLine receives
    // 0.
    String txt = "";
    int lineno = 0;
    if (location != null) {
      String beautyName = "";
      Icon icon = null;
      Object dunesObject = location.getObject((IVSOFactory) getDebuggerPane().getDebuggerFactory());
      if (dunesObject instanceof Workflow) {
        Workflow wfo = (Workflow) dunesObject;
        WorkflowItem item = wfo.findItemWithName(location.getElementName());
        // An item that is not runnable, or a missing item, leaves the text empty.
        if (item instanceof WorkflowItemRunnable) {
          txt = ((WorkflowItemRunnable) item).getScriptContent();
        }
        beautyName = wfo.getName();
        icon = WorkflowStateHelper.getIcon(wfo, false);
        loadBreakpoints(wfo.getId(), location.getElementName());
      } else if (dunesObject instanceof ScriptModule) {
        ScriptModule sm = (ScriptModule) dunesObject;
        txt = sm.getScriptModuleContent().getScript();
        beautyName = sm.getSignature();
        icon = ScriptModuleStateHelper.getIcon(sm, false);
        loadBreakpoints(sm.getId(), null);
      }
      elementButton.setText(beautyName);
      elementButton.setIcon(icon);
      elementButton.setEnabled(true);
      lineno = location.lineNumber;

      loadEntries(location);

    } else {
      elementButton.setText(_local.getResourceString("NOTHING_SELECTED"));
      elementButton.setIcon(null);
      elementButton.setEnabled(false);
      entryPanel.setEntries(null);
    }
    editorView.setText(txt);
    editorView.setDebuggedLine(lineno);
    // Runs last so that controls disabled by a command become usable again once the new state is
    // displayed.
    setupActions();
  }

  /**
   * A null parent id fetches the top-level slot entries; deeper levels come later through
   * getChildrenEntries. On failure the panel is emptied before the error is reported, so stale
   * entries never remain.
   */
  private void loadEntries(DebugLocation location) {
    try {
      List<ScriptSlotEntry> entries = ((IVSOFactory) getDebuggerPane().getDebuggerFactory()).getScriptSlotEntries(location.getId(), null);
      entryPanel.setEntries(entries);

    } catch (Exception ex) {
      entryPanel.setEntries(null);
      getDebuggerPane().errorHandler(ex);
    }
  }

  public void reloadTable() {
    setupActions();
  }

  /**
   * If the fetch fails or returns null, setBreakpoints receives null; the failure is only printed,
   * not reported to the user.
   */
  private void loadBreakpoints(String id, String elementName) {
    List<Breakpoint> relevantList = null;
    try {
      List<Breakpoint> bktList = ((IVSOFactoryClient) getDebuggerPane().getDebuggerFactory()).getAllBreakpoints();
      if (bktList != null) {
        relevantList = BreakpointHelper.getReleventBreakpoints(bktList, id, elementName);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    editorView.setBreakpoints(relevantList);
  }

  /**
   * Also makes the evaluator read-only so nothing can be typed while a command runs; action_reload
   * is left alone, so reload stays usable.
   */
  private void disableAllActions() {
    action_stepOver.setEnabled(false);
    action_stepInto.setEnabled(false);
    action_stepReturn.setEnabled(false);
    action_resume.setEnabled(false);
    action_stop.setEnabled(false);
    action_suspend.setEnabled(false);
    invokerTextArea.setEditable(false);
    action_invoke.setEnabled(false);
  }

  /**
   * The step, stop, resume and evaluate controls are enabled only when the token's global state is
   * "suspended", and suspend only when it is "running". For example, "running" enables only
   * suspend, and "suspended" enables all but suspend.
   */
  private void setupActions() {
    DebugLocation location = getSelectedDebugLocation();
    if (location != null) {
      boolean shouldBeEnabled = "suspended".equals(location.getWorkflowToken().getGlobalState());
      action_stepOver.setEnabled(shouldBeEnabled);
      action_stepInto.setEnabled(shouldBeEnabled);
      action_stepReturn.setEnabled(shouldBeEnabled);
      action_stop.setEnabled(shouldBeEnabled);
      action_resume.setEnabled(shouldBeEnabled);
      invokerTextArea.setEditable(shouldBeEnabled);
      action_invoke.setEnabled(shouldBeEnabled);
      if ("running".equals(location.getWorkflowToken().getGlobalState())) {
        action_suspend.setEnabled(true);
      } else {
        action_suspend.setEnabled(false);
      }
    } else {
      action_stepOver.setEnabled(false);
      action_stepInto.setEnabled(false);
      action_stepReturn.setEnabled(false);
      action_resume.setEnabled(false);
      action_stop.setEnabled(false);
      action_suspend.setEnabled(false);
    }
  }

  /**
   * The event type is ignored; every event triggers the same full refresh.
   */
  public void debugLocationChanged(DebugLocation location, String eventType) {
    reloadTable();
    selectionChanged();
  }

  /**
   * A proportional divider location only takes effect once the split pane has a size, so it is set
   * after the first refresh.
   */
  public void startup() {
    reloadTable();
    selectionChanged();
    subSplit.setDividerLocation(0.5);
  }

  /**
   * Called by the entry panel to expand an entry, fetching the selected location's slot entries
   * under that entry's id; it returns null after reporting any error.
   */
  @Override
  public java.util.List<ScriptSlotEntry> getChildrenEntries(ScriptSlotEntry entry) {
    try {
      DebugLocation location = getSelectedDebugLocation();
      java.util.List<ScriptSlotEntry> entries = ((IVSOFactory) getDebuggerPane().getDebuggerFactory()).getScriptSlotEntries(
        location.getId(), entry.getId());
      return entries;
    } catch (Exception ex) {
      getDebuggerPane().errorHandler(ex);
    }
    return null;
  }

  /**
   * Empty input does nothing. A result is shown in blue and a null result as blank text. An
   * exception's message is shown in red, and the pane is refreshed anyway, so the entries reflect
   * any change made by the expression and the controls are re-enabled before the cursor is
   * restored.
   */
  protected void evaluateString() {
    String txt = invokerTextArea.getText();
    if (txt.length() != 0) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      disableAllActions();
      DebugLocation location = getSelectedDebugLocation();
      try {
        Object res = getDebuggerPane().getDebuggerFactory().evalScript(location.getId(), txt);
        resultTextField.setForeground(Color.blue);
        if (res != null) {
          resultTextField.setText(res.toString());
        } else {
          resultTextField.setText("");
        }
      } catch (Exception ex) {
        resultTextField.setForeground(Color.red);
        resultTextField.setText(ex.getMessage());
      }

      reloadTable();
      selectionChanged();
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Creates invokerTextArea and resultTextField, so it must run inside initialize before
   * disableAllActions or setupActions use them. The button follows action_invoke's enabled state.
   */
  public Component createInvokerArea() {
    JPanel panel = new JPanel(new BorderLayout());
    invokerTextArea = new JTextArea();
    invokerTextArea.setFont(new Font("Courier", Font.BOLD, UIUtils.FONT_BASE));
    invokerTextArea.setBackground(SystemColor.text);
    JScrollPane pane = new JScrollPane(invokerTextArea);
    pane.setBorder(new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder));
    // The small preferred height keeps the input short, leaving most of the height to the entry
    // panel above it.
    pane.setPreferredSize(new Dimension(40, 40));

    resultTextField = new JTextField();
    resultTextField.setFont(new Font("Courier", Font.BOLD, UIUtils.FONT_BASE));
    resultTextField.setEditable(false);
    resultTextField.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
    resultTextField.setBackground(UIUtils.dunesControlBackground);

    panel.add(pane);
    panel.add(resultTextField, java.awt.BorderLayout.SOUTH);
    
    JButton btn = new JButton(action_invoke);
    panel.add(btn, BorderLayout.EAST);

    return panel;
  }

}
