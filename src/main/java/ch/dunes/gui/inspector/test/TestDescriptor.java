/*
 * Demo that runs the inspector factory on a sample object. The constructor passes
 * ObjectInspectorFactory a descriptor XML resource and a second resource base name. main builds a
 * panel for a MyObject, gives the panel the same object through setValue, and shows it on a dark
 * background in a 640 by 480 frame that exits the program when closed.
 */
package ch.dunes.gui.inspector.test;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.inspector.ObjectInspectorFactory;
import ch.dunes.gui.inspector.ObjectInspectorPanel;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class TestDescriptor extends ObjectInspectorFactory {

	public TestDescriptor() {
		super("/ch/dunes/gui/inspector/test/Test.xml", "ch/dunes/gui/inspector/test/Test");
	}
	
	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();
		
		MyObject testObject = new MyObject("Yo man", new Date(), new Integer(23));
		TestDescriptor factory = new TestDescriptor();
		ObjectInspectorPanel panel = factory.createPanelForObject(testObject);
		panel.setValue(testObject);
		
		JFrame frame = new JFrame("TEST");
		JPanel inside = new JPanel(new GridLayout(1, 1));
		frame.getContentPane().setLayout(new GridLayout(1,1));
		frame.getContentPane().add(inside);
		inside.setBackground(new Color(34, 67, 89));
		panel.setBorder(new EmptyBorder(20, 0, 0, 0));
		
		inside.add(panel);
		frame.setSize(640, 480);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		
	}
	
}
