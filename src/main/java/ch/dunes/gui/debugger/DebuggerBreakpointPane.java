/*
 * Shows each debugger breakpoint as one row in a scrollable single-column grid, with an enable
 * checkbox, the workflow name and icon, a remove button and an element and line caption. Rows come
 * from whichever factory is current: the token's once update has received a token, otherwise the
 * factory given to setDebuggerFactory. reloadTable rebuilds every row, while refreshBreakpoint
 * swaps a single row in place through the id-to-row map kept by the inner panel. Checkbox and
 * remove actions are passed to each registered BreakpointListener; removing then reloads the whole
 * table, while toggling only updates the breakpoint object's flag.
 */
package ch.dunes.gui.debugger;

import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.jedit.BreakpointListener;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowDesignerState;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.IDebuggerFactory;
import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.list.VSOListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table pane used to display all existing breakpoints.
 */
public class DebuggerBreakpointPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the REMOVE_BREAKPOINT, NOT_FOUND and UNKOWN_ELEMENT texts from the
	 * ch.dunes.gui.debugger.Debugger bundle, located through WorkflowDesignerState's class loader.
	 */
	private static Localizator _localizator = new Localizator(
			WorkflowDesignerState.class.getClassLoader(),
			"ch.dunes.gui.debugger.Debugger");

	private static final Logger LOGGER = LoggerFactory.getLogger(DebuggerBreakpointPane.class);

	/**
	 * Created once in initialize; its children are replaced on each reloadTable.
	 */
	private BreakpointPanel breakPointPanel;

	/**
	 * Last token passed to update; while it is non-null, its factory takes precedence over the
	 * factory field.
	 */
	private WorkflowToken token;

	/** The factory read while no token is shown (the debugger frame's). */
	private IDebuggerFactory factory;

	/**
	 * A HashSet, so adding the same listener twice notifies it only once, and the notification
	 * order is unspecified.
	 */
	private final Set<BreakpointListener> breakpointListeners = new HashSet<BreakpointListener>();

	public DebuggerBreakpointPane() {
		// initialize is protected, so a subclass override runs here, before that subclass's own
		// field initializers.
		initialize();
	}

	protected void initialize() {
		setLayout(new BorderLayout());
		breakPointPanel = new BreakpointPanel();
		breakPointPanel.setOpaque(false);
		JScrollPane scroll = new JScrollPane(breakPointPanel);
		// The breakpoint panel is not opaque, so this viewport colour shows behind it and matches
		// the row backgrounds.
		scroll.getViewport().setBackground(UIUtils.dunesControlBackground);
		add(scroll);
	}

	/**
	 * Rebuilds every row from the factory's current list. With no factory the list is empty, so the
	 * pane is cleared.
	 */
	public void reloadTable() {

		// The panel's id map is not cleared here; update copes with stale entries by checking that
		// the mapped row is still a child.
		breakPointPanel.removeAll();

		// fetchBreakpoints gives an empty list when there is no factory or the call throws, but
		// the factory itself may still return null, which the check below guards against.
		List<Breakpoint> breakpoints = fetchBreakpoints();

		if (breakpoints != null) {
			// One grid row per breakpoint keeps every row the same height. Zero rows with one
			// column lets the grid add a row for each component, including later refreshes.
			breakPointPanel.setLayout(new GridLayout(0, 1));
			for (Breakpoint bp : breakpoints) {
				JComponent cmp = createBreakpointComponent(bp);
				breakPointPanel.add(cmp, bp);
			}
		}

		// validate lays out the new children before repaint draws them.
		this.validate();
		this.repaint();
	}

	/**
	 * Replaces only the row for this breakpoint, or appends it if the id is new. Nothing happens
	 * until a token or a factory is set.
	 */
	public void refreshBreakpoint(Breakpoint breakpoint) {

		if (getWorkflowFactory() == null) {
			return;
		}

		JComponent cmp = createBreakpointComponent(breakpoint);
		// Keeps the grid position: with rows A, B, C, refreshing B's breakpoint leaves the new row
		// second.
		breakPointPanel.update(cmp, breakpoint);

		validate();
		repaint();
	}

	/**
	 * Only the change from no token to a token triggers a reload: update(t1) reloads, a later
	 * update(t2) just stores t2, and update(null) followed by update(t3) reloads again.
	 */
	public void update(WorkflowToken token2) {
		boolean changed = false;
		if (token == null && token2 != null) {
			changed = true;
		}
		this.token = token2;

		if (changed) {
			reloadTable();
		}
	}

	public void setDebuggerFactory(IDebuggerFactory factory) {
		this.factory = factory;
	}

	public void addBreakpointListener(BreakpointListener listener) {
		breakpointListeners.add(listener);
	}

	public void removeBreakpointListener(BreakpointListener listener) {
		breakpointListeners.remove(listener);
	}

	/**
	 * Any exception is printed and turned into an empty list, so the pane shows no rows instead of
	 * failing.
	 */
	protected synchronized List<Breakpoint> fetchBreakpoints() {
		try {
			if (getDebuggerFactory() != null) {
				return getDebuggerFactory().getAllBreakpoints();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<Breakpoint>();
	}

	/**
	 * The token's factory, else the one set, is cast to both factory interfaces. It must implement
	 * IDebuggerFactory and IWorkflowFactory.
	 */
	private IDebuggerFactory getDebuggerFactory() {
		if (token != null) {
			return (IDebuggerFactory) token.getFactory();
		}

		return factory;
	}

	/**
	 * Returns null only when both the token and the factory field are null; refreshBreakpoint
	 * relies on this to skip work.
	 */
	private IWorkflowFactory getWorkflowFactory() {

		if (token != null) {
			return (IWorkflowFactory) token.getFactory();
		}

		return (IWorkflowFactory) factory;
	}

	/**
	 * Logs only the message, without the stack trace; callers carry on afterwards, so a failed
	 * workflow lookup still yields a "not found" row.
	 */
	private void handleException(Exception e) {
		LOGGER.error(e.getMessage());
	}

	/**
	 * Uses fixed 10-pixel scroll increments and tracks the viewport width but not its height, so
	 * rows stretch to the visible width and a long list scrolls vertically.
	 */
	private class BreakpointPanel extends JPanel implements Scrollable {

		private static final long serialVersionUID = 1L;

		/**
		 * Entries are overwritten but never removed, so ids of breakpoints dropped by a reload can
		 * still map to rows that are no longer children.
		 */
		private final Map<String, Component> breakpointComponents = new HashMap<String, Component>();

		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect, 
				int orientation, int direction) {
			return 10;
		}

		public boolean getScrollableTracksViewportHeight() {
			return false;
		}

		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect, 
				int orientation, int direction) {
			return 10;
		}

		public void add(Component comp, Breakpoint bp) {
			super.add(comp);
			// Adding twice with the same id overwrites the map entry, but both components remain
			// children.
			breakpointComponents.put(bp.getId(), comp);
		}

		/**
		 * Keeps the row's position when it is replaced. If the mapped component is no longer a
		 * child, the new row is appended instead.
		 */
		public void update(Component comp, Breakpoint bp) {
			Component oldComponent = breakpointComponents.get(bp.getId());
			// The index is -1 both for an unknown id and for a row already dropped by removeAll.
			int oldIndex = oldComponent != null ? getComponentIndex(oldComponent) : -1;
			if (oldIndex >= 0) {
				super.remove(oldIndex);
				super.add(comp, oldIndex);
				breakpointComponents.put(bp.getId(), comp);
			}
			else {
				add(comp, bp);
			}
		}

		private int getComponentIndex(Component comp) {
			// Component does not override equals, so this is an identity search through the
			// children.
			for (int i = 0; i < this.getComponentCount(); i++) {
				if (getComponent(i).equals(comp)) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * If the workflow lookup fails or returns null, the row ends after the checkbox and the
	 * not-found label, with no remove button, caption, bottom border or click highlighting.
	 */
	private JComponent createBreakpointComponent(final Breakpoint breakpoint) {

		JPanel result = new JPanel(new BorderLayout());
		result.add(createEnableDisableCheckbox(breakpoint), BorderLayout.WEST);
		result.setBackground(UIUtils.dunesControlBackground);

		// first we need to fetch the workflow

		Workflow workflow = null;
		try {
			// A null workflow factory gives a NullPointerException here, which is not caught.
			// refreshBreakpoint checks for it first; reloadTable only gets here when the list is
			// non-empty, and a non-empty list needs a factory.
			workflow = getWorkflowFactory().getWorkflowForId(
					breakpoint.getWorkflowId());
		} catch (RemoteException e) {
			// Errors are only logged; workflow stays null, so the row is built as "not found".
			handleException(e);
		} catch (DunesServerException e) {
			handleException(e);
		}

		result.add(createWorkflowLabel(workflow, breakpoint), BorderLayout.CENTER);

		if (workflow == null) {
			return result;
		}

		JPanel rightPanel = new JPanel();
		rightPanel.setOpaque(false);
		rightPanel.add(createRemoveButton(breakpoint));
		result.add(rightPanel, BorderLayout.EAST);

		result.add(createElementLabel(workflow, breakpoint), BorderLayout.SOUTH);

		result.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder));

		result.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The source is the row panel this listener was added to.
				Component toSelect = (Component) e.getSource();

				// deselect old component
				Component[] cmps = breakPointPanel.getComponents();
				// Every other row is reset, including not-found rows that lack this listener, so
				// at most one row stays highlighted.
				for (Component c : cmps) {
					if (c != toSelect) {
						c.setBackground(UIUtils.dunesControlBackground);
					}
				}

				toSelect.setBackground(UIUtils.dunesBlueSelection);

			}
		});

		return result;
	}

	private JCheckBox createEnableDisableCheckbox(final Breakpoint breakpoint) {
		JCheckBox cb = new JCheckBox();

		// Reflects isActive only at build time; later changes show only after the row is rebuilt.
		cb.setSelected(breakpoint.isActive());

		cb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean active = ((JCheckBox) e.getSource()).isSelected();
				setBreakpointActive(breakpoint, active);
			}
		});

		cb.setOpaque(false);

		return cb;
	}

	private JButton createRemoveButton(final Breakpoint breakpoint) {

		final ImageIcon deleteIconImage = UIUtils.getIconImage(this,
				"/ch/dunes/gui/graphics/buttons/delete.png");

		Image img = deleteIconImage.getImage();
		// The icon is reloaded and scaled to 10x10 for every row, then drawn inside a 20x20
		// button.
		Image newimg = img.getScaledInstance(10, 10, Image.SCALE_SMOOTH);

		JButton removeButton = new RolloverButton(new ImageIcon(newimg));
		removeButton.setOpaque(false);
		removeButton.setToolTipText(_localizator.getResourceString("REMOVE_BREAKPOINT"));
		removeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doRemoveBreakpoint(breakpoint);
			}
		});
		removeButton.setPreferredSize(new Dimension(20, 20));

		return removeButton;
	}

	private JComponent createWorkflowLabel(Workflow workflow, Breakpoint breakpoint) {

		JComponent result;

		if (workflow != null) {
			String title = workflow.getName();
			JLabel label = new JLabel();
			label.setText(title);
			label.setIcon(VSOListPanel.getIconValue(workflow));
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setOpaque(false);
			result = label;
		} else {
			JLabel label = new JLabel(_localizator.getResourceString("NOT_FOUND"));
			Icon i = UIUtils.getIconImage(DebuggerBreakpointPane.class, 
					"/ch/dunes/gui/graphics/icons/state_error.png");
			label.setIcon(i);
			result = label;
		}

		return result;
	}

	private JLabel createElementLabel(Workflow workflow, Breakpoint breakpoint) {

		JLabel info = new JLabel("");
		info.setFont(UIUtils.getMiniTextFont());
		info.setBorder(new EmptyBorder(2, 22, 2, 2));
		info.setForeground(UIUtils.dunesGrayText);

		StringBuffer infoString = new StringBuffer("");
		if (StringUtil.hasText(breakpoint.getElementName())) {

			String text = breakpoint.getElementName();
			WorkflowItem item = workflow.findItemWithName(breakpoint.getElementName());

			if (item == null) {
				text = _localizator.getResourceString("UNKOWN_ELEMENT");
			} else {
				text = item.getDisplayName();
			}

			infoString.append(text);
			infoString.append(" [" + breakpoint.getElementName() + "]");

			// A line number of zero or less adds no line part.
			if (breakpoint.getLineNumber() > 0) {
				infoString.append(" - ");
				infoString.append("line : "	+ breakpoint.getLineNumber());
			}

		}

		info.setText(infoString.toString());
		return info;
	}

	/**
	 * Listeners are notified before the flag is set; if one throws, the rest are skipped and the
	 * flag keeps its old value while the checkbox already shows the new one.
	 */
	protected void setBreakpointActive(Breakpoint breakpoint, boolean active) {
		try {
			if (active) {
				for (BreakpointListener listener : breakpointListeners) {
					listener.enableBreakpoint(breakpoint.getId());
				}
			} else {
				for (BreakpointListener listener : breakpointListeners) {
					listener.disableBreakpoint(breakpoint.getId());
				}
			}
			breakpoint.setIsActive(active);
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * The listeners do the removal, and the reload then reads the factory again, so the row
	 * disappears only if the factory no longer lists the breakpoint; if a listener throws, no
	 * reload happens.
	 */
	protected void doRemoveBreakpoint(Breakpoint breakpoint) {
		try {
			for (BreakpointListener listener : breakpointListeners) {
				listener.removeBreakpoint(breakpoint.getId());
			}
			reloadTable();
		} catch (Exception e) {
			handleException(e);
		}
	}

}
