/*
 * Opens a standalone window that shows a sample parameter presentation in an editable
 * PresentationView. A sample presentation is loaded, retitled and synchronized with sample
 * script-module parameters, and the view is placed in a centered 640x480 frame. Only after the
 * frame is visible is the view given the presentation, plus an optional set keyed "ATTRIBUTES"
 * that holds one string attribute.
 */
package ch.dunes.gui.presentation.test;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.presentation.editor.PresentationView;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationSample;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

public class PresentationTest
{

	public static void main( String[] args )
	{
		UIUtils.setDunesLookAndFeel();
		     
		JFrame frame =  new JFrame("Presentation test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(640,480);
		
		ParameterPresentation presentation = PresentationSample.getPresentationTest();
		presentation.setTitle("Root presentation");
		presentation.synchronizeWithParameterList(PresentationSample.getScriptModuleParametersTest());
		PresentationView view = new PresentationView(null);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(view);
		 
		UIUtils.centerWindow(frame);
		frame.setVisible(true);
		
		Hashtable<String,Collection<IParameter>> optionalSet = new Hashtable<String,Collection<IParameter>>();
		Vector<IParameter> attributes = new Vector<IParameter>();
		// The Vector goes into the table before it is filled; the table holds the same reference,
		// so the attribute added next is still seen by the view.
		optionalSet.put("ATTRIBUTES", attributes );
		attributes.add( new Attribute("attString","String", "My attribute string"));
		view.setPresentation(presentation, optionalSet);
		view.setEditable( true );
	}

}
