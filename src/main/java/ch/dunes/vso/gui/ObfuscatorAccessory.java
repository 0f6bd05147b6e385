/*
 * Builds a side panel that stacks a centred title and a CheckedStringComponent at the top and a
 * wrapping read-only explanation below them; callers pass both texts to the constructor and later
 * read the entered value through getString, which just forwards to the embedded component.
 */
package ch.dunes.vso.gui;

import ch.dunes.gui.CheckedStringComponent;
import ch.dunes.gui.UIUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ObfuscatorAccessory extends JPanel
{
    private CheckedStringComponent stringChooser;
    
    
    public
    ObfuscatorAccessory(String ui_title, String ui_explanation) 
    {
        super(new BorderLayout());
        initialize(ui_title, ui_explanation);
    }

    private
    void initialize(String ui_title, String ui_explanation)
    {
        // Two rows of equal height: the title label goes in the first and the string chooser in
        // the second.
        JPanel panel_rt = new JPanel(new GridLayout(2, 1));
        
        JLabel label_title = new JLabel(ui_title);
        label_title.setFont(UIUtils.getNormalTextFont());
        label_title.setHorizontalAlignment(SwingConstants.CENTER);
        panel_rt.add(label_title);
        
        this.stringChooser = new CheckedStringComponent();
        panel_rt.add(this.stringChooser);
        
        add(panel_rt, BorderLayout.NORTH);
       
        JTextArea message = new JTextArea(ui_explanation);
        message.setBorder(new EmptyBorder(4, 4, 4, 4));
        message.setFont(UIUtils.getNormalTextFont());
        // Disabled, non-editable and transparent, so the text area reads like a multi-line label
        // while still wrapping long explanations at word boundaries.
        message.setEnabled(false);
        message.setEditable(false);
        message.setOpaque(false);
        message.setLineWrap(true);
        message.setWrapStyleWord(true);
        
        add(message, BorderLayout.CENTER);
        
        setBorder(new EmptyBorder(0, 6, 0, 0));
    }
    
    
    public 
    String getString() 
    {
        return this.stringChooser.getString();
    }
    
}
