/*
 * Builds a Swing list for choosing how each pair of local and remote elements is synchronized, and
 * shows it in a modal dialog. The static factory wraps one SynchronizerItemPanel per
 * SynchronizerItem in a scroll pane, under a header that carries a filter combo. Each row shows
 * the local element, an action combo, the remote element and a diff button. When a row is built,
 * updateCombo works out which actions the two elements allow and stores a default action on the
 * item; after that the combo listener writes each choice back to the item and recolors the row
 * through updateBoxes. showInDialog blocks until a button is pressed, and the caller then reads
 * the chosen actions from the items.
 */
package ch.dunes.vso.app.synch;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.workflow.diff.WorkflowDiffDialog;
import ch.dunes.model.IPackageable;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.ILockable;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.task.Task;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;
import ch.dunes.vso.plaf.VSOUIUtils;
import ch.dunes.vso.script.editor.ScriptDiffDialog;
import ch.dunes.vso.state.ConfigurationElementStateHelper;
import ch.dunes.vso.state.PolicyStateHelper;
import ch.dunes.vso.state.PolicyTemplateStateHelper;
import ch.dunes.vso.state.ResourceElementStateHelper;
import ch.dunes.vso.state.ScriptModuleStateHelper;
import ch.dunes.vso.state.TaskStateHelper;
import ch.dunes.vso.state.WebViewStateHelper;
import ch.dunes.vso.state.WorkflowStateHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

import info.clearthought.layout.TableLayout;

/**
 * Root panel: the scroll pane with the rows sits in the center and the header with the two server
 * labels and the filter sits at the north.
 */
public class SynchronizerPanel extends javax.swing.JPanel implements Scrollable
{
	
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Labels, tooltips and the dialog title are looked up by key in the Synchronizer resource
	 * bundle that sits next to this class.
	 */
	private static Localizator	_local				= new Localizator(SynchronizerPanel.class.getClassLoader(), "ch/dunes/vso/app/synch/Synchronizer");
	
	private static Icon			_packageIcon		= UIUtils.getIconImage(SynchronizerPanel.class, "/ch/dunes/gui/graphics/icons/Package16x.png");
	private static Icon			_warningIcon		= UIUtils.getIconImage(SynchronizerPanel.class, "/ch/dunes/gui/graphics/icons/stateWarning_10x10.png");
	
	/**
	 * Width of the middle column that holds each row's action combo; the header reserves twice
	 * this width for the filter combo.
	 */
	private static final int	MIDDLE_SIZE			= UIUtils.isMacOs() ? 140 : 120;
	/**
	 * Height of one row, and also the width of the trailing column that holds the diff button;
	 * rows that show the cannot-commit notice get 10 extra pixels.
	 */
	private static final int	ROW_HEIGHT			= UIUtils.isMacOs() ? 45 : 35;
	
	/**
	 * Rows currently highlighted by selectItemPanel, in the order they were selected; the toggle
	 * logic there keeps any panel from appearing twice.
	 */
	private Vector<SynchronizerItemPanel>	selection	= new Vector<SynchronizerItemPanel>();
	
	public SynchronizerPanel()
	{
		super(new BorderLayout());
	}
	
	/**
	 * Builds one row with its names, icons and versions already filled in; unlike the static
	 * factory it does not add the row to any container.
	 */
	public SynchronizerItemPanel createSynchronizationPanel(SynchronizerItem item, boolean canCommit)
	{
		SynchronizerItemPanel panel = new SynchronizerItemPanel(item, canCommit);
		panel.updateFields();
		return panel;
	}
	
