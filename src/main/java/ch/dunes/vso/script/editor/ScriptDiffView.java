/*
 * Side-by-side diff panel: two text areas with linked vertical scrolling, a label with the number
 * of changes, and a transparent overlay that draws one curved band per change. Each band joins the
 * changed old lines on the left to the new lines on the right. synchronize sets both texts, runs
 * TextDiff, refills the shared changes list and updates the label. The private layout puts the
 * label on top, gives each area half the width minus MIDDLE_SIZE, and stretches the overlay over
 * the whole panel in front. Scroll and caret events repaint the overlay, and mouse clicks hit-test
 * the bands through getPathForElement to choose the selected change.
 */
package ch.dunes.vso.script.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.jedit.JEditTextArea;
import ch.dunes.gui.jedit.TextAreaDefaults;
import ch.dunes.gui.jedit.TokenMarker;
import ch.dunes.io.ByteArrayHelper;
import ch.dunes.util.Localizator;
import ch.dunes.vso.script.editor.TextDiff.Element;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Simple view to show diff visualization for scripts.
 */
public class ScriptDiffView extends JPanel {
	private Localizator _localizator;
	/**
	 * Half the gap between the two areas; the layout uses it for spacing and the band curves use
	 * it as their horizontal reach.
	 */
	private static int MIDDLE_SIZE = 20;
	private JEditTextArea leftArea;
	private JEditTextArea rightArea;
	private OverPainter overPainter;
	/**
	 * Read by painting and hit testing and refilled in place by synchronize.
	 */
	private Vector<Element> changes = new Vector<Element>();
	/**
	 * Compared by reference against the elements of changes; null means no band is selected.
	 */
	private Element selectedChange;
	private JLabel textLabel;

	public ScriptDiffView() {
		this._localizator = new Localizator(getClass().getClassLoader(), "ch/dunes/vso/script/editor/ScriptEditor");
		initialize();
	}

