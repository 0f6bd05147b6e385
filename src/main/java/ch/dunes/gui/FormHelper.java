package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Some help for the forms
 */
public class FormHelper {


    /**
     * Templates are cloned before use by placeComponent, so these shared instances are never
     * changed.
     */
    private static final GridBagConstraints FIELD_NAME_CONSTRAINTS
	= new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
				 1, 1, 0.0, 0.0,
				 GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
                 new Insets(8,  8, 0, 2), 
				 0, 0);


    private static final GridBagConstraints FIELD_ONE_LINE_VALUE_CONSTRAINTS
	= new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
				 1, 1, 1.0, 0.0,
				 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                 new Insets(4,  2, 0, 2), 
				 0, 0);

    private static final GridBagConstraints FIELD_MULTI_LINE_VALUE_CONSTRAINTS
	= new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
				 1, 1, 1.0, 1.0,
				 GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				 new Insets(4, 2, 0, 2), 
				 0, 0);

    /**
     * Spans two columns so a description runs under both the label and the value column.
     */
    private static final GridBagConstraints TEXT_CONSTRAINTS
	= new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
				 2, 1, 1.0, 0.0,
				 GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 
				 new Insets(4,  8, 0,  2), 
				 0, 0);

    /**
     * Create a label for a field name in the dialog
     */
    private static JLabel generateFieldLabel(String fieldName) {
        JLabel label = new JLabel(fieldName);
        label.setFont(VCOFonts.RIGHTTOOLBARTEXT);
        label.setForeground(VCOColors.RIGHTTOOLBARTEXT);
        return label;
    }

    /**
     * Generates a constraint for an exact location
     */
    private static GridBagConstraints placeComponent(GridBagConstraints template, int x, int y) {
        // Cloning keeps the static templates unchanged across calls.
        GridBagConstraints result = (GridBagConstraints) template.clone();
        result.gridx = x;
        result.gridy = y;
        return result;
    }

    /**
     * Add a component to a container use the gridbag layout
     *
     * @param container The container where to add the component
     * @param line The line in the grid bag when to add the component
     * @param name The name of the component
     * @param component The component to add
     * @param fill The jdk fill identifier (GridBagConstraints.NONE, GridBagConstraints.HORIZONTAL, ...)
     */
    public static void addToContainer(Container container, int line, String name, Component component, int fill) {
    	// The label goes in column 0 and the component in column 1 of the same row.
    	container.add(generateFieldLabel(name), placeComponent(FIELD_NAME_CONSTRAINTS, 0, line));
    	GridBagConstraints gbc = placeComponent(FIELD_ONE_LINE_VALUE_CONSTRAINTS, 1, line);
    	// Weights follow the fill: BOTH grows in both directions, HORIZONTAL only in width,
    	// VERTICAL only in height, and NONE keeps the template weights (1.0 across, 0.0 down).
    	gbc.fill = fill;
    	switch(fill) {
    	case GridBagConstraints.BOTH:
    		gbc.weighty = 1.0;
    		gbc.weightx = 1.0;
    		break;
    	case GridBagConstraints.HORIZONTAL:
    		gbc.weightx = 1.0;
    		break;
    	case GridBagConstraints.VERTICAL:
    		gbc.weighty = 1.0;
    		break;
    	}
        container.add(component, gbc);
    }

    /**
     * Adds a comment to a container
     *
     * @param container The container
     * @param line The line where to add the component
     * @param text The text of the comment
     */
    public static void addDescriptionToContainer(Container container, int line, String text) {
        container.add(generateFieldLabel(text), placeComponent(TEXT_CONSTRAINTS, 0, line));
    }

    /**
     * Add a text field to a container
     *
     * @param container The container
     * @param line The line where to add the component
     * @param text The label of the field
     * @return The created text field
     */
    public static JTextField addTextFieldToContainer(Container container, int line, String text) {
        JTextField nameField = UIUtils.createTextField();
        nameField.setFont(VCOFonts.RIGHTTOOLBARFIELD);
        nameField.setForeground(VCOColors.FIELDTEXT_EDITABLE);
        // The 80x25 preferred size is only a starting size, since HORIZONTAL fill widens the field
        // to its column.
        nameField.setPreferredSize(new Dimension(80, 25));
        addToContainer(container, line, text, nameField, GridBagConstraints.HORIZONTAL);
        return nameField;
    }
}
