/*
 * Lists every item of the workflow owning the selected start figure in one tab. Picking an item in
 * the list asks the edition callback to select it by name, with "" as the viewer name.
 * updateObject writes nothing back, and there are no named viewers to select.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.plaf.VSOUIUtils;

import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class EIStart extends EditorItem
{
	private static final long serialVersionUID = 1L;
	private JTabbedPane tabbedPane;
    private WorkflowItemListPanel listPanel;
    
	protected void initizlize()
    {
        super.initizlize();
        tabbedPane = VSOUIUtils.getTabbedPane();
        tabbedPane.add(getResourceString("START_GENERAL_TAB"), createGeneralTab());        
        add(tabbedPane);       
    }
	
    private JComponent createGeneralTab()
    {
    	listPanel = new WorkflowItemListPanel();
    	// The list shows only the elements, with its filter panel hidden.
    	listPanel.setFilterPanelVisible(false);
    	listPanel.addListPanelListener(new ListPanelListener(){
			// Only a completed selection acts, not a plain selection change.
			public void listPanelSelectionChanged(ListPanelEvent e){}

			public void listPanelDidSelect(ListPanelEvent e)
			{
				// Assumes a selected element exists when the list reports a selection.
				WorkflowItem item = (WorkflowItem)listPanel.getSelectedElement();
				getEditionCallback().setSelectedItem(item.getName(), "");
			}
    	});
        return listPanel;
    }

	public Dimension getMinimumSize()
    {
        super.getMinimumSize();
    	tabbedPane.getTabCount();
    	return tabbedPane.getLayout().minimumLayoutSize(tabbedPane);
    }

    public void updateField()
    {
    	// Refills the list from the figure's workflow on each update.
    	StartFigure f = (StartFigure)(Object)getEditedFigure();
        listPanel.setElements(f.getWorkflow().getWorkflowItems());
    }

	/**
	 * Nothing is edited here, so the edited object is returned unchanged.
	 */
	public Object updateObject()
    {
    	return getEditedObject();
    }

	public void setEditable(boolean b)
	{
		super.setEditable(b);
	}

	public boolean selectViewer(String tabName)
	{
	    return false;
	}

	public String getSelectedViewer()
	{
	    return "";
	}

}
