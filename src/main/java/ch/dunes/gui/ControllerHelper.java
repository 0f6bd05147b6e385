package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.VMOViewPortUI;
import ch.dunes.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.JTextComponent;

/**
 * Allow you to build a controller form. Can place lots of components (ComboBox, TextField...). Define column positions.
 */
public class ControllerHelper implements FocusListener
{
    /**
     * Part of the label column, relative to other columns.
     */
    public static double LABEL_X = 0;
    
    /**
     * Part of the field column, relative to other columns.
     */
    public static double FIELD_X = 0.7;
    

    
    private static ControllerHelper globalGraber = null;
    
    
    /**
     * One shared listener instance is created when the class loads. Every component built here
     * registers this same object, and removeGrabber detaches it again.
     */
    static
    {
        globalGraber = new ControllerHelper();
    }
    
    /**
     * The constructor is private, so globalGraber is the only instance ever created.
     */
    private ControllerHelper()
    {        
    }
    
    
    /**
     * Selects all existing text when an editable JTextField gains focus, so typing replaces the
     * value. JPasswordField is a JTextField and is included. Other sources, such as a JTextArea or
     * a button also registered with this listener, fail the instanceof test and are left
     * unchanged.
     */
    public void focusGained(FocusEvent e) 
    {
        if (e.getSource() instanceof JTextField)
        {
            JTextField tf = (JTextField)e.getSource();
            if (tf.isEditable())
            {
                tf.selectAll();
            }
            // Asks for a repaint within 10 ms whether or not the field is editable, so any
            // focus-dependent look is redrawn.
            tf.repaint(10);
        }
    }
    public void focusLost(FocusEvent e) 
    {
        
    }
    
    
    /**
     * Builds a new border on each call: a 1 px editable-field line, plus 2 px of empty space on
     * the left and right inside it.
     */
    public static Border getFieldBorder()
    {
        Border outBorder = new LineBorder(VCOColors.FIELDBORDER_EDITABLE, 1);
        Border inBorder = new EmptyBorder(0, 2, 0, 2);
        return new CompoundBorder(outBorder, inBorder);
    }
    

    /**
     * Create a text field on controller.
     * The last parameter defines a text or a component that can be put at right of the field.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the field
     */
    public static JTextField createTextField_old(Container container, int line, String name, GridBagLayout layout,
        GridBagConstraints c, String infoplus)
    {
        JLabel label = getCommonLabel(name);
        JTextField field = new JTextField(""); 
        field.addFocusListener(globalGraber);
        
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        // Row layout used throughout this class. Column 0 holds the label, 1 the separator, 2 the
        // field, and 2 + width the trailing cell. With width 2 the field spans columns 2 and 3 and
        // the trailing cell sits in column 4. With width 1 the field takes column 2 and the extra
        // text moves into column 3.
        int width = 2;
        if (infoplus != null)
        {
            width = 1;
        }
        
        field.setBorder(getFieldBorder());
        field.setMargin(new Insets(0, 4, 0, 4));
        
        // Construit le titre a gauche
        c.weightx = LABEL_X;
        c.gridx = 0;
        c.gridy = line;
        layout.setConstraints(label, c);
        container.add(label);
    
        
        // Construit le separateur
        c.gridx = 1;
        c.weightx = 0.0;
        
        JSeparator sep = getCommonSeparator();
        sep.setPreferredSize(new Dimension(3, 2));
        sep.setMinimumSize(new Dimension(3, 2));

        layout.setConstraints(sep, c);
        container.add(sep);


        // Construit le champ de saisie
        c.gridx = 2;
        c.gridwidth = width;
        if (width > 1)
        {
            c.weightx = FIELD_X;
        }
        else
        {
            // A narrowed field gets a third of the usual weight. With FIELD_X = 0.7 that is about
            // 0.233, which leaves room for the extra text in the next column.
            c.weightx = FIELD_X / 3.0;
        }
         
        layout.setConstraints(field, c);
        container.add(field);

        // Restores gridwidth to 1 right after the field, so the trailing cell and later rows do
        // not inherit the span.
        c.gridwidth = 1;
    
        // Construit l indication finale
        c.gridx = 2 + width;
        // With weight 0.01 beside a field weighted 0.7, the trailing cell receives about 1/71 of
        // the extra width, so the field takes nearly all of it.
        if (width > 1)
        {
            c.weightx = 0.01;
        }
        else
        {
            c.weightx = 0;
        }
        // A single-space label is added even when there is no extra text, so every row fills the
        // same grid cells.
        JLabel sep2 = new JLabel(" ");
        if (infoplus != null)
        {
            sep2 = getCommonLabel(infoplus);
            sep2.setHorizontalTextPosition(SwingConstants.LEFT);
        }
        
        layout.setConstraints(sep2, c);
        container.add(sep2); 
    
        return field;
    }
    
    /**
     * Detaches the shared focus listener. This only has an effect on components that were given it
     * by one of the create or place methods.
     */
    public static void removeGrabber(Component c)
    {
        c.removeFocusListener(globalGraber);
    }
    
