package ch.dunes.gui.plaf;

import ch.dunes.gui.UIUtils;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Arrow button of the scroll bars, in the application's greys.
 */
public class VMOBasicArrowButton extends BasicArrowButton {
	private static final long serialVersionUID = 1L;

	public VMOBasicArrowButton(int direction) {
		// Colours in BasicArrowButton's order: background, shadow, dark shadow, highlight.
		super(direction, UIUtils.dunesGray, UIUtils.dunesGrayBorder, UIUtils.dunesControlBorder, UIUtils.dunesGray);
	}
}
