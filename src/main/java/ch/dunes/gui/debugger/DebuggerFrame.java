/*
 * Top-level window that holds one DebuggerPane, initializing it at construction and starting it
 * when the window first opens. The window's bounds are read from and saved to the application's
 * "DEBUGGER_FRAME" rectangle preference; when there is no application or no stored value, it opens
 * at 280x500 at the origin. The factory, delegate, reload and location methods simply pass through
 * to the pane. main runs the window standalone, using an in-memory factory preloaded with two
 * breakpoints.
 */
package ch.dunes.gui.debugger;

import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.debugger.IDebuggerFactory;
import ch.dunes.model.debugger.ScriptSlotEntry;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.app.VSOApplication;
import ch.dunes.vso.sdk.api.IUserToken;

import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;

public class DebuggerFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private final DebuggerPane debuggerPane = new DebuggerPane();

	public DebuggerFrame() {

		// Only initialization happens here; startup waits for windowOpened, so it runs after the
		// bounds are set.
		debuggerPane.initialize();

		addWindowListener(new WindowAdapter() {
			// windowOpened is delivered only the first time the window becomes visible, so startup
			// runs once per frame.
			public void windowOpened(WindowEvent e) {
				Rectangle bounds = null;
				// There is no default application when the frame runs outside it, for example from
				// main, and then the fixed default bounds are used.
				if (VSOApplication.getDefaultApplication() != null) {
					bounds = VSOApplication.getDefaultApplication().getRectanglePreference(
							"DEBUGGER_FRAME");
				}

				if (bounds == null) {
					bounds = new Rectangle(0, 0, 280, 500);               
				}

				setBounds(bounds);
				debuggerPane.startup();
				debuggerPane.validate();
				validate();
				repaint();
			}

			// Saves the bounds only when the user asks to close the window, not when it is hidden
			// or disposed by code.
			public void windowClosing(WindowEvent e) {
				if (VSOApplication.getDefaultApplication() != null) {
					Rectangle bounds = getBounds();
					VSOApplication.getDefaultApplication().setRectanglePreferences(
							"DEBUGGER_FRAME", bounds);
				}
			}
		});

		// A 1x1 grid makes the pane fill the whole content pane.
		getContentPane().setLayout(new GridLayout(1, 1));
		getContentPane().add(debuggerPane);
	}

	public void setDebuggerFactory(IDebuggerFactory factory) {
		debuggerPane.setDebuggerFactory(factory);
	}

	public void setDebuggerDelegate(DebuggerPaneDelegate delegate) {
		debuggerPane.setDelegate(delegate);
	}

	/**
	 * Closing the frame ends the JVM; "007" and "008" are workflow ids, and the demo factory gives
	 * the two breakpoints the ids "0" and "1".
	 */
	public static void main(String[] args) {
		try {
			DebuggerFrame frame = new DebuggerFrame();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

			DebuggerFactoryDemo factory = new DebuggerFactoryDemo();
			factory.addBreakpoint("007", "item0", 12);
			factory.addBreakpoint("008", "item2", 2);

			frame.setDebuggerFactory(factory);
			frame.setVisible(true);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (DunesServerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * In-memory IDebuggerFactory: it keeps breakpoints in a Vector with counter-based ids and
	 * linear lookups, while methods not about breakpoints return null or do nothing.
	 */
	private static class DebuggerFactoryDemo implements IDebuggerFactory {

		private int id = 0;

		private final List<Breakpoint> breakPoints = new Vector<Breakpoint>();

		private synchronized int nextId() {
			return id++;
		}

		public Breakpoint addBreakpoint(String workflowId, String elementName,
				int lineNumber) throws RemoteException, DunesServerException {
			// Holding the list lock while assigning the id and inserting means breakpoints added
			// through here appear in the list in id order.
			synchronized (breakPoints) {
				// The counter is post-incremented, so ids run "0", "1", "2" and so on.
				Breakpoint bp = new Breakpoint("" + nextId());
				bp.setWorkflowId(workflowId);
				bp.setElementName(elementName);
				bp.setLineNumber(lineNumber);

				breakPoints.add(bp);
				return bp;
			}
		}       

		public WorkflowToken debugWorkflow(Workflow workflow, 
				Collection attributes, IUserToken userToken, DebugOptions options)
		throws RemoteException, DunesServerException {
			return null;
		}               

		public Breakpoint getBreakpoint(String breakpointId)
		throws RemoteException, DunesServerException {          
			// Returns the first breakpoint whose id matches, or null if none does.
			for (Breakpoint bp : breakPoints) {
				if (bp.getId().equals(breakpointId)) {
					return bp;
				}
			}
			return null;
		}

		public List<Breakpoint> getAllBreakpoints() throws RemoteException,
		DunesServerException {
			// Returns the live list, not a copy, so callers see later additions and removals.
			return breakPoints;
		}

		public List<Breakpoint> getBreakpointsForWorkflow(String workflowId)
		throws RemoteException, DunesServerException {
			return null;
		}

		public List<DebugLocation> getAllDebugLocations() throws RemoteException,
		DunesServerException {
			return null;
		}

		public DebugLocation getDebugLocation(String dunesObjectId)
		throws RemoteException, DunesServerException {
			return null;
		}

		public List<ScriptSlotEntry> getScriptSlotEntries(String debugLocationId,
				String rootScriptSlotEntryId) throws RemoteException, 
				DunesServerException {
			return null;
		}       

		public void stepOver(String debugLocationId) throws RemoteException,
		DunesServerException {
		}

		public void removeAllBreakpoints() throws RemoteException,
		DunesServerException {
			breakPoints.clear();
		}

		public void removeBreakpoint(String breakpointId) throws RemoteException,
		DunesServerException {

			// Removes only the first match; an unknown id leaves the list unchanged.
			synchronized (breakPoints) {
				Iterator<Breakpoint> iter = breakPoints.iterator();
				while (iter.hasNext()) {
					if (iter.next().getId().equals(breakpointId)) {
						iter.remove();
						break;
					}
				}                               
			}
		}

		public void resume(String debugLocationId) throws RemoteException,
		DunesServerException {
		}

		public void suspend(String debugLocationId) throws RemoteException,
		DunesServerException {
		}

		public void disableBreakpoint(String breakpointId) throws RemoteException,
		DunesServerException {
		}

		public void enableBreakpoint(String breakpointId) throws RemoteException,
		DunesServerException {
		}

		public void stepInto(String debugLocationId) throws RemoteException,
		DunesServerException {
		}

		public void stepReturn(String debugLocationId) throws RemoteException,
		DunesServerException {
		}

		public String evalScript(String debugLocationId, String script)
		throws RemoteException, DunesServerException {
			return null;
		}

		public void applyAttributes(String debugLocationId,
				Collection<WorkflowTokenAttribute> attributes) 
		throws RemoteException, DunesServerException {
		}               

	}

	public void reloadBreakpoints() {
		debuggerPane.reloadBreakpoints();
	}

	public void debugLocationChanged(DebugLocation location) {
		// The second argument to the pane is always null from this entry point.
		debuggerPane.debugLocationChanged(location, null);
	}

}
