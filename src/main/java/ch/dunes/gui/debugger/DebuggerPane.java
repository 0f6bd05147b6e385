/*
 * Hosts a debugger side panel: a tab pane with the breakpoint list and the debug-location list,
 * plus a toolbar placed at the top. Callers construct it, set the factory and delegate, call
 * initialize to build the child panes, and then call startup to fill their tables. startup,
 * reloadBreakpoints and debugLocationChanged throw NullPointerException if initialize has not run.
 * Row actions from the breakpoint list go to the factory, while navigation, error reports and
 * breakpoint removals are handed to the optional delegate.
 */
package ch.dunes.gui.debugger;

import ch.dunes.gui.jedit.BreakpointListener;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.IDebuggerFactory;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class DebuggerPane extends JPanel implements DebuggerAdaptor {

  protected static Localizator _local = new Localizator(DebuggerPane.class
      .getClassLoader(), "ch.dunes.gui.debugger.Debugger");

  private IDebuggerFactory factory;
  private DebuggerPaneDelegate delegate;

  private JTabbedPane tabbedPane;
  private DebuggerBreakpointPane breakpointsPane;
  private DebuggerLocationsPane locationPane;
  private JToolBar toolBar;

  public DebuggerPane() {
    super(new BorderLayout());
  }

  public void initialize() {
    this.toolBar = new JToolBar();
    this.tabbedPane = new JTabbedPane();

    this.breakpointsPane = new DebuggerBreakpointPane();
    this.breakpointsPane.initialize();
    // Hands over whatever factory is set now, which is null if setDebuggerFactory has not been
    // called yet; a later setDebuggerFactory call passes the new one on.
    this.breakpointsPane.setDebuggerFactory(this.factory);
    // The rows' check boxes and remove buttons act through this pane's factory.
    this.breakpointsPane.addBreakpointListener(new BreakpointListener() {
      public void setBreakpointAtLine(int line, boolean doDelete) {
        // breakpoints are set in the editors, not in this list
      }

      public void removeBreakpoint(String id) {
        try {
          // Looks the breakpoint up by id and removes it through doRemoveBreakpoint, so the
          // delegate is told as well; any failure, including a lookup that yields null (bp.getId()
          // then throws), goes to errorHandler.
          doRemoveBreakpoint(getDebuggerFactory().getBreakpoint(id));
        } catch (Exception e) {
          errorHandler(e);
        }
      }

      public void enableBreakpoint(String id) {
        try {
          getDebuggerFactory().enableBreakpoint(id);
        } catch (Exception e) {
          errorHandler(e);
        }
      }

      public void disableBreakpoint(String id) {
        try {
          getDebuggerFactory().disableBreakpoint(id);
        } catch (Exception e) {
          errorHandler(e);
        }
      }
    });

    // The location pane is given this pane itself, while the breakpoint pane only gets the factory
    // and a listener.
    this.locationPane = new DebuggerLocationsPane(this);
    this.locationPane.initialize();

    this.tabbedPane.addTab(_local.getResourceString("BREAKPOINTS"),
        this.breakpointsPane);
    this.tabbedPane.addTab(_local.getResourceString("LOCATIONS"),
        this.locationPane);
    this.add(this.tabbedPane, BorderLayout.CENTER);
    this.add(this.toolBar, BorderLayout.NORTH);
    this.setPreferredSize(new Dimension(200, 200));
  }

  public void startup() {
    this.breakpointsPane.reloadTable();
    this.locationPane.startup();
  }

  @Override
  public IDebuggerFactory getDebuggerFactory() {
    return this.factory;
  }

  public void setDebuggerFactory(IDebuggerFactory factory) {
    this.factory = factory;
    // Before initialize the child pane does not exist yet; initialize then picks up the stored
    // factory instead.
    if (this.breakpointsPane != null) {
      this.breakpointsPane.setDebuggerFactory(factory);
    }
  }

  @Override
  public void errorHandler(Exception e) {
    // Without a delegate the error is only printed to standard error.
    if (delegate != null) {
      delegate.errorHandler(this, e);
    } else {
      e.printStackTrace();
    }
  }

  @Override
  public void navigateBreakpoint(Breakpoint breakpoint, Object obj) {
    if (this.delegate != null) {
      Properties info = new Properties();
      if (breakpoint.getElementName() != null) {
        info.put("item", breakpoint.getElementName());
      }
      info.put("tab", "schema");
      if (breakpoint.getLineNumber() > -1) {
        info.put("item-tab-name", "script");
        info.put("line", "" + breakpoint.getLineNumber());
      }
      this.delegate.navigateObject(this, obj, info);
    }
  }

  @Override
  public void navigateLocation(DebugLocation location, Object obj) {
    // Builds the same keys as navigateBreakpoint, taken from the location instead.
    if (this.delegate != null) {
      Properties info = new Properties();
      if (location.getElementName() != null) {
        info.put("item", location.getElementName());
      }
      info.put("tab", "schema");
      if (location.getLineNumber() > -1) {
        info.put("item-tab-name", "script");
        info.put("line", "" + location.getLineNumber());
      }
      this.delegate.navigateObject(this, obj, info);
    }
  }

  public void reloadBreakpoints() {
    this.breakpointsPane.reloadTable();
  }

  public DebuggerPaneDelegate getDelegate() {
    return delegate;
  }

  public void setDelegate(DebuggerPaneDelegate delegate) {
    this.delegate = delegate;
  }

  public void doRemoveBreakpoint(Breakpoint bp) throws Exception {
    // The factory removal runs first; if it throws, the delegate is not told and the exception
    // goes to the caller.
    getDebuggerFactory().removeBreakpoint(bp.getId());
    if (this.delegate != null) {
      this.delegate.breakpointRemoved(this, bp);
    }
  }

  public void debugLocationChanged(DebugLocation location, String op) {
    // Both arguments are ignored; any change reloads the whole location table.
    this.locationPane.reloadTable();
  }

}
