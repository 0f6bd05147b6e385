package ch.dunes.gui;

import javax.swing.border.SoftBevelBorder;

/**
 * Soft bevel in the greys of the application, raised (0, the default) or lowered (1).
 */
public class DunesBevelBorder extends SoftBevelBorder {
	private static final long serialVersionUID = 1L;

	/**
	 * RAISED is 0 and LOWERED is 1.
	 */
	public DunesBevelBorder() {
		this(RAISED);
	}

	public DunesBevelBorder(int type) {
		// The highlights are the brightened grey outside and plain grey inside; the shadows are
		// the border grey outside and brightened border grey inside.
		super(type, ColorHelper.colorAddingBrightness(UIUtils.dunesGray, UIUtils.dunesBrightnessFactor), UIUtils.dunesGray,
				UIUtils.dunesGrayBorder, ColorHelper.colorAddingBrightness(UIUtils.dunesGrayBorder, UIUtils.dunesBrightnessFactor));
	}
}