    /**
     * Create a text component wrapping a text field
     * @param line line number of the field
     */
    public static VCOTextComponent createTextComponent(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
        {
            JTextField field = new JTextField(""); 
            // The field is registered here and again as part of the wrapping component in
            // createVCOTextComponent, and it receives the shared focus listener as well.
            JComponentFocuseDisplayAdapter.register(field);
            
            field.addFocusListener(globalGraber);
            
            return createVCOTextComponent(container, line, name, layout, c, infoplus, field);
        }
    
    /**
     * Create a text component with type jtextfield or jtextarea
     * @param line line number of the field
     * @param txtComponent jtextfield or jtextarea
     */
    private static VCOTextComponent createVCOTextComponent(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus, JTextComponent txtComponent)
        {
            JLabel label = getCommonLabel(name);
            VCOTextComponent field = new VCOTextComponent(txtComponent);
            JComponentFocuseDisplayAdapter.register(field);
            
            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.setOpaque(false);
            
            field.addFocusListener(globalGraber);
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            int width = 2;
            
            // A 4 px left and right margin keeps the text away from the border.
            field.setMargin(new Insets(0, 4, 0, 4));
            
            leftPanel.add(field, BorderLayout.CENTER);
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(3, 2));
            sep.setMinimumSize(new Dimension(3, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            c.weightx = FIELD_X;
             
            layout.setConstraints(leftPanel, c);
            container.add(leftPanel);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            // Here width is always 2, so this branch always yields 0.01. The else branch is never
            // taken.
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0;
            }
            JLabel sep2 = new JLabel(" ");
            // The extra text goes inside leftPanel rather than into the grid column, so the row
            // layout is the same with or without it.
            if (infoplus != null)
            {
                JLabel infoValue = getCommonLabel(infoplus);
                infoValue.setHorizontalTextPosition(SwingConstants.LEFT);
                leftPanel.add(infoValue, BorderLayout.EAST);
            }
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return field;
        }
    
    /**
     * Create a text field on controller.
     * The last parameter defines a text or a component that can be put at right of the field.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the field
     */
    public static JTextField createTextField(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
        {
            JLabel label = getCommonLabel(name);
            JTextField field = new JTextField(""); 
            
            JComponentFocuseDisplayAdapter.register(field);
            
            // A transparent holder lets the field fill the CENTER while optional extra text sits
            // on the EAST, and the container's background shows through.
            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.setOpaque(false);
            
            
            field.addFocusListener(globalGraber);
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            // Fixed at 2, so the field always spans columns 2 and 3, and any extra text is placed
            // inside leftPanel.
            int width = 2;
            
            field.setMargin(new Insets(0, 4, 0, 4));
            
            leftPanel.add(field, BorderLayout.CENTER);
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(3, 2));
            sep.setMinimumSize(new Dimension(3, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            c.weightx = FIELD_X;
             
            layout.setConstraints(leftPanel, c);
            container.add(leftPanel);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0;
            }
            JLabel sep2 = new JLabel(" ");
            if (infoplus != null)
            {
                JLabel infoValue = getCommonLabel(infoplus);
                infoValue.setHorizontalTextPosition(SwingConstants.LEFT);
                leftPanel.add(infoValue, BorderLayout.EAST);
            }
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return field;
        }
    
    /**
     * Create a color field on controller.
     * The last parameter defines a text or a component that can be put at right of the field.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the field
     */
    public static ColorField createColorField(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
        {
            JLabel label = getCommonLabel(name);
            // Built with null as its argument. Any value is set by the caller on the returned
            // field.
            ColorField field = new ColorField(null); 
            
            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.setOpaque(false);
            
            
            
            field.setFont(UIUtils.getFieldTextFont());
            
            field.addFocusListener(globalGraber);
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            int width = 2;
            
            leftPanel.add(field, BorderLayout.CENTER);
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            // This separator is 5 px wide, whereas the text field rows use 3 px. Mixing the two in
            // one container changes the column 1 width for the whole form.
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            c.weightx = FIELD_X;
             
            layout.setConstraints(leftPanel, c);
            container.add(leftPanel);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0;
            }
            JLabel sep2 = new JLabel(" ");
            if (infoplus != null)
            {
                JLabel infoValue = getCommonLabel(infoplus);
                infoValue.setHorizontalTextPosition(SwingConstants.LEFT);
                leftPanel.add(infoValue, BorderLayout.EAST);
            }
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return field;
        }
    
    /**
     * Create a path field on controller.
     * The last parameter defines a text or a component that can be put at right of the field.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the field
     */
    public static PathField createPathField(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
        {
            JLabel label = getCommonLabel(name);
            PathField field = new PathField(); 
            
            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.setOpaque(false);
            
            
            field.addFocusListener(globalGraber);
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            int width = 2;
            
            leftPanel.add(field, BorderLayout.CENTER);
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            c.weightx = FIELD_X;
             
            layout.setConstraints(leftPanel, c);
            container.add(leftPanel);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0;
            }
            JLabel sep2 = new JLabel(" ");
            if (infoplus != null)
            {
                JLabel infoValue = getCommonLabel(infoplus);
                infoValue.setHorizontalTextPosition(SwingConstants.LEFT);
                leftPanel.add(infoValue, BorderLayout.EAST);
            }
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return field;
        }
    
    /**
     * Create a bandwidth field on controller.
     * The last parameter defines a text or a component that can be put at right of the field.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the field
     */
    public static BandwidthField createBandwidthField(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
        {
            JLabel label = getCommonLabel(name);
            // Unlike the other field builders, this one attaches no shared focus listener, so
            // focus does not trigger select-all here.
            BandwidthField field = new BandwidthField(); 
            
            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.setOpaque(false);
            
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            int width = 2;
            
            leftPanel.add(field, BorderLayout.CENTER);
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            c.weightx = FIELD_X;
             
            layout.setConstraints(leftPanel, c);
            container.add(leftPanel);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0;
            }
            JLabel sep2 = new JLabel(" ");
            if (infoplus != null)
            {
                JLabel infoValue = getCommonLabel(infoplus);
                infoValue.setHorizontalTextPosition(SwingConstants.LEFT);
                leftPanel.add(infoValue, BorderLayout.EAST);
            }
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return field;
        }
    
    /**
     * Puts a label in column 0 and a separator across columns 2 and 3. The returned label and its
     * panel are never added to the container, so the caller must place the result if it should
     * appear.
     */
    public static JLabel createSeparationLabel(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c)
        {
            JLabel label = getCommonLabel(name);
            
            JLabel result = new JLabel(""); 
            
            
            
            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.setOpaque(false);
            
            
            
            result.setFont(UIUtils.getNormalTextFont());
            result.setForeground(UIUtils.dunesGrayText);
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            int width = 2;
            
            result.setBorder(new EmptyBorder(0, 0, 0, 0));
            leftPanel.add(result, BorderLayout.CENTER);
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur 
            JSeparator sep = getCommonSeparator();
            c.weightx = 0.0;
            c.gridx = 2;
            c.gridwidth = 2;
            c.gridy = line;
            layout.setConstraints(sep, c);
            container.add(sep);
            // Restores gridwidth to 1 after the two-column separator.
            c.gridwidth = 1;
            
            return result;
        }
    
    /**
     * Create a simple label on controller.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the field
     */
    public static JLabel createSimpleLabel(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c)
        {
            JLabel label = getCommonLabel(name);
            
            JLabel result = new JLabel(""); 
            
            
            
            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.setOpaque(false);
            
            
            result.setFont(VCOFonts.FIELD);
            result.setForeground(VCOColors.FIELDTEXT_EDITABLE);
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            int width = 2;
            
            result.setBorder(new EmptyBorder(0, 0, 0, 0));
            leftPanel.add(result, BorderLayout.CENTER);
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            c.weightx = FIELD_X;
             
            layout.setConstraints(leftPanel, c);
            container.add(leftPanel);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0;
            }
            JLabel sep2 = new JLabel(" ");
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return result;
        }
    
    /**
     * The field gets a plain gray line border rather than the compound field border used
     * elsewhere. No extra text is supported: the trailing cell is always blank.
     */
    public static DunesPasswordField createDunesPasswordField(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, DunesPasswordFieldDelegate delegate)
        {
            JLabel label = getCommonLabel(name);
            DunesPasswordField field = new DunesPasswordField(delegate, ""); 
            
            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.setOpaque(false);
            
            
            
            field.setFont(UIUtils.getFieldTextFont());
            
            field.addFocusListener(globalGraber);
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            int width = 2;
            
            field.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
            
            leftPanel.add(field, BorderLayout.CENTER);
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            c.weightx = FIELD_X;
             
            layout.setConstraints(leftPanel, c);
            container.add(leftPanel);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0;
            }
            JLabel sep2 = new JLabel(" ");
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return field;
        }
    
