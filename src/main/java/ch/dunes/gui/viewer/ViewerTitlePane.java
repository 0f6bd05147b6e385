/*
 * Shows a header panel with two stacked labels, the selected object's class above its string form,
 * and an optional toolbar on the west side. setTitleObject fills both labels and getTitle joins
 * them. setToolBar and showToolbar share the showToolbar flag, which decides whether a toolbar is
 * attached.
 */
package ch.dunes.gui.viewer;

import ch.dunes.gui.GradientBackgroundPanel;
import ch.dunes.gui.UIUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ViewerTitlePane extends GradientBackgroundPanel {
	private static final long serialVersionUID = 1L;
	private JLabel	titleLabel = null;
	private JLabel	typeLabel = null;
	private JToolBar toolBar = null;
	private boolean showToolbar = true;

	public ViewerTitlePane () {
		super();
		createUI();
	}
	
	private void createUI() {
		setLayout(new BorderLayout());
		setBackground(UIUtils.dunesGray50);
		setOpaque(true);
		setBorder(new EmptyBorder(0,0,16,0));
		
		JPanel mPanel = new JPanel(new GridLayout(2,1));
		mPanel.setBackground(UIUtils.dunesGray50);
		
		typeLabel = new JLabel("header");
		typeLabel.setFont(UIUtils.getNormalTextFont());
		typeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		typeLabel.setVerticalAlignment(SwingConstants.CENTER);
		typeLabel.setForeground(UIUtils.dunesGrayText);
		Border fullBorder = new EmptyBorder(4,4,4,4);
		typeLabel.setBorder(fullBorder);
		
		mPanel.add(typeLabel);
		
		titleLabel = new JLabel("title");
		titleLabel.setFont(UIUtils.getNormalTextFont());
		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		titleLabel.setVerticalAlignment(SwingConstants.CENTER);
		titleLabel.setForeground(UIUtils.dunesGrayText);
		fullBorder = new EmptyBorder(4,4,4,4);
		titleLabel.setBorder(fullBorder);
		
		mPanel.add(titleLabel);
		
		add(mPanel, BorderLayout.CENTER);
	}	
	
	public void setType(String value) {
		this.typeLabel.setText(value);
		this.validate();
	}
	
	public void setTitle(String value) {
		this.titleLabel.setText(value);
		this.validate();
	}

	/**
	 * Unlike setType and setTitle, this does not call validate.
	 */
	public void clear() {
		this.typeLabel.setText("");
		this.titleLabel.setText("");
	}
	
	/**
	 * For the string "abc", the title becomes abc and the type becomes class java.lang.String;
	 * null puts a single space in each label.
	 */
	public void setTitleObject(Object elementSelected) {
		if(elementSelected != null) {
			setTitle(elementSelected.toString());
			setType(elementSelected.getClass().toString());
		} else {
			setTitle(" ");
			setType(" ");
		}
	}
	
	/**
	 * Puts the type first, e.g. "class java.lang.String : abc".
	 */
	public String getTitle() {
		return typeLabel.getText()+ " : "+titleLabel.getText();
	}
	
	/**
	 * Ignored while toolbars are hidden. Otherwise it replaces any earlier toolbar, and null only
	 * detaches it.
	 */
	public void setToolBar(JToolBar toolBar) {
		if(showToolbar == false) {
			return;
		}
		if(this.toolBar != null) {
			remove(this.toolBar);
		}
		if(toolBar != null) {
			add(toolBar, BorderLayout.WEST);
			validate();
			this.toolBar = toolBar;
		} else {
			this.toolBar = null;
		}
	}
	
	/**
	 * Hiding removes the current toolbar but keeps its reference. Showing again does not re-add
	 * it, so a later setToolBar call is needed.
	 */
	public void showToolbar(boolean showToolbar) {
		if(toolBar != null && showToolbar == false) {
			remove(toolBar);
		}
		this.showToolbar = showToolbar;
	}
}
