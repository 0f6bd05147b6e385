/*
 * Provides four debugger commands (resume, step into, step over and step return) as toolbar
 * buttons and as F8, F5, F6 and F7 key bindings for the workflow token passed to update. Each
 * command reads the token's current debug location, disables all four actions, tells the
 * registered listeners, and then calls the token's factory with the location id. The actions stay
 * disabled until a later update finds the token suspended in debug again. A Toolkit-wide key
 * listener, registered in addNotify and removed in removeNotify, also fires the F8 and F6
 * commands.
 */
package ch.dunes.gui.debugger;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.IDebuggerFactory;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenHelper;
import ch.dunes.util.Localizator;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebuggerToolbar extends JToolBar {
  private static final long serialVersionUID = -2742663145833708989L;
  private static Localizator _localizator = new Localizator(DebuggerToolbar.class.getClassLoader(), 
      "ch.dunes.gui.debugger.Debugger");

  private static final Logger LOGGER = LoggerFactory
      .getLogger(DebuggerToolbar.class);

  /**
   * Notified in the order added, before each command reaches the factory.
   */
  private final List<DebuggerActionListener> debuggerActionListeners = new ArrayList<DebuggerActionListener>();

  /**
   * Keystrokes are declared before their actions because each action's initializer reads its
   * keystroke field, and Java runs field initializers in declaration order.
   */
  private final KeyStroke resumeKeystroke = KeyStroke.getKeyStroke(
      KeyEvent.VK_F8, 0);
  private final Action resumeAction = new AbstractAction(_localizator.getResourceString("RESUME"),
          UIUtils.getIconImage(this, "/ch/dunes/gui/debugger/Debug-Resume-16x16.png")) {
    private static final long serialVersionUID = 1L;
    {
      putValue(Action.ACCELERATOR_KEY, resumeKeystroke);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      // With no token or no location, nothing happens.
      DebugLocation selected = getCurrentDebugLocation();
      if (selected != null) {
        try {
          // Disabling first means a repeated key press or click is refused until update re-enables
          // the actions; if the factory call throws, they stay disabled and only the message is
          // logged.
          disableActions();
          notifyDebuggerActionListeners();
          getDebuggerFactory().resume(selected.getId());
        } catch (Exception e) {
          handleException(e);
        }
      }
    }
  };

  private final KeyStroke stepIntoKeystroke = KeyStroke.getKeyStroke(
          KeyEvent.VK_F5, 0);
  private final Action stepIntoAction = new AbstractAction(_localizator.getResourceString("STEP_INTO"),
          UIUtils.getIconImage(this, "/ch/dunes/gui/debugger/Debug-StepIn-16x16.png")) {
    private static final long serialVersionUID = 1L;
    {
      putValue(Action.ACCELERATOR_KEY, stepIntoKeystroke);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      DebugLocation selected = getCurrentDebugLocation();
      if (selected != null) {
        try {
          disableActions();
          notifyDebuggerActionListeners();
          getDebuggerFactory().stepInto(selected.getId());
        } catch (Exception e) {
          handleException(e);
        }
      }
    }
  };

  private final KeyStroke stepOverKeystroke = KeyStroke.getKeyStroke(
      KeyEvent.VK_F6, 0);
  private final Action stepOverAction = new AbstractAction(_localizator.getResourceString("STEP_OVER"),
          UIUtils.getIconImage(this, "/ch/dunes/gui/debugger/Debug-StepOver-16x16.png")) {
    private static final long serialVersionUID = 1L;
    {
      putValue(Action.ACCELERATOR_KEY, stepOverKeystroke);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      DebugLocation selected = getCurrentDebugLocation();
      if (selected != null) {
        try {
          disableActions();
          notifyDebuggerActionListeners();
          getDebuggerFactory().stepOver(selected.getId());
        } catch (Exception e) {
          handleException(e);
        }
      }
    }
  };

  private final KeyStroke stepReturnKeystroke = KeyStroke.getKeyStroke(
      KeyEvent.VK_F7, 0);
  private final Action stepReturnAction = new AbstractAction(_localizator.getResourceString("STEP_RETURN"),
          UIUtils.getIconImage(this, "/ch/dunes/gui/debugger/Debug-StepOut-16x16.png")) {
    private static final long serialVersionUID = 1L;
    {
      putValue(Action.ACCELERATOR_KEY, stepReturnKeystroke);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      DebugLocation selected = getCurrentDebugLocation();
      if (selected != null) {
        try {
          disableActions();
          notifyDebuggerActionListeners();
          getDebuggerFactory().stepReturn(selected.getId());
        } catch (Exception e) {
          handleException(e);
        }
      }
    }
  };

  /**
   * Declared after the actions so that the map holds initialized actions. Only F8 and F6 are
   * mapped, so the application-wide listener fires resume and step over alone; lookups use the key
   * code only, so modifier keys are not checked.
   */
  private final Map<Integer, Action> KEY_CODE_TO_ACTION = new HashMap<Integer, Action>() {
    private static final long serialVersionUID = 1L;
    {
      put(resumeKeystroke.getKeyCode(), resumeAction);
      put(stepOverKeystroke.getKeyCode(), stepOverAction);
    }
  };

  private WorkflowToken token;
  /**
   * When set, update keeps step into disabled while the token is suspended on a nested-workflow
   * element.
   */
  private boolean restrictNestedWorkflows;
  private AWTEventListener functionKeyListener;

  public DebuggerToolbar() {
    initialize();
  }

  public boolean isRestrictNestedWorkflows() {
    return restrictNestedWorkflows;
  }

  public void setRestrictNestedWorkflows(boolean restrictNestedWorkflows) {
    this.restrictNestedWorkflows = restrictNestedWorkflows;
  }

  /**
   * Stores the token first, since the actions read their location and factory from it. Suspended
   * in debug enables all four actions, or all but step into under the nested-workflow restriction;
   * any other state disables all four.
   */
  public void update(WorkflowToken token) {
    this.token = token;
    if (WorkflowTokenHelper.isSuspendedInDebug(token)) {
      if (restrictNestedWorkflows && WorkflowTokenHelper.isSuspendeOnNestedWorkflowElements(token)) {
        disableNestedWorkflowElementsActions();
      } else {
        enableActions();
      }
    } else {
      disableActions();
    }
  }

  protected void initialize() {
    // Actions start disabled until the first update with a suspended token.
    setActionsEnabled(false);
    setRollover(true);
    setFloatable(false);
    setBorder(VCONimbusBorders.WORKFLOW_TRACE_PANEL_TOOLBAR_BORDER);
    setOrientation(SwingConstants.HORIZONTAL);
    setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
    setOpaque(true);

    // Only creates the listener; registering it waits until addNotify.
    applyFunctionKeysWorkArround();
    placeToolsButtons(this);
  }

  private void placeToolsButtons(JToolBar toolBar) {
    toolBar.add(createButton(resumeAction, resumeKeystroke, "RESUME_TOOLTIP"));
    // WHEN_IN_FOCUSED_WINDOW lets the keys work while any component in the toolbar's window has
    // focus, not only the toolbar.
    toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(resumeKeystroke,
        "resume");
    toolBar.getActionMap().put("resume", resumeAction);

    toolBar.add(createButton(stepIntoAction, stepIntoKeystroke, "STEP_INTO_TOOLTIP"));
    toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        stepIntoKeystroke, "stepInto");
    toolBar.getActionMap().put("stepInto", stepIntoAction);

    toolBar.add(createButton(stepOverAction, stepOverKeystroke, "STEP_OVER_TOOLTIP"));
    toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        stepOverKeystroke, "stepOver");
    toolBar.getActionMap().put("stepOver", stepOverAction);

    toolBar.add(createButton(stepReturnAction, stepReturnKeystroke, "STEP_RETURN_TOOLTIP"));
    toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        stepReturnKeystroke, "stepReturn");
    toolBar.getActionMap().put("stepReturn", stepReturnAction);
  }

  /**
   * Text is cleared so the button shows only the action's icon; the tooltip is the localized text
   * with the keystroke's text as its argument, and the button is not focusable, so clicking it
   * leaves focus where it was.
   */
  private JButton createButton(Action action, KeyStroke keystroke, String toolTip) {
    JButton runButton = new JButton(action);
    runButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    runButton.setToolTipText(_localizator.getResourceString(toolTip, 
        new Object[] { UIUtils.getKeyStrokeText(keystroke) }));
    runButton.setFocusable(false);
    runButton.setText(null);
    return runButton;
  }

  public void enableActions() {
    setActionsEnabled(true);
  }

  public void disableActions() {
    setActionsEnabled(false);
  }

  private void setActionsEnabled(boolean b) {
    resumeAction.setEnabled(b);
    stepIntoAction.setEnabled(b);
    stepOverAction.setEnabled(b);
    stepReturnAction.setEnabled(b);
  }

  /**
   * Used when stepping into a nested workflow element is restricted: the other three commands stay
   * available.
   */
  private void disableNestedWorkflowElementsActions() {
    resumeAction.setEnabled(true);
    stepIntoAction.setEnabled(false);
    stepOverAction.setEnabled(true);
    stepReturnAction.setEnabled(true);
  }

  public void addDebuggerActionListener(DebuggerActionListener lsnr) {
    debuggerActionListeners.add(lsnr);
  }

  public void removeDebuggerActionListener(DebuggerActionListener lsnr) {
    debuggerActionListeners.remove(lsnr);
  }

  private void notifyDebuggerActionListeners() {
    for (DebuggerActionListener lsnr : debuggerActionListeners) {
      lsnr.beforeCommandExecuted();
    }
  }

  /**
   * Creates a listener for key events across the whole application. addNotify registers it through
   * Toolkit, and removeNotify removes it when the toolbar leaves its parent. It
   * consumes the key and calls the action only while the action is enabled. getCurrentDebugLocation
   * returning null also prevents the command.
   */
  private void applyFunctionKeysWorkArround() {
    functionKeyListener = new AWTEventListener() {
      @Override
      public void eventDispatched(AWTEvent event) {
        // Only presses count. The action runs with a null event, which the actions never read;
        // because it disables all actions before calling the factory, the same press arriving
        // through the key bindings finds it disabled.
        if (event.getID() == KeyEvent.KEY_PRESSED) {
          KeyEvent ke = (KeyEvent) event;
          Action action = KEY_CODE_TO_ACTION.get(ke.getKeyCode());
          if (action != null && action.isEnabled()) {
            ke.consume();
            action.actionPerformed(null);
          }
        }
      }
    };
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // Registered for key events only, each time the toolbar joins a displayable hierarchy.
    Toolkit.getDefaultToolkit().addAWTEventListener(functionKeyListener, AWTEvent.KEY_EVENT_MASK);
  }

  @Override
  public void removeNotify() {
    // Removed before the peer goes, so that the Toolkit stops calling into a toolbar that is no
    // longer shown.
    Toolkit.getDefaultToolkit().removeAWTEventListener(functionKeyListener);
    super.removeNotify();
  }

  private DebugLocation getCurrentDebugLocation() {
    if (this.token != null) {
      return this.token.getDebugLocation();
    } else {
      return null;
    }
  }

  private IDebuggerFactory getDebuggerFactory() {
    if (this.token != null) {
      // A factory of another type throws ClassCastException here, which the actions catch and log.
      return (IDebuggerFactory) this.token.getFactory();
    } else {
      return null;
    }
  }

  private void handleException(Exception e) {
    // Logs only the message, not the stack trace.
    LOGGER.error(e.getMessage());
  }

}
