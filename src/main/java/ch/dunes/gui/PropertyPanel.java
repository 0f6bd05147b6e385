/*
 * Lays out name/value rows in a two-column GridBagLayout. Each row is a bordered name label in
 * column 0 and the value, wrapped in a BorderLayout panel, in column 1, at a gridy taken from the
 * shared rowCount counter. addProperty keeps a pair of 1-pixel-high filler panels as the final row
 * by removing them before each new row and adding them back after it. The setProperties variants
 * add a whole batch whose last row gets the vertical weight instead. TextWrapper values have their
 * preferred height recomputed after adding and on every resize of this panel.
 */
package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.JTextComponent;

public class PropertyPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Filler pair for the bottom row: dummy1 sits in the label column and dummy2 in the value
	 * column, and resizeAllTextWrappers stops at dummy2.
	 */
	private JPanel dummy1 = new JPanel();
    private JPanel dummy2 = new JPanel();

	private GridBagLayout layout;

	/**
	 * Next free gridy. It only grows, and clearProperties leaves it as is, so rows added after
	 * clearing sit below the old indices; GridBagLayout gives those empty rows no height.
	 */
	private int rowCount;

	public PropertyPanel(){
		this.dummy1.setOpaque(false);
		this.dummy1.setPreferredSize(new Dimension(0, 1));
		this.dummy2.setOpaque(false);
		this.dummy2.setPreferredSize(new Dimension(0, 1));
		
		this.layout = new GridBagLayout();
		this.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.ipadx = 0;
		this.layout.setConstraints(this, constraints);
		this.setLayout(this.layout);
		this.setBorder(null);
		this.addComponentListener(new PropertyPanelComponentListener());
	}

	/**
	 * "Add" a new entry in the grid
	 */
	public void addProperty(String name, JComponent value) {
		// The filler row must come out first so the new row is not laid out after it. With
		// rowCount 0 the property goes to row 0, rowCount becomes 1, then addDummyBottomLine bumps
		// it to 2 and puts the fillers on row 2.
		removeDummyBottomLine();
		addPropertyInternal(name, value, false, this.rowCount++);
		addDummyBottomLine();
	}
	
	public void clearProperties(){
		this.removeAll();
	}

	private void removeDummyBottomLine() {
		this.remove(this.dummy1);
		this.remove(this.dummy2);
	}
	
	/**
	 * "Add" a new entry in the grid
	 */
	private void addPropertyInternal(String name, JComponent value, boolean isLast, int rowCount) {
		int padding = 5; 
	    JLabel lbl = new JLabel(name);
	    lbl.setBorder(new CompoundBorder(new MatteBorder(0, 1, 1, 0, VCONimbusStyle.PROPERTY_PANEL_ITEM_BORDER), new EmptyBorder(padding, padding, padding, padding)));
		lbl.setHorizontalAlignment(SwingConstants.LEFT);
		lbl.setOpaque(true);
		lbl.setBackground(VCONimbusStyle.PROPERTY_PANEL_ITEM_BACKGROUND);
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.weightx = 0;
		JPanel rightComponent = new JPanel(new BorderLayout());
		rightComponent.add(value);
		rightComponent.setOpaque(false);
		// The last row takes extra vertical space (weighty 1) and draws no bottom line; other rows
		// draw a 1-pixel bottom line under both cells.
		if (isLast) {
		    constraints.weighty = 1;
		    lbl.setBorder(new CompoundBorder(new MatteBorder(0, 1, 0, 0, VCONimbusStyle.PROPERTY_PANEL_ITEM_BORDER), new EmptyBorder(padding, padding, padding, padding)));
		    rightComponent.setBorder(new EmptyBorder(padding, padding, padding, padding));
		} else {
		    rightComponent.setBorder(new CompoundBorder(new MatteBorder(0, 0, 1, 0, VCONimbusStyle.PROPERTY_PANEL_ITEM_BORDER), new EmptyBorder(padding, padding, padding, padding)));
		}
		constraints.gridy = rowCount;
		constraints.fill = GridBagConstraints.BOTH;
		this.layout.setConstraints(lbl, constraints);
		add(lbl);
		
		// The same constraints object is reused, so the value cell shares gridy, fill and weighty
		// with the label.
		constraints.gridx = 1;
		constraints.weightx = 1;
		this.layout.setConstraints(rightComponent, constraints);
		add(rightComponent);
		// Index 0 is the value just added; resizeTextWrapper does nothing until the wrapper has a
		// non-zero size.
		Component wrapped = rightComponent.getComponent(0);
		if (wrapped instanceof TextWrapper) { 
		    resizeTextWrapper((TextWrapper) wrapped);
		}
	}

	/** 
	 * Use this function to set property informations.
	 * @param titlesResult
	 * @param valuesResult
	 */
	public void setProperties(String[] titlesResult, String[] valuesResult) {
	    // valuesResult needs at least as many entries as titlesResult. No filler row is added
	    // here.
	    for (int i = 0; i < titlesResult.length; i++) {
	        JTextPane lbl = new JTextPane();
	        lbl.setFont(VCOFonts.FIELD);
	        lbl.setText(valuesResult[i]);
	        lbl.setEditable(false);
	        TextWrapper textWrapper = new TextWrapper(lbl);

	        // now compute the length of the text in pixels and see if it is too long
	        FontMetrics fontMetrics = lbl.getFontMetrics(lbl.getFont());
	        int stringValueWidth = 0;
	        if (!StringUtil.isBlank(valuesResult[i])) {
	        	stringValueWidth = fontMetrics.stringWidth(valuesResult[i]);
	        }
	        int stringPreferedWidth = 450;
	        // Only values wider than 450 pixels get a fixed preferred size: width 450 and height
	        // for the wrapped lines plus half a line, e.g. 3 lines of height 16 give 3*16 + 8 =
	        // 56.
	        if (stringValueWidth > stringPreferedWidth) {
	            
	            // look if text height is bigger than prefered
	            String text = valuesResult[i];
	            // getGraphics returns null while the panel is not displayable; the line count is
	            // then 0, leaving a height of half a line.
	            int lineNumbers = calculateNumberOfLines(text, lbl.getFont(), stringPreferedWidth, (Graphics2D)getGraphics());
	            int lineHeight = fontMetrics.getHeight();
	            int height = (lineNumbers * lineHeight) + fontMetrics.getHeight() / 2;
	            textWrapper.setPreferredSize(new Dimension(stringPreferedWidth, height));
	        }
	        addPropertyInternal(titlesResult[i], textWrapper, i == titlesResult.length -1, this.rowCount++);
	    }
	}
	
	public void setProperties(String[] titlesResult, JComponent[] valuesResult) {
        for (int i = 0; i < titlesResult.length; i++) {
            addPropertyInternal(titlesResult[i], valuesResult[i], i == titlesResult.length -1, this.rowCount++);
        }
        resizeAllTextWrappers();
    }

	private void addDummyBottomLine() {
		// The filler row goes one past the last property row. When it is the only weighted row, it
		// takes all extra height, so property rows keep their preferred height at the top.
		this.rowCount++;
        GridBagConstraints constraints = new GridBagConstraints();
		constraints.weighty = .01;
		constraints.weightx = 0;
	    constraints.gridy = this.rowCount;
	    constraints.fill = GridBagConstraints.BOTH;
	    constraints.gridx = 0;
	    this.layout.setConstraints(this.dummy1, constraints);
	    this.add(this.dummy1);
	    
	    constraints.gridx = 1;
		constraints.weightx = 1;
	    this.layout.setConstraints(this.dummy2, constraints);
		this.add(this.dummy2);
	}
	
    private class PropertyPanelComponentListener implements ComponentListener {
	    public void componentShown(ComponentEvent e) {
	        // nothing to do
	    }
	    public void componentResized(ComponentEvent e) {
	        resizeAllTextWrappers();
	    }
	    public void componentMoved(ComponentEvent e) {
	        // nothing to do
	    }
	    public void componentHidden(ComponentEvent e) {
	        // nothing to do
	    }
	}
	
    private void resizeAllTextWrappers() {
	    // Walks children in pairs, relying on the add order label, value, label, value with the
	    // filler pair last; each odd index is a row's value panel.
	    for (int i = 0; i < getComponents().length; i+=2) {
	        Component component = getComponent(i+1);
	        if (component != dummy2) { // bare minimum check
	            JPanel rightComponent = (JPanel) component;
	            if (rightComponent.getComponent(0) instanceof TextWrapper) {
	                resizeTextWrapper((TextWrapper) rightComponent.getComponent(0));
	            }
	        }
	    }
	}

    private void resizeTextWrapper(TextWrapper textArea) {
        // A wrapper not yet laid out has size 0x0, so it is skipped until a later resize.
        if (textArea.getSize().width == 0 && textArea.getSize().height == 0) {
            return;
        }
        // Keeps the wrapper's preferred width (450 for long text from setProperties) and takes the
        // height the text component now asks for.
        Dimension preferredSize = textArea.getTextComponent().getPreferredSize();
        preferredSize.width = textArea.getPreferredSize().width;
        textArea.setPreferredSize(preferredSize);
    }
    
	public static class TextWrapper extends JPanel {
	    private static final long serialVersionUID = -5318214687651951964L;
	    private JTextComponent textComponent;

	    /**
	     * @return the textComponent
	     */
	    public JTextComponent getTextComponent() {
	        return this.textComponent;
	    }

	    public TextWrapper(JTextComponent textComponent) {
	        this.textComponent = textComponent;
	        setLayout(new BorderLayout());
	        setOpaque(false);
	        setFocusable(false);
	        add(textComponent);
	    }
	}

	/**
	 * Each pass LineBreakMeasurer takes the longest piece of text that fits textWidth pixels, so
	 * the number of passes to reach the end is the line count.
	 */
	private static int calculateNumberOfLines(String text, Font font, int textWidth, Graphics2D graphics) {
	    if (graphics == null) {
            return 0;
        }
	    
	    AttributedString messageAS = new AttributedString(text);
	    messageAS.addAttribute(TextAttribute.FONT, font);	    
	    AttributedCharacterIterator messageIterator = messageAS.getIterator();
	    FontRenderContext messageFRC = graphics.getFontRenderContext();
	    LineBreakMeasurer messageLBM = new LineBreakMeasurer(messageIterator, messageFRC);
	    int lineCount = 0;
	    int start = messageIterator.getBeginIndex();
	    int end = messageIterator.getEndIndex();
	    messageLBM.setPosition(start);	            	   
	    while (messageLBM.getPosition() < end) {
	       lineCount ++;
	       messageLBM.nextLayout(textWidth);
	    }
	    return lineCount;
	}

}
