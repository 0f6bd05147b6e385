/*
 * Lays out view selectors as a vertical stack of buttons, with the selected view's content shown
 * between them. Selectors before the selected view stack downward from the top and those after it
 * stack upward from the bottom. The selected view's own selector is hidden, and the display panel
 * fills the gap. Clicking a selector hands a new selection to the viewer pane instead of selecting
 * the view directly.
 */
package ch.dunes.gui.viewer;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.VMOViewerViewUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ViewerSelectionPaneList extends ViewerSelectionPane {
	private static final long serialVersionUID = 1L;
	
	public ViewerSelectionPaneList(ViewerPane viewerPane) {
		super(viewerPane);
	}
	
	protected void initialize() {
		setLayout(new ListLayout());
	}
	
	protected JComponent createViewSelectionComponent(final ViewerView view) {
		JPanel viewPanel = new JPanel(new BorderLayout());
		viewPanel.setUI(new VMOViewerViewUI());
		
		// Sets the button's preferred height to 20; its width still stretches with the
		// BorderLayout centre.
		JButton button = UIUtils.createButton(view.getTitle(), null, null, null);
		button.setPreferredSize(new Dimension(20, 20));
		String viewName = view.getName();
		button.setName(viewName+"_button");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Carries the view name and the view's current selected object, with no
				// perspective or context.
				ViewerSelection selection = new ViewerSelection(null,view.getName(), view.getSelectedObject(), null);
				getViewerPane().setSelection(selection);
				view.activated();
			}
		});
		
		viewPanel.add(button);
		
		JLabel iconLabel = new JLabel(view.getSmallIcon());

		iconLabel.setText(null);
		iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		iconLabel.setFont(VCOFonts.VIEWERVIEW_UNSELECTED);
		iconLabel.setForeground(VCOColors.LEFTAREATEXT_UNSELECTED);
		iconLabel.setBorder(new EmptyBorder(4, 4, 4, 4));

		viewPanel.add(iconLabel, BorderLayout.WEST);
		viewPanel.add(Box.createHorizontalGlue(), BorderLayout.EAST);
		return viewPanel;
	}
	
	private class ListLayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {
			
		}

		public void removeLayoutComponent(Component comp) {
		}

		/**
		 * Takes the per-axis maximum over the display panel and every selector, not a sum of their
		 * heights.
		 */
		public Dimension preferredLayoutSize(Container parent) {
			Dimension pref = getViewDisplayComponent().getPreferredSize();
			Iterator<ViewerSelectionElement> iterator = viewElements();
			while(iterator.hasNext()) {
				ViewerSelectionElement element = iterator.next();
				JComponent cmp = element.getComponent();
				pref = maxValue(pref, cmp.getPreferredSize());
			}
			return pref;
		}
		public Dimension minimumLayoutSize(Container parent) {
			
			Dimension pref = getViewDisplayComponent().getMinimumSize();
			Iterator<ViewerSelectionElement> iterator = viewElements();
			while(iterator.hasNext()) {
				ViewerSelectionElement element = iterator.next();
				JComponent cmp = element.getComponent();
				pref = maxValue(pref, cmp.getMinimumSize());
			}
			// Height is the largest minimum height found; width is always forced to 180.
			pref.width = 180;
			return pref;
		}

		/**
		 * A null input is skipped. For example, (100,20) and (80,40) give (100,40).
		 */
		private Dimension maxValue(Dimension a, Dimension b) {
			if(a!=null && b!=null) {
				int w = Math.max(a.width, b.width);
				int h = Math.max(a.height, b.height);
				return new Dimension(w, h);
			} else if(a != null) {
				return a;
			} else if(b != null) {
				return b;
			} else {
				return null;
			}
		}

		/**
		 * Take zero insets, a height of 300 and views A, B, C each 30 high, with B selected. The
		 * top pass puts A at y 0 and stops at B with midUpperY 30. The bottom pass puts C at 270
		 * and stops at B with midLowerY 270. The display panel then gets y 30 and height 240. If
		 * no name matches the selection, both passes run to the end, every selector ends up
		 * stacked against the bottom, and the display panel spans from the top inset to maxHeight.
		 */
		public void layoutContainer(Container parent) {
			//component width is maximum
			int maxWidth = parent.getWidth() - (parent.getInsets().left + parent.getInsets().right);
			//available height inside the insets
			int maxHeight = parent.getHeight() - (parent.getInsets().top + parent.getInsets().bottom);
			
			int x = parent.getInsets().left;
			int y = parent.getInsets().top;

			int midUpperY = y;
			int midLowerY = maxHeight;
			
			String[] viewNames = getOrderedViewName();
			for (int i= 0; i< viewNames.length; i++) {
				ViewerSelectionElement element = getViewerElementWithName(viewNames[i]);
				JComponent cmp = element.getComponent();
				if(element.getName().equals(getSelectedViewName())) {
					midUpperY = y;
					cmp.setVisible(false);
					break;
				} else {
					cmp.setVisible(true);
					cmp.setBounds(x,y,maxWidth, cmp.getPreferredSize().height);
					y += cmp.getPreferredSize().height;
				}
			}
			y = maxHeight;
			for (int i = viewNames.length -1; i >= 0; i--) {
				ViewerSelectionElement element = getViewerElementWithName(viewNames[i]);
				JComponent cmp = element.getComponent();
				if(element.getName().equals(getSelectedViewName())) {
					midLowerY = y;
					cmp.setVisible(false);
					break;
				} else {
					cmp.setVisible(true);
					
					y -= cmp.getPreferredSize().height;
					cmp.setBounds(x,y,maxWidth, cmp.getPreferredSize().height);
				}
			}
			// Stays 0 when the two stacks meet or overlap, so the display panel never gets a
			// negative height.
			int middleHeight = 0;
			if( midLowerY> midUpperY) {
				middleHeight = midLowerY - midUpperY;
			} 
			getViewDisplayComponent().setBounds(x, midUpperY, maxWidth, middleHeight);
		}
	}
}
