package ch.dunes.gui.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles available perspectives.
 */
public class VCOPerspectives {
	
	/**
	 * Perspectives allowed in the system.
	 */
	private static List<Perspective> perspectives = new ArrayList<Perspective>();
	
	/**
	 * Get list of defined perspectives.
	 * @return List of perspectives to be displayed into the Layout menu.
	 */
	static public List<Perspective> getPerspectives() {
		// Callers get a read-only view; the list itself can only be replaced through init.
		return Collections.unmodifiableList(perspectives);
	}
	
	/**
	 * Load config into the UI.
	 * @param plist List of available perspectives.
	 */
	static public void init(List<Perspective> plist) {
		// The given list is kept as is, not copied, so later changes by the caller show through
		// here.
		perspectives = plist;
	}
	
	/**
	 * Get the perspective (if any) to which a view belongs.
	 */
	public static Perspective getPerspectiveByViewName(String view) {
		// The first perspective in list order that holds the view wins; null means none holds it.
		for (Perspective p : perspectives) {
			if (p.hasView(view)) {
				return p;
			}
		}
		return null;
	}
	
}
