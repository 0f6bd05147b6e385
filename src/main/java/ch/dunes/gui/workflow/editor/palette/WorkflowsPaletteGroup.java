/*
 * Supplies a palette group listing workflows from the server, found by name. Its selector
 * component is a link-style button built lazily on first request, so the title must be set before
 * then. findAll turns the search text into a wildcard name filter, queries the factory for
 * Workflow objects, and wraps each match in a workflow-link figure that serves as the palette
 * element's prototype. Failures from the factory are rethrown unchecked.
 */
package ch.dunes.gui.workflow.editor.palette;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.workflow.editor.plugin.WorkflowLinkFigureCreatorHelper;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionLike;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowLinkFigure;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElement;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroup;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class WorkflowsPaletteGroup implements IPaletteGroupController {
	
	/**
	 * Not serialized; the null check in getSelectorComponent rebuilds it on demand.
	 */
	private transient JButton button;
	private String title;
	protected IVSOFactory factory;

	public WorkflowsPaletteGroup(IVSOFactory factory) {
		this.factory = factory;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	protected JButton createButton() {
		JButton button = new JButton(getTitle());
		// The label uses the title current at creation, so later setTitle calls do not change a
		// button that is already built.
		button = UIUtils.createLinkButton(getTitle(), null, null, null);
		button.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		button.setFocusable(false);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setFont(UIUtils.getNormalTextFont());
		button.setIcon(UIUtils.getIconImage(PaletteGroup.class, "/ch/dunes/gui/graphics/images/workflow-palette-16x16.png"));
		Border in = new EmptyBorder(2, 4, 2, 4);
		Border out = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);
		Border full = new CompoundBorder(out, in);
		button.setBorder(full);
		button.setPreferredSize(new Dimension(50, 20));
		button.setBorderPainted(true);
		return button;

	}
	
	@Override
	public JComponent getSelectorComponent(final ActionListener selector) {
		if (button == null) {
			button = createButton();
		}
		if (selector != null) {
			// Each call with a selector adds another listener to the same button.
			button.addActionListener(selector);
		}
		return button;
	}
	
	public Object getRoot() {
		try {
			return factory.getServerObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<PaletteElement> findAll(String input) {
		ArrayList<PaletteElement> found = new ArrayList<PaletteElement>();
		//Getting the workflows whose name matches the input
		
		String value = input != null && input.length() > 0 ? "*" + input + "*" : "*";
		QueryExpressionLike filter = new QueryExpressionLike("name", value);
		DunesQuery findWorklowsByName = new DunesQuery(filter);
		
		DunesQueryResult result = null;
		try {
			result = factory.findForQuery("Workflow", findWorklowsByName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		for (Object obj : result.getElements()) {			
			// Each result is cast to Workflow, which the query type "Workflow" relies on; the link
			// is built with no parent workflow.
			WorkflowItemLink wi = WorkflowLinkFigureCreatorHelper.createWorkflowItemLink(null, (Workflow) obj);
			Figure figurePrototype = new WorkflowLinkFigure(wi);
			PaletteElement el = new PaletteElement(wi.getDisplayName(), figurePrototype);
			el.setDescription(wi.getDescription());
			found.add(el);
		}
		return found;
	}
}