    /**
     * Create a scrollable text area on controller.
     * The last parameter defines a text that can be put at right of the area.
     * @param line line number of the area
     */
    public static JTextArea createTextArea(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
        {
            JLabel label = getCommonLabel(name);
            JTextArea area = UIUtils.createTextArea(); 
                        
            // The component name comes from the label text, made underscore case with a prefix, so
            // two areas with the same label get the same name.
            area.setName("text_area_"+ StringUtil.toUnderscoreCase(name));
            area.addFocusListener(globalGraber);
            
            
            // The scroll pane is fixed at 120 px high, both preferred and minimum. Its width of 0
            // leaves the horizontal size to the grid weights.
            int height = 120;
            
            JScrollPane scroll = new JScrollPane(area);
            JComponentFocuseDisplayAdapter.register(area, scroll);
            
            scroll.setBorder(new LineBorder(VCOColors.FIELDBORDER_EDITABLE));
            // Showing the vertical scrollbar at all times keeps the text width from jumping when
            // content starts to overflow.
            scroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            scroll.setPreferredSize(new Dimension(0, height));
            scroll.setMinimumSize(new Dimension(0, height));
            scroll.getViewport().setUI(new VMOViewPortUI(true));
            scroll.getViewport().setOpaque(true);
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            label.setVerticalTextPosition(SwingConstants.TOP);
            
            // The strut beside the label is 120 - 14 = 106 px. This keeps the label and separator
            // at the top of the tall row, with their cells about as high as the scroll pane.
            int TOP_SPACE = 14;
            
            JPanel labelPanel = new JPanel(new BorderLayout());
            labelPanel.setOpaque(false);
            labelPanel.add(label, BorderLayout.NORTH);
            labelPanel.add(Box.createVerticalStrut(height - TOP_SPACE), BorderLayout.CENTER);
            
            
            int width = 2;
            if (infoplus != null)
            {
                width = 1;
            }
            
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(labelPanel, c);
            container.add(labelPanel);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));
            
