package ch.dunes.gui.graphics;

/**
 * Contains component names as static strings.
 */
public class VCOComponents {

	/**
	 * Name given to the main tab pane so it can be looked up by name.
	 */
	public static final String MAIN_TAB_PANE = "mainTabPane";

}
