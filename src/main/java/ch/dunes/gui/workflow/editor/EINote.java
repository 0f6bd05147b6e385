/*
 * Edits a WorkflowNote in one general tab holding a color field and a description text area.
 * updateField loads both from the note. A color change is written to the note at once and the
 * figure redrawn, while the text reaches the note only through updateObject. Having no named
 * viewers, selectViewer always returns false and getSelectedViewer returns "".
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.ColorField;
import ch.dunes.gui.ColorFieldEvent;
import ch.dunes.gui.ColorFieldListener;
import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.model.workflow.WorkflowNote;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class EINote extends EditorItem
{
    private JTabbedPane tabbedPane;
    
    private ColorField cfColor;
    private JTextArea taDescription;
    
	protected void initizlize()
    {
        super.initizlize();
        tabbedPane = VSOUIUtils.getTabbedPane();
        tabbedPane.add(getResourceString("TASK_GENERAL_TAB"), createGeneralTab());        
        add(tabbedPane);       
    }
	

	public Dimension getMinimumSize()
    {
        super.getMinimumSize();
    	tabbedPane.getTabCount();
    	return tabbedPane.getLayout().minimumLayoutSize(tabbedPane);
    }
    
    private JComponent createGeneralTab()
    {
        JPanel centerPanel = new JPanel();
        centerPanel.setOpaque(true);
        centerPanel.setUI(new VMOLightPanelUI());
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        centerPanel.setLayout(layout);
        c.fill = GridBagConstraints.HORIZONTAL;

        int pos = 0;
        c.insets = new Insets(4, 2, 4, 2);

        c.weighty = 0;
        
        cfColor = ControllerHelper.createColorField(centerPanel, pos++, getResourceString("COLOR_FIELD"), layout, c, null);
        // Writes straight to the note without waiting for updateObject, then redraws the figure;
        // needs a note under edition.
        cfColor.addColorFieldListener(new ColorFieldListener(){
            public void colorChanged(ColorFieldEvent event)
            {
            	WorkflowNote note = (WorkflowNote)getEditedObject();
            	// The string form from ColorHelper.toString is the one ColorHelper.toColor parses
            	// back in updateField.
            	String cStr = ColorHelper.toString(event.getNewColor());
            	note.setItemColor(cStr);
            	EINote.this.refreshFigure();
            }
        });
        
        taDescription = ControllerHelper.createTextArea(centerPanel, pos++, getResourceString("DESCRIPTION"), layout, c, null);
        registerComponentEdition(taDescription);
        
        // The separator sits in the last row with weighty 1, so it takes spare height and keeps
        // the fields at the top.
        JSeparator lower = new JSeparator();
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.NONE;
        c.weighty = 1;
        c.gridy = pos++;
        layout.setConstraints(lower, c);
        centerPanel.add(lower);
        return centerPanel;
    }
    
    /**
     * With no note the fields keep their previous contents. A null color string clears the color
     * field.
     */
    public void updateField()
    {
    	WorkflowNote note = (WorkflowNote)getEditedObject();
    	if(note != null)
    	{
    		if(note.getItemColor() != null)
    		{
    			cfColor.setColor(ColorHelper.toColor(note.getItemColor()));
    		}
    		else
    		{
    			cfColor.setColor(null);
    		}
    		taDescription.setText(note.getText());
    	}
	}
    
    /**
     * With no note nothing is written and null is returned. An empty color field stores a null
     * color.
     */
    public Object updateObject()
    {
    	WorkflowNote note = (WorkflowNote)getEditedObject();
    	if(note != null)
    	{
    		note.setText(taDescription.getText());
    		if(cfColor.getColor() != null)
    		{
    			note.setItemColor(ColorHelper.toString(cfColor.getColor()));
    		}
    		else
    		{
    			note.setItemColor(null);
    		}
    	}
    	return getEditedObject();
    }
    
	public boolean selectViewer(String tabName)
	{
	    return false;
	}
	
	public String getSelectedViewer()
	{
	    return "";
	}


    public void setEditable(boolean b)
    {
        super.setEditable(b);
        // The color field is enabled or disabled directly instead of through UIUtils.
        cfColor.setEnabled(b);
        UIUtils.setComponentState(taDescription, b);
    }

}