            JPanel sepPanel = new JPanel(new BorderLayout());
            sepPanel.setOpaque(false);
            sepPanel.add(sep, BorderLayout.NORTH);
            sepPanel.add(Box.createVerticalStrut(height - TOP_SPACE), BorderLayout.CENTER);

            layout.setConstraints(sepPanel, c);
            container.add(sepPanel);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            if (width > 1)
            {
                c.weightx = FIELD_X;
            }
            else
            {
                c.weightx = FIELD_X / 3.0;
            }
             
            layout.setConstraints(scroll, c);
            container.add(scroll);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                // When the area is narrowed for extra text, the text column gets weight 0.3
                // against the area's 0.233, so it takes a little more of the spare width than the
                // area does.
                c.weightx = 0.3;
            }
            JLabel sep2 = new JLabel(" ");
            if (infoplus != null)
            {
                sep2 = getCommonLabel(infoplus);
                sep2.setHorizontalTextPosition(SwingConstants.LEFT);
            }
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return area;
        }
    
    /**
     * Create an information label on controller.
     * The last parameter defines a text that can be put at right of the label.
     */
    public static JLabel createInfoLabel(Container container, int line, String name, String info, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
        {
            JLabel label = getCommonLabel(name);
                        
            JLabel infoLabel = new JLabel(info);
            infoLabel.setForeground(UIUtils.dunesGrayText);
            // The default label font is kept on macOS, and the normal text font is used elsewhere.
            if (!UIUtils.isMacOs())
            {
                infoLabel.setFont(UIUtils.getNormalTextFont());
            }
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            
            int width = 2;
            if (infoplus != null)
            {
                width = 1;
            }
            
            infoLabel.setBorder(new EmptyBorder(0, 4, 0, 4));
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            if (width > 1)
            {
                c.weightx = FIELD_X;
            }
            else
            {
                c.weightx = FIELD_X / 3.0;
            }
             
            layout.setConstraints(infoLabel, c);
            container.add(infoLabel);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0;
            }
            JLabel sep2 = new JLabel(" ");
            if (infoplus != null)
            {
                sep2 = getCommonLabel(infoplus);
                sep2.setHorizontalTextPosition(SwingConstants.LEFT);
            }
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return infoLabel;
        }
    
    /**
     * Creates a button in controller.
     * The button is placed at left of the controller line. The label next to the button is at right.
     */
    public static JButton createActionButton(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
        {
            JLabel label = getCommonLabel(name);
            
            // Created with placeholder text. The caller is expected to set the real text and
            // action on the returned button.
            JButton result = UIUtils.createLinkButton("TEMP", null, null, null);
            
            result.setBorder(null);
            result.setBorderPainted(false);
            
            result.setMargin(new Insets(0, 0, 0, 0));
            result.setVerticalAlignment(SwingConstants.TOP);
            // Vertical alignment and an alignment of 0.85 lower the link text so it lines up with
            // the labels of neighbouring rows.
            result.setAlignmentY(0.85f);
            
            result.setOpaque(false);
            
            
            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.setOpaque(false);
            
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            int width = 2;
            
            leftPanel.add(result, BorderLayout.CENTER);
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            c.weightx = FIELD_X;
             
            layout.setConstraints(leftPanel, c);
            container.add(leftPanel);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0;
            }
            JLabel sep2 = new JLabel(" ");
            if (infoplus != null)
            {
                JLabel infoValue = getCommonLabel(infoplus);
                infoValue.setHorizontalTextPosition(SwingConstants.LEFT);
                leftPanel.add(infoValue, BorderLayout.EAST);
            }
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return result;
        }
    
    /**
     * Create a password field on controller.
     * The last parameter defines a text or a component that can be put at right of the field.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the field
     */
    public static JPasswordField createPasswordField(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
        {
            JLabel label = getCommonLabel(name);
            JPasswordField field = UIUtils.createPasswordField();
            JComponentFocuseDisplayAdapter.register(field);
            field.addFocusListener(globalGraber);
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            int width = 2;
            if (infoplus != null)
            {
                width = 1;
            }
            
            // A 4 px left and right inner margin matches the text field rows.
            field.setMargin(new Insets(0, 4, 0, 4));
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            if (width > 1)
            {
                c.weightx = FIELD_X;
            }
            else
            {
                c.weightx = FIELD_X / 3.0;
            }
             
            layout.setConstraints(field, c);
            container.add(field);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0.3;
            }
            JLabel sep2 = new JLabel(" ");
            if (infoplus != null)
            {
                sep2 = getCommonLabel(infoplus);
                sep2.setHorizontalTextPosition(SwingConstants.LEFT);
            }
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return field;
        }
    
    
    
    /**
     * Create a combo box on controller.
     * The last parameter defines a text or a component that can be put at right of the field.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the combo box
     */
    public static JComboBox createPopup_old(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus, Object[] list)
        {
            JLabel label = getCommonLabel(name);
            
            JComboBox popup = new JComboBox(list);
            popup.setFont(UIUtils.getFieldTextFont());
            // The highlight background and gray line border are applied directly to the combo box,
            // unlike createPopup, which leaves styling to UIUtils.
            popup.setBackground(UIUtils.dunesHighlightColor);
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            int width = 2;
            if (infoplus != null)
            {
                width = 1;
            }
            
            Border border = new LineBorder(UIUtils.dunesGrayBorder, 1);
            popup.setBorder(border);
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            if (width > 1)
            {
                c.weightx = FIELD_X;
            }
            else
            {
                c.weightx = FIELD_X / 3.0;
            }
             
            layout.setConstraints(popup, c);
            container.add(popup);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0.3;
            }
            JLabel sep2 = new JLabel(" ");
            if (infoplus != null)
            {
                sep2 = getCommonLabel(infoplus);
                sep2.setHorizontalTextPosition(SwingConstants.LEFT);
            }
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return popup;
        }
    
    /**
     * Create a combo box on controller.
     * The last parameter defines a text or a component that can be put at right of the field.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the combo box
     */
    public static JComboBox createPopup(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus, Object[] list)
        {
            JLabel label = getCommonLabel(name);
            
            JComboBox popup = UIUtils.createComboBox(list);
            
            // FlowLayout LEADING keeps the combo box at its preferred width on the left, instead
            // of stretching it across the field columns.
            JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            leftPanel.setOpaque(false);
            
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            int width = 2;
            
            leftPanel.add(popup, BorderLayout.CENTER);
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            c.weightx = FIELD_X;
             
            layout.setConstraints(leftPanel, c);
            container.add(leftPanel);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0.3;
            }
            JLabel sep2 = new JLabel(" ");
            if (infoplus != null)
            {
                JLabel infoValue = getCommonLabel(infoplus);
                infoValue.setHorizontalTextPosition(SwingConstants.LEFT);
                // When infoplus is not null, the extra text follows the combo box in the same flow
                // panel.
                leftPanel.add(infoValue, BorderLayout.EAST);
            }
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return popup;
        }
    
    
    /**
     * Create a combo box on controller.
     * The last parameter defines a text or a component that can be put at right of the field.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the combo box
     */
    public static JComboBox createPopup(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, JComponent elementPlus, Object[] list)
        {
            JLabel label = getCommonLabel(name);
            
            JComboBox popup = new JComboBox(list);
            popup.setFont(UIUtils.getFieldTextFont());
            popup.setEditable(false);
            
            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.setOpaque(false);
            
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            int width = 2;
            if (elementPlus != null)
            {
                width = 1;
            }
            
            leftPanel.add(popup, BorderLayout.CENTER);
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            // The weight stays at FIELD_X even when width is 1, unlike the String overloads, which
            // divide it by 3.
            c.weightx = FIELD_X;
             
            layout.setConstraints(popup, c);
            container.add(popup);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0.3;
            }
            JComponent sep2 = new JLabel(" ");
            if (elementPlus != null)
            {
                sep2 = elementPlus;
            }
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return popup;
        }

    
    /**
     * Create a controller separator.
     * @param line line number of the separator
     */
    public static void createSeparation(Container container, int line, GridBagLayout layout, GridBagConstraints c)
    {
        JSeparator sep = getCommonSeparator();
        
        c.weightx = 0.0;
        c.gridx = 2;
        c.gridwidth = 2;
        c.gridy = line;
        layout.setConstraints(sep, c);
        container.add(sep);
        c.gridwidth = 1;
    }
    

    /**
     * Create a rigid area of the given size in the controller.
     * @param line line number of the area
     */
    public static void createRigidArea(Container container, int line, GridBagLayout layout, GridBagConstraints c, Dimension d)
    {
        Component sep = Box.createRigidArea(d);
        
        c.weightx = 0.0;
        c.gridx = 2;
        c.gridwidth = 2;
        c.gridy = line;
        layout.setConstraints(sep, c);
        container.add(sep);
        c.gridwidth = 1;
    }
    
    
    /**
     * Place a button in controller.
     * Places a button in controller, which can be placed in another location outside the controller.
     * @param line line number of the button
     * @param button button object to place in controller
     */
    public static List<JComponent> placeButton(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, JButton button, String infoplus)
    {
        List<JComponent> components = new ArrayList<JComponent>();
        
        JLabel label = getCommonLabel(name);
        
        button.addFocusListener(globalGraber);
        
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        int width = 2;
        if (infoplus != null)
        {
            width = 1;
        }
        
        
        button.setMargin(new Insets(0, 4, 0, 4));
        
        // Construit le titre a gauche
        c.weightx = LABEL_X;
        c.gridx = 0;
        c.gridy = line;
        layout.setConstraints(label, c);
        container.add(label);
        components.add(label);
    
        
        // Construit le separateur
        c.gridx = 1;
        c.weightx = 0.0;
        
        JSeparator sep = getCommonSeparator();
        sep.setPreferredSize(new Dimension(5, 2));
        sep.setMinimumSize(new Dimension(5, 2));

        layout.setConstraints(sep, c);
        container.add(sep);
        components.add(sep);


        // Construit le champ de saisie
        c.gridx = 2;
        c.gridwidth = width;
        if (width > 1)
        {
            c.weightx = FIELD_X;
        }
        else
        {
            c.weightx = FIELD_X / 3.0;
        }
        // Putting the button on the WEST of a BorderLayout panel keeps it at its preferred width
        // instead of filling the field columns.
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setOpaque(false);
        buttonPanel.add(button, BorderLayout.WEST);
        layout.setConstraints(buttonPanel, c);
        container.add(buttonPanel);
        components.add(buttonPanel);
        
        c.gridwidth = 1;
    
        // Construit l indication finale
        c.gridx = 2 + width;
        if (width > 1)
        {
            c.weightx = 0.01;
        }
        else
        {
            c.weightx = 0;
        }
        JLabel sep2 = new JLabel(" ");
        if (infoplus != null)
        {
            sep2 = getCommonLabel(infoplus);
            sep2.setHorizontalTextPosition(SwingConstants.LEFT);
        }
        
        layout.setConstraints(sep2, c);
        container.add(sep2);
        components.add(sep2);
        
        return components;
    }
    
    
    /**
     * Fixes a component in controller, which uses the whole width.
     * Cannot use the component location in other places.
     * @param line line number to place the component
     * @param cmp component to place in the controller
     */
    public static void placeUniqueComponent(Container container, int line, GridBagLayout layout, GridBagConstraints c,
            Component cmp)
    {
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = line;
        // Spanning four columns (0 to 3) covers the label, separator and both field columns, so
        // the component takes the full row. This assumes no row uses a column beyond 3.
        c.gridwidth = 4; // spans all four columns
        layout.setConstraints(cmp, c);
        container.add(cmp);
        c.gridwidth = 1;
        // Puts fill back to HORIZONTAL after the BOTH above, because later rows reuse the same
        // constraints object and would otherwise stretch vertically.
        c.fill = GridBagConstraints.HORIZONTAL;
    }
    
    /**
     * Like placeSpecialComponent, but the row takes the spare vertical space and the label is
     * centred vertically. The separator cell is a filled gray panel instead of a line.
     */
    public static void placeSpecialComponentCentered(Container container, int line, String name, GridBagLayout layout, 
            GridBagConstraints c, Component cmp)
    {
        JLabel label = getCommonLabel(name);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.TOP);
        
        int width = 2;
        
        // Construit le titre a gauche
        c.weightx = LABEL_X;
        // fill BOTH lets the label and separator panel stretch to the full row height. It is reset
        // to HORIZONTAL at the end of the method.
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = line;
        layout.setConstraints(label, c);
        container.add(label);
    
        
        // Construit le separateur
        c.gridx = 1;
        c.weightx = 0.0;
        
        JPanel sep = new JPanel();
        sep.setBackground(UIUtils.dunesGray50);
        sep.setPreferredSize(new Dimension(5, 2));
        sep.setMinimumSize(new Dimension(5, 2));
        sep.setMaximumSize(new Dimension(5, 0));

        layout.setConstraints(sep, c);
        container.add(sep);


        // Construit le champ de saisie
        c.gridx = 2;
        c.gridwidth = width;
        // Weight 1 here, against FIELD_X elsewhere, gives this component more of the spare width
        // than the fields in other rows.
        c.weightx = 1f;
        
        // The caller's weighty is saved and restored around this one component, so that only this
        // row takes the extra vertical space.
        double oldWeighty = c.weighty;
        // A weighty of 1 lets this row absorb the container's spare height, and fill BOTH above
        // lets the component grow into it.
        c.weighty = 1f;
         
        layout.setConstraints(cmp, c);
        container.add(cmp);
        
        c.weighty = oldWeighty;

        c.gridwidth = 1;
    
        // Construit l indication finale
        c.gridx = 2 + width;
        if (width > 1)
        {
            c.weightx = 0.01;
        }
        else
        {
            c.weightx = 0.3;
        }
        JLabel sep2 = new JLabel(" ");
        
        layout.setConstraints(sep2, c);
        container.add(sep2); 
        
        // Resets fill to HORIZONTAL so following rows do not inherit the BOTH set for this row.
        c.fill = GridBagConstraints.HORIZONTAL;
    }
  
    
    /**
     * Places a component in controller line.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the component
     * @param name name to display at left of the controller
     * @param cmp component to place in the controller
     */
    public static void placeSpecialComponent(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, Component cmp)
    {
        JLabel label = getCommonLabel(name);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setVerticalTextPosition(SwingConstants.TOP);
        // A 2 px top inset lines the top-aligned label up with the first line of the component.
        label.setBorder(new EmptyBorder(2, 0, 0, 0));
        
        int width = 2;
        
        // Construit le titre a gauche
        c.weightx = LABEL_X;
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = line;
        layout.setConstraints(label, c);
        container.add(label);
    
        
        // Construit le separateur
        c.gridx = 1;
        c.weightx = 0.0;
        
        JPanel sep = new JPanel(new BorderLayout());
        JSeparator sepa = getCommonSeparator();
        // An 8 px top inset places the separator line near the label text rather than the cell
        // centre, since this row may be tall.
        sep.setBorder(new EmptyBorder(8, 0, 0, 0));
        sep.add(sepa, BorderLayout.NORTH);
        sep.setOpaque(false);
        sep.setPreferredSize(new Dimension(5, 2));
        sep.setMinimumSize(new Dimension(5, 2));
        sep.setMaximumSize(new Dimension(5, 0));

        layout.setConstraints(sep, c);
        container.add(sep);


        // Construit le champ de saisie
        c.gridx = 2;
        c.gridwidth = width;
        c.weightx = 1f;
        
        double oldWeighty = c.weighty;
        // A weighty of 0 keeps this row at its preferred height even when the caller's constraints
        // carry a vertical weight.
        c.weighty = 0f;
         
        layout.setConstraints(cmp, c);
        container.add(cmp);
        
        c.weighty = oldWeighty;

        c.gridwidth = 1;
    
        // Construit l indication finale
        c.gridx = 2 + width;
        if (width > 1)
        {
            c.weightx = 0.01;
        }
        else
        {
            c.weightx = 0.3;
        }
        JLabel sep2 = new JLabel(" ");
        
        layout.setConstraints(sep2, c);
        container.add(sep2); 
        
        // Resets fill to HORIZONTAL so following rows do not inherit the BOTH set for this row.
        c.fill = GridBagConstraints.HORIZONTAL;
    }
    
    
    /**
     * Places a component in controller line.
     * You must define the controller name, eg "Add component in...". You can define a component placed at right
     * of the main component (such as components plus, minus, update, ...). If null, a fake component is created.
     * @param line line number of the component
     * @param name name to display at left of the controller
     * @param mainComponent constrols component to place in the controller
     * @param infoComponent component that can be placed at right of the controller component to modify (such as plus, minus buttons...)
     */
    public static void placeSpecialComponents(Container container, int line, String name, Component mainComponent,
            GridBagLayout layout, GridBagConstraints c, Component infoComponent)
    {
        JLabel label = getCommonLabel(name);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
     
        int width = 2;
        if (infoComponent != null)
        {
            width = 1;
        }
        
        // Construit le titre a gauche
        c.weightx = LABEL_X;
        c.gridx = 0;
        c.gridy = line;
        layout.setConstraints(label, c);
        container.add(label);
    
        
        // Construit le separateur
        c.gridx = 1;
        c.weightx = 0.0;
        
        JSeparator sep = getCommonSeparator();
        sep.setPreferredSize(new Dimension(5, 2));
        sep.setMinimumSize(new Dimension(5, 2));

        layout.setConstraints(sep, c);
        container.add(sep);


        // Construit le champ de saisie
        c.gridx = 2;
        c.gridwidth = width;
        if (width > 1)
        {
            c.weightx = FIELD_X;
        }
        else
        {
            c.weightx = FIELD_X / 3.0;
        }
         
        layout.setConstraints(mainComponent, c);
        container.add(mainComponent);

        c.gridwidth = 1;
    
        // Construit l indication finale
        c.gridx = 2 + width;
        if (width > 1)
        {
            c.weightx = 0.01;
        }
        else
        {
            c.weightx = 0;
        }
        Component sep2 = new JLabel(" ");
        if (infoComponent != null)
        {
            sep2 = infoComponent;
        }
        
        layout.setConstraints(sep2, c);
        container.add(sep2); 
    }
    
    
    /**
     * Creates an IP address field
     * @param line line number to place the field
     * @return constructed field
     */
    public static IpAddressTextField createIpField(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
    {
        JLabel label = getCommonLabel(name);
        IpAddressTextField field = new IpAddressTextField();
        field.setFont(UIUtils.getFieldTextFont());
        // The field is transparent, so the container's background shows behind it.
        field.setOpaque(false);
        
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        int width = 2;
        if (infoplus != null)
        {
            width = 1;
        }
        
        // Construit le titre a gauche
        c.weightx = LABEL_X;
        c.gridx = 0;
        c.gridy = line;
        layout.setConstraints(label, c);
        container.add(label);
    
        
        // Construit le separateur
        c.gridx = 1;
        c.weightx = 0.0;
        
        JSeparator sep = getCommonSeparator();
        sep.setPreferredSize(new Dimension(5, 2));
        sep.setMinimumSize(new Dimension(5, 2));

        layout.setConstraints(sep, c);
        container.add(sep);


        // Construit le champ de saisie
        c.gridx = 2;
        c.gridwidth = width;
        if (width > 1)
        {
            c.weightx = FIELD_X;
        }
        else
        {
            c.weightx = FIELD_X / 3.0;
        }
         
        layout.setConstraints(field, c);
        container.add(field);

        c.gridwidth = 1;
    
        // Construit l indication finale
        c.gridx = 2 + width;
        if (width > 1)
        {
            c.weightx = 0.01;
        }
        else
        {
            c.weightx = 0.3;
        }
        JLabel sep2 = new JLabel(" ");
        if (infoplus != null)
        {
            sep2 = getCommonLabel(infoplus);
            sep2.setHorizontalTextPosition(SwingConstants.LEFT);
        }
        
        layout.setConstraints(sep2, c);
        container.add(sep2); 
    
        return field;
    }
        
    
    /**
     * Creates a MAC address field
     * @param line line number to place the field
     * @return constructed field
     */
    public static MacAddressTextField createMacField(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
    {
        JLabel label = getCommonLabel(name);
        MacAddressTextField field = new MacAddressTextField();
        field.setFont(UIUtils.getFieldTextFont());
        
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        int width = 2;
        if (infoplus != null)
        {
            width = 1;
        }
        
        // Construit le titre a gauche
        c.weightx = LABEL_X;
        c.gridx = 0;
        c.gridy = line;
        layout.setConstraints(label, c);
        container.add(label);
    
        
        // Construit le separateur
        c.gridx = 1;
        c.weightx = 0.0;
        
        JSeparator sep = getCommonSeparator();
        sep.setPreferredSize(new Dimension(5, 2));
        sep.setMinimumSize(new Dimension(5, 2));

        layout.setConstraints(sep, c);
        container.add(sep);


        // Construit le champ de saisie
        c.gridx = 2;
        c.gridwidth = width;
        if (width > 1)
        {
            c.weightx = FIELD_X;
        }
        else
        {
            c.weightx = FIELD_X / 3.0;
        }
         
        layout.setConstraints(field, c);
        container.add(field);

        c.gridwidth = 1;
    
        // Construit l indication finale
        c.gridx = 2 + width;
        if (width > 1)
        {
            c.weightx = 0.01;
        }
        else
        {
            c.weightx = 0.3;
        }
        JLabel sep2 = new JLabel(" ");
        if (infoplus != null)
        {
            sep2 = getCommonLabel(infoplus);
            sep2.setHorizontalTextPosition(SwingConstants.LEFT);
        }
        
        layout.setConstraints(sep2, c);
        container.add(sep2); 
    
        return field;
    }
    
    /**
     * Returns a new instance on each call. The separator's own painting uses a transparent colour,
     * so only its 1 px bottom matte border is visible as the line.
     */
    public static JSeparator getCommonSeparator()
    {
        JSeparator ret = new JSeparator ();
        ret.setBackground(VCOColors.TRANSPARENT);
        ret.setForeground(VCOColors.TRANSPARENT);
        ret.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, VCOColors.FIELDSEPARATOR));
        return ret;
    }
    
    /**
     * Every row label gets the same font and colour, with 6 px of padding on the left and 3 px on
     * the right. A null title gives an empty label.
     */
    public static JLabel getCommonLabel(String title)
    {
        JLabel ret = new JLabel();
        ret.setFont(VCOFonts.FIELDLABEL);
        ret.setForeground(VCOColors.FIELDLABEL);
        ret.setText(title);
        ret.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 3));
        return ret;
    }
    
    
    /**
     * Create a check box on controller.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the field
     */
    public static JCheckBox createCheckBoxField(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
        {
            JLabel label = getCommonLabel(name);
            JCheckBox field = new JCheckBox();
            field.setFont(UIUtils.getFieldTextFont());
            field.setOpaque(false);
            
            int width = 2;
            if (infoplus != null)
            {
                width = 1;
            }
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            
            // The lowered bevel border is not applied on macOS, where the platform look is kept.
            if (!UIUtils.isMacOs())
            {
                field.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
            }
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            if (width > 1)
            {
                c.weightx = FIELD_X;
            }
            else
            {
                c.weightx = FIELD_X / 3.0;
            }
             
            layout.setConstraints(field, c);
            container.add(field);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0.3;
            }
            JLabel sep2 = new JLabel(" ");
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return field;
        }
    
    /**
     * Create a radio button on controller.
     * You must define the controller name, eg "Add component in...".
     * @param line line number of the field
     */
    public static JRadioButton createRadioButtonField(Container container, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
        {
            JLabel label = getCommonLabel(name);
            JRadioButton but = new JRadioButton();
            but.setFont(UIUtils.getFieldTextFont());
            but.setOpaque(false);
            
            int width = 2;
            if (infoplus != null)
            {
                width = 1;
            }
            
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            
            but.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
            
            // Construit le titre a gauche
            c.weightx = LABEL_X;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);
            container.add(label);
        
            
            // Construit le separateur
            c.gridx = 1;
            c.weightx = 0.0;
            
            JSeparator sep = getCommonSeparator();
            sep.setPreferredSize(new Dimension(5, 2));
            sep.setMinimumSize(new Dimension(5, 2));

            layout.setConstraints(sep, c);
            container.add(sep);


            // Construit le champ de saisie
            c.gridx = 2;
            c.gridwidth = width;
            if (width > 1)
            {
                c.weightx = FIELD_X;
            }
            else
            {
                c.weightx = FIELD_X / 3.0;
            }
             
            layout.setConstraints(but, c);
            container.add(but);

            c.gridwidth = 1;
        
            // Construit l indication finale
            c.gridx = 2 + width;
            if (width > 1)
            {
                c.weightx = 0.01;
            }
            else
            {
                c.weightx = 0.3;
            }
            JLabel sep2 = new JLabel(" ");
            
            layout.setConstraints(sep2, c);
            container.add(sep2); 
        
            return but;
        }
    
    /**
     * A null date yields a single space rather than an empty string, so a label showing it keeps
     * its height. The full date and time format follows the default locale, and a new formatter is
     * created on each call.
     */
    public static String formatDate(Date date)
    {
        if (date != null)
        {
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
            return format.format(date);
        }
        else
        {
            return " ";
        }
    }
    
  
    /**
     * Create a multi-line text field.
     * The last parameter defines a text or a component that can be put at right of the field.
     * You must define the name, e.g. "Multiline bla:".
     * 
     * @param line Line number of the text area.
     */
    public static VCOTextComponent createTextAreaComponent(JPanel centerPanel, int line, String name, GridBagLayout layout,
            GridBagConstraints c, String infoplus)
    {
        JTextArea area = new JTextArea("");
        area.setName("text_area_"+ StringUtil.toUnderscoreCase(name));
        area.setFont(VCOFonts.FIELD);
        area.setForeground(VCOColors.FIELDTEXT_EDITABLE);
        // The shared listener only acts on JTextField sources, so attaching it to this area does
        // not cause select-all on focus.
        area.addFocusListener(globalGraber);
        area.setLineWrap(true);
        area.setRows(4);
        
        VCOTextComponent txtComponent = ControllerHelper.createVCOTextComponent(centerPanel, line, name, layout, c, infoplus, area);
        
        return txtComponent;        
    }

}