	private void initialize() {
		setLayout(new Layouter());

		this.textLabel = new JLabel();
		this.textLabel.setText("No info");
		this.textLabel.setBorder(new EmptyBorder(2, 4, 2, 4));
		TextAreaDefaults def = TextAreaDefaults.getDefaults();
		def.lineHighlight = false;
		this.leftArea = new JEditTextArea(def);
		def = TextAreaDefaults.getDefaults();
		def.lineHighlight = false;
		this.rightArea = new JEditTextArea(def);
		// Linking goes both ways: left to the right's scroller here, right to the left's a few
		// lines below.
		this.leftArea.synchronizeVerticalScroller(this.rightArea.getVerticalScroller());
		this.leftArea.setEditable(false);
		this.leftArea.setEnabled(false);
		this.leftArea.setVerticalScrollerPosition("lm");
		this.rightArea.synchronizeVerticalScroller(this.leftArea.getVerticalScroller());
		this.rightArea.setEditable(false);
		this.rightArea.setEnabled(false);
		this.overPainter = new OverPainter();
		add(this.leftArea);
		add(this.rightArea);

		add(this.overPainter);
		add(this.textLabel);

		// Any scroll moves the lines under the overlay, so the bands must be redrawn to follow
		// them.
		AdjustmentListener l = new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				overPainter.repaint();
			}
		};
		CaretListener l2 = new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				overPainter.setEnabled(true);
				overPainter.repaint();
			}
		};

		this.leftArea.getVerticalScroller().addAdjustmentListener(l);
		this.rightArea.getVerticalScroller().addAdjustmentListener(l);
		this.leftArea.getHorizontalScroller().addAdjustmentListener(l);
		this.rightArea.getHorizontalScroller().addAdjustmentListener(l);
		this.rightArea.addCaretListener(l2);
		this.leftArea.addCaretListener(l2);

		// Click points from the panel or either text painter are converted into panel coordinates,
		// the same space the band paths use; a click outside every band selects null and so clears
		// the selection.
		MouseAdapter ma = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Point p = e.getPoint();

				if (e.getSource() instanceof Component) {
					p = SwingUtilities.convertPoint(((Component) e.getSource()), p, ScriptDiffView.this);
					Element sel = getSelementAtPoint(p);
					if (selectedChange != sel) {
						selectedChange = sel;
						overPainter.repaint();
					}
				}
			}
		};
		addMouseListener(ma);
		// Clicks over text reach the area painters rather than the panel, so they need the
		// listener too.
		this.rightArea.getPainter().addMouseListener(ma);
		this.leftArea.getPainter().addMouseListener(ma);
	}

	/**
	 * Set the special token marker support.
	 * 
	 * @param marker the new token marker
	 */
	public void setTokenMarker(TokenMarker marker) {
		this.leftArea.setTokenMarker(marker);
		this.rightArea.setTokenMarker(marker);
	}

	/**
	 * Outlines a band from the left edge at the old start baseline to midXleft, curves to
	 * midXright at the new start, runs to the right edge, down to the new end, curves back and
	 * ends at the left edge. With width 400, midX is 200, midXleft 180 and midXright 220, and both
	 * curve control points sit at x 200.
	 */
	private GeneralPath getPathForElement(Element element) {
		int midX = getWidth() / 2;
		int midXleft = midX - MIDDLE_SIZE;
		int midXright = midX + MIDDLE_SIZE;

		// A negative line number places the change after the last line
		int oldLine = element.oldLine >= 0 ? element.oldLine : this.leftArea.getLineCount() + 1;
		int newLine = element.newLine >= 0 ? element.newLine : this.rightArea.getLineCount() + 1;

		int oldY1 = this.leftArea.lineToBaseY(oldLine);
		// A length of 0 makes both Y values equal on that side, so the band narrows to a single
		// baseline there.
		int oldY2 = this.leftArea.lineToBaseY(oldLine + element.oldLenght);
		int newY1 = this.rightArea.lineToBaseY(newLine);
		int newY2 = this.rightArea.lineToBaseY(newLine + element.newLength);

		GeneralPath figurePath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		figurePath.moveTo(0, oldY1);
		figurePath.lineTo(midXleft, oldY1);

		CubicCurve2D curve = new CubicCurve2D.Double(midXleft, oldY1, midXleft + MIDDLE_SIZE, oldY1, midXright
				- MIDDLE_SIZE, newY1, midXright, newY1);
		// Passing true joins the curve to the path's current point instead of starting a new
		// subpath.
		figurePath.append(curve, true);
		figurePath.lineTo(getWidth(), newY1);
		figurePath.lineTo(getWidth(), newY2);
		figurePath.lineTo(midXright, newY2);

		curve = new CubicCurve2D.Double(midXright, newY2, midXright - MIDDLE_SIZE, newY2, midXleft + MIDDLE_SIZE,
				oldY2, midXleft, oldY2);
		figurePath.append(curve, true);

		figurePath.lineTo(0, oldY2);

		figurePath.closePath();
		return figurePath;
	}

	/**
	 * Returns the first change in list order whose band contains the point, so where bands overlap
	 * the earlier one wins; null if none does.
	 */
	protected Element getSelementAtPoint(Point p) {
		if (this.changes.size() > 0) {
			for (Element element : this.changes) {
				GeneralPath figurePath = getPathForElement(element);
				if (figurePath.contains(p)) {
					return element;
				}
			}
		}
		return null;
	}

	/**
	 * Only layoutContainer places anything; added and removed components are not tracked and the
	 * size queries return null.
	 */
	private class Layouter implements LayoutManager2 {

		public void addLayoutComponent(Component comp, Object constraints) {
		}

		public float getLayoutAlignmentX(Container target) {
			return 0;
		}

		public float getLayoutAlignmentY(Container target) {
			return 0;
		}

		public void invalidateLayout(Container target) {
		}

		public Dimension maximumLayoutSize(Container target) {
			return null;
		}

		public void addLayoutComponent(String name, Component comp) {
		}

		public void layoutContainer(Container parent) {
			int labelHeight = ScriptDiffView.this.textLabel.getPreferredSize().height;
			// For a width of 800, areaSize is 380: the left area spans 0 to 380 and the right
			// starts at 420. The 40-pixel gap is centred on x 400, the midX used by
			// getPathForElement.
			int areaSize = (parent.getWidth() / 2) - MIDDLE_SIZE;

			ScriptDiffView.this.textLabel.setBounds(0, 0, parent.getWidth(), labelHeight);
			ScriptDiffView.this.leftArea.setBounds(0, labelHeight, areaSize, parent.getHeight() - labelHeight);
			ScriptDiffView.this.rightArea.setBounds(areaSize + (MIDDLE_SIZE * 2), labelHeight, areaSize, parent
					.getHeight()
					- labelHeight);
			// The overlay covers the whole view, since the paths use the view's coordinates.
			ScriptDiffView.this.overPainter.setBounds(0, 0, parent.getWidth(), parent.getHeight());

			// Index 0 is painted last among siblings, so the overlay draws over both text areas.
			parent.setComponentZOrder(ScriptDiffView.this.overPainter, 0);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return null;
		}

		public Dimension preferredLayoutSize(Container parent) {
			return null;
		}

		public void removeLayoutComponent(Component comp) {
		}

	}

	/**
	 * Lightweight overlay that paints nothing while the changes list is empty.
	 */
	private class OverPainter extends Component {

		public void paint(Graphics g) {
			if (ScriptDiffView.this.changes.size() > 0) {
				Rectangle leftRect = ScriptDiffView.this.leftArea.getPainter().getVisibleRect();
				Rectangle rightRect = ScriptDiffView.this.rightArea.getPainter().getVisibleRect();

				// Convert to the parent's coordinates
				leftRect = SwingUtilities.convertRectangle(ScriptDiffView.this.leftArea.getPainter(), leftRect,
						getParent());
				rightRect = SwingUtilities.convertRectangle(ScriptDiffView.this.rightArea.getPainter(), rightRect,
						getParent());

				// The union spans both visible text regions and the gap between them, so bands
				// stay off the label and scrollbars.
				Rectangle clipRect = leftRect.union(rightRect);

				((Graphics2D) g).clip(clipRect);

				for (Element element : ScriptDiffView.this.changes) {
					GeneralPath figurePath = getPathForElement(element);
					if (element == ScriptDiffView.this.selectedChange) {
						// Alpha 50 keeps the fill translucent so the text below stays readable;
						// the selected band uses a deeper blue.
						g.setColor(new Color(50, 50, 255, 50));
					} else {
						g.setColor(new Color(180, 180, 255, 50));
					}
					((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
					((Graphics2D) g).fill(figurePath);
					if (element == ScriptDiffView.this.selectedChange) {
						g.setColor(UIUtils.dunesSelectionColor);
						((Graphics2D) g).setStroke(new BasicStroke(2));
					} else {
						// Unselected outlines use a darker shade of their fill at width 1; the
						// selected one uses the selection colour at width 2.
						g.setColor(g.getColor().darker());
						((Graphics2D) g).setStroke(new BasicStroke(1));
					}
					((Graphics2D) g).draw(figurePath);
				}
			}
		}
	}

	/**
	 * Synchonize source and target
	 * 
	 * @param left the source script
	 * @param right the target script
	 */
	public synchronized void synchronize(String left, String right) {
		// Texts go in before the diff runs, so later band positions come from these texts' line
		// metrics.
		this.leftArea.setText(left, false);
		this.rightArea.setText(right, false);

		try {
			TextDiff diff = new TextDiff();
			// This local list shadows the field, which is cleared and refilled rather than
			// replaced.
			List<Element> changes = diff.doDiffString(left, right);

			this.changes.clear();
			this.changes.addAll(changes);

			String text = null;
			// Picks the resource key by count (more than one, exactly one, none) and passes the
			// count as the message argument.
			if (changes.size() > 1) {
				text = this._localizator.getResourceString("DIFFERENCES_TEXT", new Object[] { changes.size() });
			} else if (changes.size() == 1) {
				text = this._localizator.getResourceString("DIFFERENCES_TEXT_ONE", new Object[] { changes.size() });
			} else {
				text = this._localizator.getResourceString("DIFFERENCES_TEXT_NO", new Object[] { changes.size() });
			}
			this.textLabel.setText(text);
			repaint();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Demo frame that prints each change from a.txt and b.txt to standard output, then shows them
	 * in the view.
	 */
	public static void main(String[] args) {
		final JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setBounds(100, 100, 800, 600);

		final ScriptDiffView diff = new ScriptDiffView();
		f.getContentPane().setLayout(new GridLayout(1, 1));
		f.getContentPane().add(diff);

		try {
			String a = read(diff.getClass().getResourceAsStream("a.txt"));
			String b = read(diff.getClass().getResourceAsStream("b.txt"));
			List<Element> changes = new TextDiff().doDiffString(a, b);
			for (Element element : changes) {
				System.out.println(element);
			}
			diff.synchronize(a, b);
			f.setVisible(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole stream in 128-byte chunks and decodes with the platform default charset.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayHelper.fillOutputStream(in, out, 128);
		return new String(out.toByteArray());
	}

	/**
	 * Return left script.
	 * 
	 * @return left script
	 */
	public String getLeftScript() {
		// Returns the left area's current text, which after synchronize is the left string it was
		// given.
		return this.leftArea.getText();
	}

	/**
	 * Return right script.
	 * 
	 * @return right script
	 */
	public String getRightScript() {
		return this.rightArea.getText();
	}

}
