/*
 * Shows a script editor with a signature header above it, which lists the script's input and
 * output bindings as markup. Most public methods pass straight through to the inner
 * ScriptEditorView. updateSignature rebuilds the header and hands every binding to the editor,
 * with the given keywords, as parameters to highlight. When the editor is editable, each binding
 * becomes a link with command "_insert.<name>". Listeners added through
 * addSignitureAreaActionListener are registered on that same header area.
 */
package ch.dunes.vso.script.editor;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.jedit.BreakpointListener;
import ch.dunes.model.IParameter;
import ch.dunes.model.workflow.BindingElement;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class ScriptEditorComponent extends JPanel
{
	private static final long serialVersionUID = 1L;
	
	private HyperTextArea signatureArea;
	
	private ScriptEditorView scriptEditor;
	
	public ScriptEditorComponent()
	{
		setLayout(new BorderLayout());
		setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		initialize();
	}
	
	private void initialize()
	{
		
		signatureArea = new HyperTextArea();
		signatureArea.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		signatureArea.setBorder(new LineBorder(UIUtils.dunesControlBackground));
		this.add(signatureArea, BorderLayout.NORTH);
		
		scriptEditor = new ScriptEditorView();
		scriptEditor.setOpaque(false);
		// Function mode and debugging start off; setFunctionMode can turn function mode on later.
		scriptEditor.setFunctionMode(false);
		scriptEditor.setDebugEnabled(false);
		this.add(scriptEditor, BorderLayout.CENTER);
		
	}
	
	public void addSignitureAreaActionListener(ActionListener actionListener)
	{
		signatureArea.addActionListener(actionListener);
	}
	
	public void addBreakpointListener(BreakpointListener breakpointListener)
	{
		scriptEditor.addBreakpointListener(breakpointListener);
	}
	
	public void addScriptEditorFocusListener(FocusListener focusListener)
	{
		// The listener goes on the text component returned by getScriptEditor, not on the
		// surrounding view.
		scriptEditor.getScriptEditor().addFocusListener(focusListener);
	}
	
	@Override
	public boolean requestFocusInWindow()
	{
		return scriptEditor.requestFocusInWindow();
	}
	
	@Override
	public void requestFocus()
	{
		scriptEditor.requestFocus();
	}
	
	public void toggleBreakPoint(int linenumber)
	{
		scriptEditor.toggleBreakPoint(linenumber);
	}
	
	public void setText(String scriptContent)
	{
		scriptEditor.setText(scriptContent);
	}
	
	public boolean isEditable()
	{
		return scriptEditor.isEditable();
	}
	
	public String getText()
	{
		return scriptEditor.getText();
	}
	
	public void insertTextAtCursor(String toInsert)
	{
		scriptEditor.insertTextAtCursor(toInsert);
	}
	
	public void setEditable(boolean b)
	{
		scriptEditor.setEditable(b);
	}
	
	/**
	 * Writes one binding as "(type) name". Editable: a link, e.g. type "string", name "vm" gives
	 * "(string) <a cmd='_insert.vm'>vm</a>". Read-only: the name in bold.
	 */
	private void appendBindingElementToSignature(StringBuilder buffer, BindingElement be)
	{
		if (scriptEditor.isEditable())
		{
			String cmd = "_insert." + be.getLocalName();
			buffer.append("(" + be.getType() + ") <a cmd='" + cmd + "'>" + be.getLocalName()
					+ "</a>");
		}
		else
		{
			buffer.append("(" + be.getType() + ") <b>" + be.getLocalName()
					+ "</b>");
		}
	}
	
	public void updateSignature(List<BindingElement> inBindings,
			List<BindingElement> outBindigns, List<IParameter> keywords)
	{
		// A new list, so the caller's keyword list is never changed when bindings are added.
		List<IParameter> newKeywards = new ArrayList<IParameter>();
		if (keywords != null)
		{
			newKeywards.addAll(keywords);
		}
		
		boolean addSep = false;
		StringBuilder buffer = new StringBuilder();
		if (inBindings != null && inBindings.size() > 0)
		{
			// add the in image
			buffer.append("<img res='/ch/dunes/gui/graphics/icons/in_24x12.png'/>  ");
			for (BindingElement be : inBindings)
			{
				newKeywards.add(be);
				appendBindingElementToSignature(buffer, be);
				buffer.append(" , ");
			}
			// Drops the last two characters of the final " , " separator, leaving a single
			// trailing space.
			buffer.replace(buffer.length() - 2, buffer.length(), "");
			addSep = true;
		}
		
		if (outBindigns != null && outBindigns.size() > 0)
		{
			// Add and ouput only if an input try to fix signature layout
			if (addSep == true)
			{
				// The paragraph break is added only when inputs were written first, so input and
				// output appear on separate lines.
				buffer.append("<p>");
			}
			// add the out image
			buffer.append("<img res='/ch/dunes/gui/graphics/icons/out_24x12.png'/>  ");
			for (BindingElement be : outBindigns)
			{
				newKeywards.add(be);
				appendBindingElementToSignature(buffer, be);
				buffer.append(" , ");
			}
			buffer.replace(buffer.length() - 2, buffer.length(), "");
			addSep = true;
		}
		
		if (addSep == false)
		{
			// No input nor output binding to show
			buffer.append("<i>" + scriptEditor.getResourceString("NO_INPUT_NOR_OUTPUT") + "</i>");
		}
		
		signatureArea.setText(buffer.toString());
		// Highlighting covers the given keywords, then the inputs, then the outputs, in that
		// order.
		scriptEditor.setHighlightedParameters(newKeywards);
	}
	
	public void setFunctionMode(boolean functionMode)
	{
		scriptEditor.setFunctionMode(functionMode);
	}
}
