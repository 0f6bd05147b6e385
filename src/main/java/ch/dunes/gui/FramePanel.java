/*
 * Shows a panel with a title bar, a content area and a footer, and sends every component added to
 * it into the inner content panel. A collapse button, if present, removes the content and footer
 * so only the title bar stays. The maximize button moves the content panel into a separate
 * always-on-top window. Closing that window calls dock(), which takes the content back. The
 * DockingCallback is told about each undock and dock and about the window, so addDockingCallback
 * must be called before either button is used.
 */
package ch.dunes.gui;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.util.Localizator;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

public class FramePanel extends RoundPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Supplies the tooltip texts for the keys COLAPSE, EXPAND and UNDOCK used by the title bar
	 * buttons.
	 */
	private static Localizator _localizator = new Localizator(FramePanel.class.getClassLoader() , "ch/dunes/gui/FramePanel");
	
	/**
	 * Panel holding the title components
	 */
	private JPanel titlePanel;	
	/**
	 * Panel holding the content components
	 */
	private JPanel contentPanel;
	
	/**
	 * Panel displayed for resize if the component is resizable.
	 * @see #isResizable()
	 */
	private JPanel footerPanel;
	
	/**
	 * Parent this panel is removed from on undock; the new window is then placed relative to it.
	 */
	private Container oldParent;
	
	/**
	 * Called without a null check on undock and on window close, so it must be set first.
	 */
	private DockingCallback callback;
	
	/**
	 * Defined if the panel is docked or not. If <code>true</code> this panel is docked otherwise it is undocked.
	 */
	private boolean isDocked = true;
	
	/**
	 * Size of the undocked window; both stay 0 unless setDialogPreferredSize is called before
	 * undocking.
	 */
	private int preferredDialogWidth;
	private int preferredDialogHeight;
	
	/**
	 * State of the collapse button, flipped on each click.
	 */
	private boolean isCollapsed = false;
	
	private JLabel titleLabel;
	
	public FramePanel() {
		// initialize title panel
		initTitlePanel();
		// Uses super.add because this class's add overloads redirect into contentPanel.
		super.add(titlePanel, BorderLayout.NORTH);

		// content panel initialization
		contentPanel = new JPanel(new BorderLayout());
		contentPanel.setSize(0, 0);
		contentPanel.setOpaque(false);
		super.add(contentPanel, BorderLayout.CENTER);
		
		// The footer is added even when not resizable; it then holds no resize button.
		initFooterPanel();
		super.add(footerPanel, BorderLayout.SOUTH);
		setBorderColor(VCONimbusStyle.FRAME_TITLE_BORDER);
	}

	private void initFooterPanel() {
		// footer panel initialization for resizable components
		footerPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		footerPanel.setPreferredSize(new Dimension(400, 9));
		footerPanel.setBackground(VCONimbusStyle.FRAME_FOOTER_BACKGROUND);
		if(isResizable()){
			JPanel resizeButton = new FramePanelResizeButton();
			// One listener handles press, drag and release so they share the drag start point.
			ResizeListener listener = new ResizeListener();
			resizeButton.addMouseListener(listener);
			resizeButton.addMouseMotionListener(listener);
			footerPanel.add(resizeButton);
		}
	}
	
	public void addDockingCallback(DockingCallback callback){
		this.callback = callback;
	}
	
	/**
	 * Also used after the undocked window closes: since a component has only one parent, this
	 * takes the content back from that window.
	 */
	public void attachContentPanel(){
		super.add(contentPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Re-adds the footer at the bottom, but only for resizable panels.
	 */
	private void attachFooterPanel(){
		if(isResizable()){
			super.add(footerPanel, BorderLayout.SOUTH);
		}
	}
	
	private void initTitlePanel() {
		titlePanel = new JPanel(new BorderLayout());
		titlePanel.setPreferredSize(new Dimension(400, 25));
		titlePanel.setBackground(VCONimbusStyle.FRAME_TITLE_PANEL_BACKGROUND);
		titlePanel.setBorder(VCONimbusBorders.FRAME_TITLE_BORDER);
		if (hasCollapseButton()) {
			int gap = 8;
			JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, gap, gap));
			left.setOpaque(false);
			left.add(createCollapeseButton());
			titlePanel.add(left, BorderLayout.WEST);
		}
		titleLabel = new JLabel();
		titlePanel.add(titleLabel, BorderLayout.CENTER);
		if (hasMaximizeButton()) {
			int gap = 5;
			JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, gap, gap));
			right.setOpaque(false);
			right.add(createMaximizeButton());
			titlePanel.add(right, BorderLayout.EAST);
		}
	}
	
	/**
	 * Sums the current heights, e.g. 25 + 200 + 9 = 234 when resizable; used as the preferred
	 * height after expanding.
	 */
	private int getExpandedPanelHeight(){
		int footerHeight = isResizable() ? footerPanel.getHeight() : 0;
		return titlePanel.getHeight() + contentPanel.getHeight() + footerHeight;
	}

	/**
	 * These three hooks are called from the constructor, before a subclass's own fields are set,
	 * so overrides should return constants.
	 */
	public boolean hasCollapseButton(){
		return false;
	}
	
	public boolean hasMaximizeButton(){
		return true;
	}
	
	public boolean isResizable(){
		return false;
	}
	
	protected Component createCollapeseButton() {
		JLabel colapse = new JLabel(
				UIUtils.getIconImage(FramePanel.class, "/ch/dunes/gui/graphics/ui/icons/portlet_collapse.png"));
		colapse.setToolTipText(_localizator.getResourceString("COLAPSE" ));
		colapse.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		colapse.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Expanding: restores content and footer and keeps the current width with the
				// summed height.
				if (isCollapsed) {
					isCollapsed = false;
					((JLabel) e.getSource()).setIcon(UIUtils.getIconImage(FramePanel.class,
							"/ch/dunes/gui/graphics/ui/icons/portlet_collapse.png"));
					((JLabel) e.getSource()).setToolTipText(_localizator.getResourceString("COLAPSE" ));
					attachContentPanel();
					attachFooterPanel();
					setPreferredSize(new Dimension(getWidth(), getExpandedPanelHeight()));
				} else {
					// Collapsing: only the title bar remains, so the preferred height becomes its
					// height, e.g. 25.
					isCollapsed = true;
					((JLabel) e.getSource()).setIcon(UIUtils.getIconImage(FramePanel.class,
							"/ch/dunes/gui/graphics/ui/icons/portlet_expand.png"));
					((JLabel) e.getSource()).setToolTipText(_localizator.getResourceString("EXPAND" ));
					remove(contentPanel);
					remove(footerPanel);
					setPreferredSize(new Dimension(getWidth(), titlePanel.getHeight()));
				}
				// Makes the parent lay out again with the new preferred size.
				resize();
			}
		});
		return colapse;
	}

	protected JLabel createMaximizeButton() {
		JLabel maximize = new JLabel(UIUtils.getIconImage(FramePanel.class,
				"/ch/dunes/gui/graphics/ui/icons/portlet_maximize.png"));
		maximize.setToolTipText(_localizator.getResourceString("UNDOCK" ));
		maximize.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		maximize.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Captured before removal because the parent is still needed to place the new
				// window.
				oldParent = getParent();
				callback.undockComponent(FramePanel.this);
				oldParent.remove(FramePanel.this);
				oldParent.doLayout();
				isDocked = false;
				// Only the content panel moves into this window; the title bar and footer stay
				// with the detached panel.
				final JFrame dialog = new JFrame();
				dialog.setSize(preferredDialogWidth, preferredDialogHeight);
				dialog.setAlwaysOnTop(true);
				if (Application.getDefaultApplication() != null) {
					dialog.setIconImage(Application.getDefaultApplication().getApplicationIcon().getImage());
					dialog.setTitle(Application.getDefaultApplication().getApplicationTitle());
				}
				dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				dialog.addWindowListener(new WindowAdapter(){
					// This class does not re-add itself to oldParent; putting the panel back is
					// left to the callback's dockComponent.
					public void windowClosing( WindowEvent evt ){
						dock();
						callback.unregisterDialog(dialog);
					}
				});
				// Adding contentPanel here removes it from this panel, as a Swing component has
				// one parent.
				dialog.add(contentPanel);
				dialog.setLocationRelativeTo(oldParent);
				callback.registerDialog(dialog);
				dialog.setVisible(true);
			}
		});
		return maximize;
	}
	
	/**
	 * Clears the content panel first, so repeated add(comp) calls keep only the last component;
	 * the index and constraints overloads append instead.
	 */
	@Override
	public Component add(Component comp) {
		contentPanel.removeAll();
		return contentPanel.add(comp);
	}
	
	@Override
	public Component add(Component comp, int index) {
		return contentPanel.add(comp, index);
	}
	
	@Override
	public void add(Component comp, Object constraints) {
		contentPanel.add(comp, constraints);
	}

	public boolean isDocked() {
		return isDocked;
	}
	
	public void setDialogPreferredSize(int width, int height){
		preferredDialogWidth = width;
		preferredDialogHeight = height;
	}
	
	public interface DockingCallback{
		public void dockComponent(JPanel component);
		public void undockComponent(JPanel component);
		public void registerDialog(JFrame dialog);
		public void unregisterDialog(JFrame dialog);
	}
	
	/**
	 * Puts contentPanel back and notifies the callback; the undocked window's close handler calls
	 * this.
	 */
	public void dock(){
		attachContentPanel();
		isDocked = true;
		callback.dockComponent(this);
	}
	
	/**
	 * The JPanel that is displayed for resize if the component is 
	 * resizable.
	 * @see FramePanel#isResizable()
	 */
	private class FramePanelResizeButton extends JPanel{
		private static final long serialVersionUID = 1L;
		/** 
		 * Space between the bottom line and the buttons right 
		 * side.
		 */
		private int lineDistance = 3;
		
		/**
		 * 12 by 9 pixels: the 9-pixel grip plus lineDistance on the left.
		 */
		public FramePanelResizeButton() {
			setPreferredSize(new Dimension(9 + lineDistance, 9));
			setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D graphics = (Graphics2D) g;
			Stroke oldStroke = graphics.getStroke();
			
			graphics.setStroke(new BasicStroke(1.0f));			
			graphics.setColor(VCONimbusStyle.FRAME_TITLE_BORDER);
			// Three parallel diagonals from lower left to upper right form the grip; with
			// lineDistance 3 the longest runs from (3,9) to (12,0).
			graphics.drawLine(lineDistance, 9, 9+lineDistance, 0);
			graphics.drawLine(lineDistance, 9-lineDistance, 9, 0);
			graphics.drawLine(0, 9, lineDistance, 9-lineDistance);
			graphics.setStroke(oldStroke);
		}
	}
	
	/**
	 * The parent must be a JComponent for the cast; with no parent nothing happens.
	 */
	private void resize(){
		if(getParent() != null){
			JComponent parent = (JComponent) getParent();
			if(parent != null){
				parent.revalidate();
			}
			else{
				((JComponent) getParent()).revalidate();
			}
		}
	}
	
	/**
	 * Inner class of FramePanel, so getWidth, setPreferredSize and setCursor act on the whole
	 * frame panel, not on the grip.
	 */
	private class ResizeListener extends MouseInputAdapter {
		
        public void mouseExited(MouseEvent mouseEvent) {
        	setCursor(Cursor.getDefaultCursor());
        }
        
        private Point startPos = null;
        
        public void mousePressed(MouseEvent me) {
            // Screen coordinates keep the delta correct while the panel grows under the mouse.
            startPos = me.getLocationOnScreen();
            requestFocus();
            repaint();
        }
        
        public void mouseDragged(MouseEvent me){
        	if(startPos != null){
	        	int w = getWidth();
	        	int h = getHeight();

	        	Point currentPosition = me.getLocationOnScreen();
	        	
	        	// Delta since the last accepted event: a 300x200 panel dragged from (100,100) to
	        	// (110,95) becomes 310x195.
	        	int dx = currentPosition.x - startPos.x;
	        	int dy = currentPosition.y - startPos.y;

	        	int minWidth = 50;
	        	int minHeight = 50;
	        	
	        	// avoid undefined graphic if this component is too small
	        	if(w + dx < minWidth || h + dy < minHeight){
	        		return;
	        	}
	        	setPreferredSize(new Dimension(w + dx, h + dy));
	        	// Resetting the start makes the next delta incremental rather than measured from
	        	// the press point.
	        	startPos = me.getLocationOnScreen();
	        	resize();
        	}
        }
        public void mouseReleased(MouseEvent mouseEvent) {
            // Cleared so a drag without a fresh press does nothing.
            startPos = null;
        }
	};
	
	public void setTitle(String title){
		titleLabel.setText(title);
	}
}