	/**
	 * Rows are built and filled in the collection's iteration order, so the list on screen follows
	 * that order; an empty collection gives a header and filter with no rows.
	 */
	public static SynchronizerPanel createSynchronizationPanel(Collection<SynchronizerItem> items, boolean canCommit)
	{
		final SynchronizerPanel panel = new SynchronizerPanel();
		panel.setUI(new VMOLightPanelUI());
		
		final JPanel inside = new JPanel();
		inside.setLayout(new BoxLayout(inside, BoxLayout.Y_AXIS));
		inside.setOpaque(false);
		
		Iterator<SynchronizerItem> it = items.iterator();
		while (it.hasNext()) {
			SynchronizerItem item = it.next();
			SynchronizerItemPanel itemPanel = new SynchronizerItemPanel(item, canCommit);
			itemPanel.updateFields();
			inside.add(itemPanel);
		}
		// This trailing filler is not a SynchronizerItemPanel, so both filter loops below pass
		// over it.
		inside.add(new Box(BoxLayout.Y_AXIS));
		
		inside.setBorder(new MatteBorder(1, 1, 1, 1, VCONimbusStyle.TABLE_BORDER));
		JScrollPane scroll = new JScrollPane(inside);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Wheel and arrow scrolling move the list 10 pixels at a time; only vertical scrolling is
		// ever offered.
		scroll.getVerticalScrollBar().setUnitIncrement(10);
		
		panel.add(scroll);
		
		JPanel topPanel = new JPanel();
		topPanel.setOpaque(false);
		// Column 0 takes the local label, column 1 the filter combo and column 2 the remote label;
		// column 3 is one row height wide, matching the diff-button column of the rows.
		double sizes[][] = new double[2][];
		sizes[0] = new double[] { -1.0, MIDDLE_SIZE * 2, -1.0, ROW_HEIGHT };
		sizes[1] = new double[] { -2.0 };
		TableLayout layout = new TableLayout(sizes);
		topPanel.setLayout(layout);
		topPanel.setOpaque(false);
		
		JLabel local = new JLabel(_local.getResourceString("LOCAL_SERVER"));
		local.setFont(VCOFonts.SUBTITLE);
		local.setForeground(VCOColors.DARKTITLETEXT);
		local.setBorder(new EmptyBorder(4, 4, 4, 4));
		local.setHorizontalAlignment(JLabel.CENTER);
		
		JLabel remote = new JLabel(_local.getResourceString("REMOTE_SERVER"));
		remote.setFont(VCOFonts.SUBTITLE);
		remote.setForeground(VCOColors.DARKTITLETEXT);
		remote.setBorder(new EmptyBorder(4, 4, 4, 4));
		remote.setHorizontalAlignment(JLabel.CENTER);
		
		topPanel.add(local, "0,0");
		topPanel.add(remote, "2,0");
		
		panel.add(topPanel, BorderLayout.NORTH);
		
		final JComboBox cbFilter;
		// Boolean.getBoolean reads a JVM system property and is true only when it equals "true",
		// ignoring case; only then are the two locally-modified filters offered, so indices 2 and
		// 3 exist only in that case.
		if (Boolean.getBoolean("com.vmware.vmo.islocallymodified"))
		{
			cbFilter = new JComboBox(new String[] { _local.getResourceString("NO_FILTER"),
					_local.getResourceString("FILTER_SAME"), _local.getResourceString("SHOW_LOCALLY_MODIFIED"),
					_local.getResourceString("SHOW_NOT_LOCALLY_MODIFIED") });
		}
		else
		{
			cbFilter = new JComboBox(new String[] { _local.getResourceString("NO_FILTER"), _local.getResourceString("FILTER_SAME") });
		}
		
		cbFilter.setFont(VCOFonts.FIELD);
		cbFilter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The index picks the filter: 0 shows every row, 1 hides rows reported as the
				// same, 2 keeps only rows with a locally modified side, 3 keeps only rows without
				// one. For example a row with isSame true and isLocallyModified false is hidden
				// under 1 and 2 and shown under 0 and 3.
				int sel = ((JComboBox) e.getSource()).getSelectedIndex();
				boolean hideIdentical = (sel == 1);
				boolean showLocallyModified = (sel == 2);
				boolean showNotLocallyModified = sel == 3;
				
				int cnt = inside.getComponentCount();
				// Under indices 2 and 3 a row's visibility depends on its locally-modified flag
				// alone, whether or not it is identical.
				if (sel != 1 && sel != 0)
				{
					for (int i = 0; i < cnt; i++)
					{
						if (inside.getComponent(i) instanceof SynchronizerItemPanel)
						{
							SynchronizerItemPanel cmp = ((SynchronizerItemPanel) inside.getComponent(i));
							if (cmp.isLocallyModified() && showLocallyModified)
							{
								cmp.setVisible(true);
							}
							else if (!cmp.isLocallyModified() && showNotLocallyModified)
							{
								cmp.setVisible(true);
							}
							else
							{
								cmp.setVisible(false);
							}
						}
					}
				}
				else
				{
					// Under indices 0 and 1 every row is made visible again, except rows reported
					// as the same under index 1, so choosing 0 undoes any earlier filter.
					for (int i = 0; i < cnt; i++)
					{
						if (inside.getComponent(i) instanceof SynchronizerItemPanel)
						{
							SynchronizerItemPanel cmp = ((SynchronizerItemPanel) inside.getComponent(i));
							if (cmp.isSame() && hideIdentical)
							{
								cmp.setVisible(false);
							}
							else
							{
								cmp.setVisible(true);
							}
						}
					}
				}
				inside.repaint();
			}
		});
		
		JPanel middlePanel = new JPanel(new FlowLayout());
		middlePanel.setOpaque(false);
		middlePanel.add(cbFilter, BorderLayout.SOUTH);
		topPanel.add(middlePanel, "1,0");
		
		return panel;
	}
	
	/**
	 * Shift-click toggles only the clicked row in or out of the selection, while a plain click
	 * clears every selected row and leaves just the clicked one. For example, with A and B
	 * selected, shift-clicking B leaves A, and a plain click on C leaves only C.
	 */
	public void selectItemPanel(MouseEvent e, SynchronizerItemPanel itemPanel)
	{
		if ((e.getModifiers() & MouseEvent.SHIFT_MASK) != 0)
		{
			boolean addIt = true;
			Iterator<SynchronizerItemPanel> iter = selection.iterator();
			while (iter.hasNext())
			{
				SynchronizerItemPanel ip = iter.next();
				// Rows are compared by identity; the first match is removed through the iterator,
				// which the Vector allows during iteration, and the loop stops there.
				if (ip == itemPanel)
				{
					addIt = false;
					iter.remove();
					ip.setSelected(false);
					break;
				}
			}
			if (addIt)
			{
				itemPanel.setSelected(true);
				selection.add(itemPanel);
			}
		}
		else
		{
			Iterator<SynchronizerItemPanel> iter = selection.iterator();
			while (iter.hasNext())
			{
				SynchronizerItemPanel sel = iter.next();
				sel.setSelected(false);
			}
			selection.removeAllElements();
			selection.add(itemPanel);
			itemPanel.setSelected(true);
		}
		// The whole list is repainted because selection changes each affected row's opacity and
		// border.
		this.repaint();
	}
	
	/**
	 * One row of the list for a single SynchronizerItem; it reads the item's two elements and
	 * their version comparison, and writes the chosen action back to the item.
	 */
	public static class SynchronizerItemPanel extends JPanel
	{
		
		private static final long	serialVersionUID		= 1L;
		
		private SynchronizerItem	item;
		
		/**
		 * The local side and the remote side are built alike: an outer panel that updateBoxes
		 * colors, an element panel with the title and an optional warning below it, and a version
		 * label on the right.
		 */
		private JPanel				localPanel;
		private JPanel				localElementPanel;
		private JLabel				localTitle;
		private JLabel				localWarn;
		private JTextArea			localDescription;
		private JLabel				localVersion;
		
		private JPanel				remotePanel;
		private JPanel				remoteElementPanel;
		private JLabel				remoteTitle;
		private JLabel				remoteWarn;
		private JTextArea			remoteDescription;
		private JLabel				remoteVersion;
		
		private JLabel				locallyModifiedLbl;
		private JComboBox			actionCombo;
		private JLabel				infoLabel;
		
		/**
		 * When false, commit is never offered in the combo and a notice is shown in the middle
		 * column.
		 */
		private boolean				canCommit;
		/**
		 * True only when both elements exist and their versions compare equal; the hide-identical
		 * filter relies on it.
		 */
		private boolean				same;
		/**
		 * True when either side is locally modified; it forces the default action to none and
		 * drives the locally-modified filters.
		 */
		private boolean				isLocallyModified;
		/**
		 * Which side is locally modified; these flags are only set when both elements exist.
		 */
		private boolean				isLocalLocallyModified;
		private boolean				isRemoteLocallyModified;
		
		private JButton				showDiffButton;
		
		private Border				noSelectedBorder;
		private Border				selectedBorder;
		
		/**
		 * initialize already works out the actions here, but names, icons and versions appear only
		 * after updateFields is called.
		 */
		public SynchronizerItemPanel(SynchronizerItem i, boolean commit)
		{
			this.item = i;
			this.canCommit = commit;
			this.initialize();
		}
		
		private void initialize()
		{
			this.setOpaque(false);
			
			// A preferred width of 0 with a large maximum width lets the vertical BoxLayout
			// stretch the row across the list while its height stays fixed at one row.
			this.setPreferredSize(new Dimension(0, SynchronizerPanel.ROW_HEIGHT));
			this.setMaximumSize(new Dimension(10000, SynchronizerPanel.ROW_HEIGHT));
			
			double sizes[][] = new double[2][];
			sizes[0] = new double[] { -1.0, SynchronizerPanel.MIDDLE_SIZE, -1.0, SynchronizerPanel.ROW_HEIGHT };
			sizes[1] = new double[] { -2.0 };
			TableLayout layout1 = new TableLayout(sizes);
			this.setLayout(layout1);
			
			this.localPanel = new JPanel(new BorderLayout());
			this.localPanel.setOpaque(false);
			this.add(this.localPanel, "0,0");
			
			this.localElementPanel = new JPanel(new BorderLayout());
			this.localElementPanel.setOpaque(false);
			this.localPanel.add(this.localElementPanel, BorderLayout.CENTER);
			
			this.localTitle = new JLabel();
			this.localTitle.setFont(VCOFonts.FIELD);
			this.localTitle.setForeground(VCOColors.FIELDTEXT_EDITABLE);
			this.localElementPanel.add(this.localTitle, BorderLayout.CENTER);
			
			// updateCombo attaches this label below the title only when the local element is
			// locally modified.
			this.localWarn = new JLabel();
			this.localWarn.setIcon(SynchronizerPanel._warningIcon);
			this.localWarn.setFont(VCOFonts.LEGENDITALIC);
			this.localWarn.setForeground(VCOColors.LEGEND);
			this.localWarn.setBorder(new EmptyBorder(0, 20, 0, 0));
			
			this.localVersion = new JLabel();
			this.localVersion.setFont(VCOFonts.LEGEND);
			this.localVersion.setForeground(VCOColors.LEGEND);
			this.localPanel.add(this.localVersion, BorderLayout.EAST);
			
			this.localDescription = new JTextArea();
			this.localDescription.setEditable(false);
			this.localDescription.setOpaque(false);
			
			this.remotePanel = new JPanel(new BorderLayout());
			this.remotePanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			this.remotePanel.setOpaque(false);
			this.add(this.remotePanel, "2,0");
			
			this.remoteElementPanel = new JPanel(new BorderLayout());
			this.remoteElementPanel.setOpaque(false);
			this.remotePanel.add(this.remoteElementPanel, BorderLayout.CENTER);
			
			this.remoteTitle = new JLabel();
			this.remoteTitle.setFont(VCOFonts.FIELD);
			this.remoteTitle.setForeground(VCOColors.FIELDTEXT_EDITABLE);
			this.remoteElementPanel.add(this.remoteTitle, BorderLayout.CENTER);
			
			this.remoteWarn = new JLabel();
			this.remoteWarn.setIcon(SynchronizerPanel._warningIcon);
			this.remoteWarn.setFont(VCOFonts.LEGENDITALIC);
			this.remoteWarn.setForeground(VCOColors.LEGEND);
			this.remoteWarn.setBorder(new EmptyBorder(0, 20, 0, 0));
			
			this.remoteVersion = new JLabel();
			this.remoteVersion.setFont(VCOFonts.LEGEND);
			this.remoteVersion.setForeground(VCOColors.LEGEND);
			this.remotePanel.add(this.remoteVersion, BorderLayout.EAST);
			
			this.remoteDescription = new JTextArea();
			this.remoteDescription.setEditable(false);
			this.remoteDescription.setOpaque(false);
			
			JPanel centerPanel = new JPanel(new BorderLayout());
			centerPanel.setOpaque(false);
			this.add(centerPanel, "1,0");
			
			this.actionCombo = new JComboBox();
			// Each selection writes the chosen action straight into the item and recolors both
			// sides, so the item holds what the combo shows.
			this.actionCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					JComboBox cb = (JComboBox) e.getSource();
					SynchronizerAction action = (SynchronizerAction) cb.getSelectedItem();
					item.setAction(action);
					updateBoxes();
				}
			});
			this.actionCombo.setRenderer(new ActionCellRenderer());
			
			this.infoLabel = new JLabel();
			this.infoLabel.setFont(VCOFonts.LEGEND);
			this.infoLabel.setForeground(VCOColors.LEGEND);
			this.infoLabel.setHorizontalAlignment(JLabel.CENTER);
			// Without commit rights the row grows by 10 pixels to fit a notice; hovering
			// underlines its second part, and pressing it opens a dialog that repeats the tooltip
			// text.
			if (!this.canCommit)
			{
				this.infoLabel.setText("<html>" + _local.getResourceString("CANNOT_COMMIT") + " " + _local.getResourceString("MORE_INFO") + "</html>");
				this.infoLabel.setToolTipText(_local.getResourceString("CANNOT_COMMIT_TIP"));
				this.infoLabel.setIcon(SynchronizerPanel._warningIcon);
				this.setPreferredSize(new Dimension(0, SynchronizerPanel.ROW_HEIGHT + 10));
				this.setMaximumSize(new Dimension(10000, SynchronizerPanel.ROW_HEIGHT + 10));
				this.infoLabel.addMouseListener(new MouseListener()
				{
					public void mouseClicked(MouseEvent e)
					{
					}
					
					public void mouseEntered(MouseEvent e)
					{
						infoLabel.setText("<html>" + _local.getResourceString("CANNOT_COMMIT") + " " + "<u>" + _local.getResourceString("MORE_INFO")
								+ "</u></html>");
					}
					
					public void mouseExited(MouseEvent e)
					{
						infoLabel.setText("<html>" + _local.getResourceString("CANNOT_COMMIT") + " " + _local.getResourceString("MORE_INFO") + "</html>");
					}
					
					public void mousePressed(MouseEvent e)
					{
						Window f = UIUtils.getParentWindow(infoLabel);
						String[] actions = { _local.getResourceString("ACTION_OK") };
						int[] options = { -1 };
						DunesDialog2.runInfoDialogDialog(f, _local.getResourceString("CANNOT_COMMIT"), _local.getResourceString("CANNOT_COMMIT"),
								infoLabel.getToolTipText(), actions, options);
					}
					
					public void mouseReleased(MouseEvent e)
					{
					}
				});
			}
			
			centerPanel.add(this.infoLabel, BorderLayout.SOUTH);
			
			JPanel actionPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
			actionPane.setOpaque(false);
			this.locallyModifiedLbl = new JLabel(_local.getResourceString("LOCALLY_MODIFIED") + " ");
			this.locallyModifiedLbl.setFont(VCOFonts.FIELD_DISABLED);
			this.locallyModifiedLbl.setForeground(VCOColors.FIELDTEXT_DISABLED);
			this.locallyModifiedLbl.setVisible(false);
			actionPane.add(this.locallyModifiedLbl);
			actionPane.add(this.actionCombo);
			
			centerPanel.add(actionPane, BorderLayout.CENTER);
			
			// Opens the script or workflow diff for this row; updateCombo hides the button when
			// neither side is a script module or a workflow.
			this.showDiffButton = new RolloverButton(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/search16x16.png"));
			this.showDiffButton.setToolTipText(_local.getResourceString("SHOW_DIFF"));
			this.showDiffButton.setBorder(null);
			this.showDiffButton.setRolloverEnabled(true);
			this.showDiffButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			this.showDiffButton.setPreferredSize(new Dimension(20, 12));
			this.showDiffButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					displayDiff();
				}
			});
			JPanel actionPanel = new JPanel(new GridLayout(1, 1));
			actionPanel.add(this.showDiffButton);
			actionPanel.setBorder(new SoloLineBorder(SwingConstants.WEST, VCOColors.TABLECELLBORDER_SELECTED));
			actionPanel.setOpaque(false);
			this.add(actionPanel, "3,0");
			
			// Unselected rows get a bottom separator with 2 pixels of padding, selected rows a
			// full outline with 1 pixel of padding; setSelected swaps between the two.
			Border inner = new EmptyBorder(2, 2, 2, 2);
			Border outer = new SoloLineBorder(SwingConstants.SOUTH, VCOColors.TABLECELLBORDER_SELECTED);
			this.noSelectedBorder = new CompoundBorder(outer, inner);
			
			inner = new EmptyBorder(1, 1, 1, 1);
			outer = new LineBorder(VCOColors.TABLECELLBORDER_SELECTED);
			this.selectedBorder = new CompoundBorder(outer, inner);
			
			this.setBorder(this.noSelectedBorder);
			// The offered actions are worked out only once, here, so later changes to the elements
			// do not reach the combo.
			this.updateCombo();
			return;
		}
		
		/**
		 * Opacity switches together with the border, so a selected row paints its own background
		 * and an unselected one shows the list behind it.
		 */
		protected void setSelected(boolean flag)
		{
			if (flag)
			{
				this.setOpaque(true);
				this.setBorder(this.selectedBorder);
			}
			else
			{
				this.setOpaque(false);
				this.setBorder(this.noSelectedBorder);
			}
		}
		
		// ###################################################################
		//
		// DIFF
		//
		// ###################################################################
		
		protected void displayDiff()
		{
			// A missing side is null: for script modules it becomes an empty script, for workflows
			// the null is passed on to the workflow diff dialog.
			IPackageable left = this.item.getLocalElement();
			IPackageable right = this.item.getRemoteElement();
			
			if (left instanceof ScriptModule || right instanceof ScriptModule)
			{
				ScriptModule smLeft = (ScriptModule) left;
				ScriptModule smRight = (ScriptModule) right;
				
				String leftScript = smLeft != null ? smLeft.getScriptModuleContent().getScript() : "";
				String rightScript = smRight != null ? smRight.getScriptModuleContent().getScript() : "";
				
				Window w = UIUtils.getParentWindow(SynchronizerItemPanel.this);
				ScriptDiffDialog.showDiffDialog(w, _local.getResourceString("ACTION_DIFF_TITLE"), leftScript, rightScript);
			}
			
			// The two type checks are independent, so each one opens its own dialog.
			if (left instanceof Workflow || right instanceof Workflow)
			{
				Workflow wl = (Workflow) left;
				Workflow wr = (Workflow) right;
				Window w = UIUtils.getParentWindow(SynchronizerItemPanel.this);
				WorkflowDiffDialog.showDiffDialog(w, _local.getResourceString("ACTION_DIFF_TITLE"), wl, wr);
			}
		}
		
		/**
		 * Applies the same type tests as displayDiff, so the button shows only when pressing it
		 * opens a dialog.
		 */
		protected boolean isDiffAvailable()
		{
			IPackageable left = this.item.getLocalElement();
			IPackageable right = this.item.getRemoteElement();
			
			if (left instanceof ScriptModule || right instanceof ScriptModule)
			{
				return true;
			}
			if (left instanceof Workflow || right instanceof Workflow)
			{
				return true;
			}
			return false;
		}
		
		// ###################################################################
		//
		// BOXES FOR VERSIONS
		//
		// ###################################################################
		
		private void updateBoxes()
		{
			// Both sides are first reset to the plain look, so the colors of a previous action
			// never linger when the choice changes.
			SynchronizerAction action = this.item.getAction();
			
			this.localTitle.setFont(VCOFonts.FIELD);
			this.remoteTitle.setFont(VCOFonts.FIELD);
			
			this.localTitle.setForeground(VCOColors.FIELDTEXT_EDITABLE);
			this.remoteTitle.setForeground(VCOColors.FIELDTEXT_EDITABLE);
			
			this.localPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			this.remotePanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			
			this.localPanel.setOpaque(false);
			this.remotePanel.setOpaque(false);
			
			if (action == SynchronizerAction.delete)
			{
				this.localPanel.setOpaque(true);
				this.localPanel.setBackground(VCOColors.SYNCHRONIZATION.DELETE);
			}
			else if (action == SynchronizerAction.commit)
			{
				this.localPanel.setOpaque(true);
				// Commit colors the local side; a positive comparison, which updateCombo turns
				// into a default of commit, or zero gives the commit color, and a negative one
				// gives the update color.
				if (this.item.getVersionComparison() >= 0)
				{
					this.localPanel.setBackground(VCOColors.SYNCHRONIZATION.COMMIT);
				}
				else
				{
					this.localPanel.setBackground(VCOColors.SYNCHRONIZATION.UPDATE);
				}
			}
			else if (action == SynchronizerAction.update)
			{
				this.remotePanel.setOpaque(true);
				// Update colors the remote side the other way round: a comparison of 0 or less
				// gives the commit color, and a positive one gives the update color.
				if (this.item.getVersionComparison() <= 0)
				{
					this.remotePanel.setBackground(VCOColors.SYNCHRONIZATION.COMMIT);
				}
				else
				{
					this.remotePanel.setBackground(VCOColors.SYNCHRONIZATION.UPDATE);
				}
			}
			else if (action == SynchronizerAction.merge)
			{
				this.localPanel.setOpaque(true);
				this.localPanel.setBackground(VCOColors.SYNCHRONIZATION.MERGE);
				this.remotePanel.setOpaque(true);
				this.remotePanel.setBackground(VCOColors.SYNCHRONIZATION.MERGE);
			}
			else
			{
				// For none, the titles of locally modified sides are greyed out instead of any
				// side being colored.
				if (this.isLocallyModified)
				{
					if (this.isLocalLocallyModified)
					{
						this.localTitle.setFont(VCOFonts.FIELD_DISABLED);
						this.localTitle.setForeground(VCOColors.FIELDTEXT_DISABLED);
					}
					if (this.isRemoteLocallyModified)
					{
						this.remoteTitle.setFont(VCOFonts.FIELD_DISABLED);
						this.remoteTitle.setForeground(VCOColors.FIELDTEXT_DISABLED);
					}
				}
			}
		}
		
		// ###################################################################
		//
		// THE COMBO
		//
		// ###################################################################
		
		private void updateCombo()
		{
			// Each counter decides whether an action is offered: it is raised when the pair of
			// elements allows the action, lowered once for each failed rights or lock check, and
			// the action is listed only if the counter ends above 0. For example, with both
			// elements present, a locked local element and an editable remote one, commit ends at
			// 1 and update at 0, so only none and commit are listed.
			SynchronizerAction action = SynchronizerAction.none;
			this.actionCombo.removeAllItems();
			
			// none is always listed first, at index 0.
			this.actionCombo.addItem(SynchronizerAction.none);
			
			int delete = 0;
			int commit = 0;
			int update = 0;
			int merge = 0;
			
			// An element with no remote counterpart can be deleted or committed, and commit is the
			// default.
			if (this.item.getRemoteElement() == null)
			{
				delete++;
				commit++;
				action = SynchronizerAction.commit;
			}
			else if (this.item.getLocalElement() == null)
			{
				// An element with no local counterpart can only be updated, which is also the
				// default.
				update++;
				action = SynchronizerAction.update;
			}
			else
			{
				commit++;
				update++;
				
				// Lacking edit rights on the local element, or a lock on it, removes both update
				// and merge.
				if (this.item.getLocalElement() instanceof IAccessRightsOwner
						&& !AccessRightsHelper.canEdit((IAccessRightsOwner) this.item.getLocalElement()))
				{
					update--;
					merge--;
				}
				if (this.item.getLocalElement() instanceof ILockable && ((ILockable) this.item.getLocalElement()).isLocked())
				{
					update--;
					merge--;
				}
				
				// Configuration elements are never treated as locally modified, on either side.
				if (this.item.getLocalElement() instanceof IVersionable && !(this.item.getLocalElement() instanceof ConfigurationElement)
						&& VersionableHelper.isLocallyModified((IVersionable) this.item.getLocalElement()))
				{
					this.isLocallyModified = true;
					this.isLocalLocallyModified = true;
				}
				
				if (this.item.getRemoteElement() instanceof IVersionable && !(this.item.getRemoteElement() instanceof ConfigurationElement)
						&& VersionableHelper.isLocallyModified((IVersionable) this.item.getRemoteElement()))
				{
					this.isLocallyModified = true;
					this.isRemoteLocallyModified = true;
				}
				
				// Lacking edit rights on the remote element, or a lock on it, removes both commit
				// and merge.
				if (this.item.getRemoteElement() instanceof IAccessRightsOwner
						&& !AccessRightsHelper.canEdit((IAccessRightsOwner) this.item.getRemoteElement()))
				{
					commit--;
					merge--;
				}
				if (this.item.getRemoteElement() instanceof ILockable && ((ILockable) this.item.getRemoteElement()).isLocked())
				{
					commit--;
					merge--;
				}
				
				// A positive comparison defaults to commit and a negative one to update; zero
				// defaults to none and marks the row as the same.
				int verCmp = this.item.getVersionComparison();
				if (verCmp > 0)
				{
					action = SynchronizerAction.commit;
				}
				else if (verCmp < 0)
				{
					action = SynchronizerAction.update;
				}
				else
				{
					action = SynchronizerAction.none;
					this.same = true;
				}
				
				// A remote package always defaults to merge. merge is raised by one only at this
				// point, so it can reach 1 only when no rights or lock check failed. Otherwise
				// merge is not listed in the combo, and the default falls back to none below.
				if (this.item.getRemoteElement() instanceof ch.dunes.model.pkg.Package)
				{
					action = SynchronizerAction.merge;
					merge++;
				}
				
			}
			if (this.isLocallyModified)
			{
				if (this.isLocalLocallyModified)
				{
					// The warning goes below the title of each side that is locally modified.
					this.localWarn.setText(_local.getResourceString("LOCALLY_MODIFIED"));
					this.localElementPanel.add(this.localWarn, BorderLayout.SOUTH);
				}
				
				if (this.isRemoteLocallyModified)
				{
					this.remoteWarn.setText(_local.getResourceString("LOCALLY_MODIFIED"));
					this.remoteElementPanel.add(this.remoteWarn, BorderLayout.SOUTH);
				}
				
				// At this point none is the only entry, so index 0 selects it.
				this.actionCombo.setSelectedIndex(0);
				action = SynchronizerAction.none;
			}
			else
			{
				this.locallyModifiedLbl.setVisible(false);
				this.actionCombo.setVisible(true);
			}
			// After none, actions are appended in a fixed order: delete, commit, update, merge.
			if (delete > 0)
			{
				this.actionCombo.addItem(SynchronizerAction.delete);
			}
			// Commit also needs commit rights; for example a local-only element in a row that
			// cannot commit lists none and delete, and its default of commit falls back to none
			// below.
			if (commit > 0 && this.canCommit)
			{
				this.actionCombo.addItem(SynchronizerAction.commit);
			}
			if (update > 0)
			{
				this.actionCombo.addItem(SynchronizerAction.update);
			}
			if (merge > 0)
			{
				this.actionCombo.addItem(SynchronizerAction.merge);
			}
			
			// The default picked above is stored on the item before the combo shows it. When
			// either side is locally modified, the default is always none, even if the versions
			// differ. A default that the combo does not list falls back to none.
			if (((DefaultComboBoxModel) this.actionCombo.getModel()).getIndexOf(action) == -1)
			{
				action = SynchronizerAction.none;
			}
			// The item takes the action directly, and the combo is then set to show it.
			this.item.setAction(action);
			this.actionCombo.setSelectedItem(this.item.getAction());
			
			if (this.isDiffAvailable())
			{
				this.showDiffButton.setVisible(true);
			}
			else
			{
				this.showDiffButton.setVisible(false);
			}
		}
		
		/**
		 * One-sided rows never report true.
		 */
		public boolean isSame()
		{
			return this.same;
		}
		
		/**
		 * True if either side is locally modified; one-sided rows are never flagged.
		 */
		public boolean isLocallyModified()
		{
			return this.isLocallyModified;
		}
		
		/**
		 * A missing side hides its whole panel, leaving the column empty; names, icons and
		 * versions are read afresh on each call.
		 */
		public void updateFields()
		{
			if (this.item.getLocalElement() != null)
			{
				this.localPanel.setVisible(true);
				this.localTitle.setIcon(SynchronizerPanel.getObjectIcon(this.item.getLocalElement()));
				this.localTitle.setText(SynchronizerPanel.getObjectName(this.item.getLocalElement()));
				this.localVersion.setText(SynchronizerPanel.getObjectVersion(this.item.getLocalElement()));
			}
			else
			{
				this.localPanel.setVisible(false);
			}
			if (this.item.getRemoteElement() != null)
			{
				this.remotePanel.setVisible(true);
				this.remoteTitle.setIcon(SynchronizerPanel.getObjectIcon(this.item.getRemoteElement()));
				this.remoteTitle.setText(SynchronizerPanel.getObjectName(this.item.getRemoteElement()));
				this.remoteVersion.setText(SynchronizerPanel.getObjectVersion(this.item.getRemoteElement()));
			}
			else
			{
				this.remotePanel.setVisible(false);
			}
		}
	}
	
	/**
	 * Draws each action in the combo as its enum name between two icon slots: commit gets a right
	 * arrow, update a left arrow, delete the delete icon on the left, and merge both arrows. A
	 * single panel instance is reused for every entry.
	 */
	private static class ActionCellRenderer extends JPanel implements ListCellRenderer
	{
		
		private static final long	serialVersionUID	= 1L;
		
		public static Icon			leftIcon			= UIUtils.getIconImage(ActionCellRenderer.class, "/ch/dunes/gui/graphics/buttons/left_16x16.png");
		public static Icon			rightIcon			= UIUtils.getIconImage(ActionCellRenderer.class, "/ch/dunes/gui/graphics/buttons/right_16x16.png");
		public static Icon			deleteIcon			= UIUtils.getIconImage(ActionCellRenderer.class, "/ch/dunes/gui/graphics/buttons/delete.png");
		/**
		 * Transparent 12 by 12 image placed in any unused icon slot, so neither side of an entry
		 * is left empty.
		 */
		public static Icon			noIcon				= new ImageIcon(new BufferedImage(12, 12, BufferedImage.TYPE_4BYTE_ABGR));
		
		private JLabel				leftLabel;
		private JLabel				rightLabel;
		private JLabel				middleLabel;
		
		public ActionCellRenderer()
		{
			this.setLayout(new BorderLayout());
			this.leftLabel = new JLabel();
			this.middleLabel = new JLabel();
			this.middleLabel.setHorizontalAlignment(JLabel.CENTER);
			this.rightLabel = new JLabel();
			
			this.add(this.leftLabel, BorderLayout.WEST);
			this.add(this.middleLabel, BorderLayout.CENTER);
			this.add(this.rightLabel, BorderLayout.EAST);
		}
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			
			SynchronizerAction action = (SynchronizerAction) value;
			// Both slots are reset first, because the same labels still carry the icons of the
			// entry drawn before.
			this.rightLabel.setIcon(noIcon);
			this.leftLabel.setIcon(noIcon);
			if (action == SynchronizerAction.commit)
			{
				this.rightLabel.setIcon(rightIcon);
			}
			else if (action == SynchronizerAction.update)
			{
				this.leftLabel.setIcon(leftIcon);
			}
			else if (action == SynchronizerAction.delete)
			{
				this.leftLabel.setIcon(deleteIcon);
			}
			else if (action == SynchronizerAction.merge)
			{
				this.rightLabel.setIcon(rightIcon);
				this.leftLabel.setIcon(leftIcon);
			}
			this.middleLabel.setText(action.name());
			
			this.middleLabel.setFont(VCOFonts.FIELD);
			this.middleLabel.setForeground(VCOColors.FIELDTEXT_EDITABLE);
			
			// Only the selected entry paints a background; the focus check leaves the panel
			// transparent either way.
			this.setOpaque(false);
			if (cellHasFocus)
			{
				this.setOpaque(false);
			}
			
			if (isSelected)
			{
				this.setOpaque(true);
				this.setBackground(VCOColors.SELECTION);
			}
			
			return this;
		}
	}
	
	// ###################################################################
	//
	// UTILITIES
	//
	// ###################################################################
	
	public static String getObjectName(Object obj)
	{
		// Display names come from the shared ModelObjectInfo instance, for any object type.
		return ModelObjectInfo.getSharedInfo().getDisplayableName(obj);
	}
	
	public static String getObjectVersion(Object obj)
	{
		// Anything that is not IPackageable, null included, gets an empty version.
		if (obj instanceof IPackageable)
		{
			return ((IPackageable) obj).getVersion();
		}
		return "";
	}
	
	private static Icon getObjectIcon(Object obj)
	{
		Icon icon = null;
		// The first matching type wins, so the order of these tests decides the icon for an object
		// that fits several of them; any other type, or null, gets no icon.
		if (obj instanceof PolicyTemplate)
		{
			icon = PolicyTemplateStateHelper.getIcon((PolicyTemplate) obj, true);
		}
		else if (obj instanceof Policy)
		{
			icon = PolicyStateHelper.getPolicyIcon((Policy) obj, false);
		}
		else if (obj instanceof Workflow)
		{
			icon = WorkflowStateHelper.getIcon((Workflow) obj, true);
		}
		else if (obj instanceof ScriptModule)
		{
			icon = ScriptModuleStateHelper.getIcon((ScriptModule) obj, true);
		}
		else if (obj instanceof Task)
		{
			icon = TaskStateHelper.getTaskIcon((Task) obj);
		}
		else if (obj instanceof WebView)
		{
			icon = WebViewStateHelper.getIcon((WebView) obj, false);
		}
		else if (obj instanceof ch.dunes.model.pkg.Package)
		{
			icon = _packageIcon;
		}
		else if (obj instanceof ConfigurationElement)
		{
			icon = ConfigurationElementStateHelper.getIcon((ConfigurationElement) obj, false);
		}
		else if (obj instanceof ResourceElement)
		{
			icon = ResourceElementStateHelper.getIcon((ResourceElement) obj, false);
		}
		return icon;
	}
	
	// ###################################################################
	//
	// SCROLLABLE
	//
	// ###################################################################
	
	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return null;
	}
	
	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// Unit and block scrolling both move 30 pixels, whatever the direction.
		return 30;
	}
	
	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return 30;
	}
	
	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		return false;
	}
	
	/**
	 * The panel is stretched to the viewport height but keeps its own width.
	 */
	@Override
	public boolean getScrollableTracksViewportHeight()
	{
		return true;
	}
	
	// ###################################################################
	//
	// DIALOG
	//
	// ###################################################################
	
	protected void startup()
	{
	}
	
	/**
	 * Shows this panel in a modal dialog over the window that holds source and blocks until the
	 * dialog is disposed. It returns 1 for the synchronize button and -1 for cancel or for closing
	 * the window. The source must sit in a Frame or a Dialog; otherwise a NullPointerException is
	 * thrown before anything is shown.
	 */
	public int showInDialog(Component source)
	{
		// The anonymous listeners cannot assign a local variable, so they put their result into
		// this final map, which is read once the modal dialog returns.
		final Hashtable<String, Integer> result = new Hashtable<String, Integer>();
		JDialog dialog = null;
		
		Window parent = UIUtils.getParentWindow(source);
		if (parent instanceof Frame)
		{
			dialog = new JDialog((Frame) parent, _local.getResourceString("DIALOG_TITLE"), true);
		}
		else if (parent instanceof Dialog)
		{
			dialog = new JDialog((Dialog) parent, _local.getResourceString("DIALOG_TITLE"), true);
		}
		else
		{
			throw new NullPointerException("parrent == null");
		}
		
		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		dialog.setSize(new Dimension(600, 500));
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		// Centers the 600 by 500 dialog on the screen; on a 1920 by 1080 screen it lands at 660,
		// 290.
		dialog.setLocation((int) ((screen.getWidth() - dialog.getWidth()) / 2D), (int) (screen.getHeight() - dialog.getHeight()) / 2);
		dialog.setModal(true);
		dialog.setBackground(Color.WHITE);
		
		// startup runs once, when the dialog window first opens.
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				SynchronizerPanel.this.startup();
			}
		});
		
		JPanel lowerPanel = null;
		final JDialog toClose = dialog;
		JPanel fullPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		fullPanel.setOpaque(true);
		fullPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		
		JButton cancelButton = UIUtils.createButton(_local.getResourceString("CANCEL"), "cmd.cancel", null, null);
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Cancel records -1; dispose ends the blocking setVisible call below.
				result.put("result", new Integer(-1));
				toClose.dispose();
			}
		});
		
		JButton commitButton = UIUtils.createButton(_local.getResourceString("SYNCHRONIZE"), "cmd.commit", null, null);
		commitButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				result.put("result", new Integer(1));
				toClose.dispose();
			}
		});
		
		fullPanel.add(cancelButton);
		fullPanel.add(commitButton);
		
		lowerPanel = fullPanel;
		
		this.setMaximumSize(new Dimension(2000, 2000));
		
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(this, BorderLayout.CENTER);
		dialog.getContentPane().add(lowerPanel, BorderLayout.SOUTH);
		
		// Because the dialog is modal, this call blocks until a button disposes it or the window
		// is closed.
		dialog.setVisible(true);
		
		Integer ret = result.get("result");
		// Closing the window from its frame leaves no entry, which also gives -1.
		return ret != null ? ret.intValue() : -1;
	}
	
	/**
	 * Shows sample pairs in a dialog without commit rights, so commit is never offered and every
	 * row shows the notice; the items' operation texts are printed only after synchronize is
	 * pressed.
	 */
	public static void main(String[] args)
	{
		
		Vector<SynchronizerItem> items = new Vector<SynchronizerItem>();
		
		VSOUIUtils.setVSOLookAndFeel();
		JFrame frame = new JFrame();
		
		// The samples cover workflows with differing versions, one-sided items, the same workflow
		// on both sides, and two script modules with equal versions but different scripts, which
		// get a diff button.
		Workflow lw = new Workflow("w1");
		lw.initWorkflowContent();
		lw.setName("Local workflow");
		lw.setVersion("1.0");
		
		Workflow rw = new Workflow("w1");
		rw.initWorkflowContent();
		rw.setName("Remote workflow");
		rw.setVersion("1.2");
		
		items.add(SynchronizerItem.forTest(lw, rw));
		
		Workflow lw2 = new Workflow("w2");
		lw2.initWorkflowContent();
		lw2.setName("Second workflow");
		lw2.setVersion("2.0");
		
		Workflow rw2 = new Workflow("w2");
		rw2.initWorkflowContent();
		rw2.setName("Second workflow");
		rw2.setVersion("1.8");
		items.add(SynchronizerItem.forTest(lw2, rw2));
		
		Workflow lw3 = new Workflow("w3");
		lw3.initWorkflowContent();
		lw3.setName("Third workflow");
		lw3.setVersion("1.0");
		
		Workflow rw3 = new Workflow("w4");
		rw3.initWorkflowContent();
		rw3.setName("Fourth workflow");
		rw3.setVersion("1.0");
		
		ScriptModule act1 = new ScriptModule("sm01");
		act1.initScriptModuleContent();
		act1.setVersion("1.0");
		act1.setName("ASimpleAction");
		act1.getScriptModuleContent().setScript("test 1");
		
		ScriptModule act2 = new ScriptModule("sm01");
		act2.initScriptModuleContent();
		act2.setVersion("1.0");
		act2.setName("ASimpleAction");
		act2.getScriptModuleContent().setScript("test 2");
		
		items.add(SynchronizerItem.forTest(lw3, null));
		items.add(SynchronizerItem.forTest(null, rw3));
		items.add(SynchronizerItem.forTest(rw3, rw3));
		items.add(SynchronizerItem.forTest(act1, act2));
		
		SynchronizerPanel synchPanel = SynchronizerPanel.createSynchronizationPanel(items, false);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(650, 400);
		frame.setVisible(true);
		// showInDialog needs a Frame or Dialog ancestor, which the visible frame provides.
		int ret = synchPanel.showInDialog(frame);
		if (ret != -1)
		{
			Iterator<SynchronizerItem> iter = items.iterator();
			while (iter.hasNext())
			{
				SynchronizerItem item = iter.next();
				System.out.println(item.getOperationText());
			}
		}
		System.exit(0);
	}
}
