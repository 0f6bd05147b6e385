/*
 * Presents one palette group as a one-column, read-only table model in which each row is a
 * PaletteElement taken from the wrapped group. The same object acts as the group's controller. It
 * lazily builds and caches a link-style selector button carrying the group's title and icon, and
 * it searches element titles. Changes to the element list go through setElements or addElement,
 * which fire a table-data-changed event so that attached tables repaint.
 */
package ch.dunes.gui.workflow.editor.palette;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;

import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElement;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroup;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

public class PaletteGroupModel extends DefaultTableModel implements IPaletteGroupController {

	private static final long serialVersionUID = 1L;

	private static final Icon _groupIcon = UIUtils.getIconImage(PaletteGroupModel.class,
			"/ch/dunes/gui/graphics/images/workflow-palette-16x16.png");

	private PaletteGroup paletteGroup;

	private transient JButton m_button;
	private Icon icon = _groupIcon;
	
	private String id;

	public PaletteGroupModel(PaletteGroup gr) {
		this.paletteGroup = gr;
	}

	public PaletteGroupModel(String title) {
		this.paletteGroup = new PaletteGroup(title);
	}

	public String getDescription() {
		return paletteGroup.getDescription();
	}

	public List<PaletteElement> getElements() {
		if (paletteGroup == null) {
			return null;
		}
		return paletteGroup.getElements();
	}

	public void setElements(List<PaletteElement> elements) {
		paletteGroup.setElements(elements);
		fireTableDataChanged();
	}

	/**
	 * An element already present, as judged by equals, is ignored and fires no event.
	 */
	public void addElement(PaletteElement element) {
		if (!getElements().contains(element)) {
			getElements().add(element);
			fireTableDataChanged();
		}
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * A null element list counts as zero rows, so an empty group renders no rows rather than
	 * failing.
	 */
	@Override
	public int getRowCount() {
		if (getElements() == null)
			return 0;
		return getElements().size();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public Class<PaletteElement> getColumnClass(int columnIndex) {
		return PaletteElement.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return getElements().get(rowIndex);
	}

	/**
	 * This is left empty, which together with isCellEditable returning false keeps the table
	 * read-only.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	@Override
	public String getColumnName(int columnIndex) {
		return null;
	}

	protected JButton createButton() {
		JButton button = new JButton(paletteGroup.getTitle());
		button = UIUtils.createLinkButton(paletteGroup.getTitle(), null, null, null);

		button.setFocusable(false);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setFont(UIUtils.getNormalTextFont());
		button.setIcon(icon);
		Border in = new EmptyBorder(2, 4, 2, 4); // top, left, bottom, right
		Border out = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);
		Border full = new CompoundBorder(out, in);
		button.setBorder(full);

		button.setPreferredSize(new Dimension(50, 20));
		button.setBorderPainted(true);
		return button;
	}

	/**
	 * The button is built once and reused. Each call with a non-null selector adds it as a further
	 * listener, so passing the same listener twice registers it twice.
	 */
	@Override
	public JComponent getSelectorComponent(ActionListener selector) {

		if (m_button == null) {
			m_button = createButton();
		}

		if (selector != null) {
			m_button.addActionListener(selector);
		}
		return m_button;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
		if (m_button != null) {
			m_button.setIcon(this.icon);
		}
	}

	/**
	 * Matching is a case-insensitive substring test on the title, so "log" matches "System Log".
	 */
	@Override
	public List<PaletteElement> findAll(String text) {
		List<PaletteElement> found = new ArrayList<PaletteElement>();
		for (Object el : getElements()) {
			String name = ((PaletteElement) el).getTitle();
			if (name.toUpperCase().contains((text.toUpperCase()))) {
				found.add((PaletteElement) el);
			}
		}
		return found;
	}

	/**
	 * The copy wraps a clone of the group and keeps the id and icon. If this model already has a
	 * button, the copy gets a new button carrying the same action listeners, so one selector
	 * reacts to either button.
	 */
	@Override
	public PaletteGroupModel clone() {
		PaletteGroupModel paletteGroup = new PaletteGroupModel(this.paletteGroup.clone());
		paletteGroup.setId(id);
		paletteGroup.setIcon(icon);
		if (m_button != null) {
			paletteGroup.m_button = createButton();
			for (ActionListener actionListener : m_button.getActionListeners()) {
				paletteGroup.m_button.addActionListener(actionListener);
			}
		}
		return paletteGroup;
	}

}
