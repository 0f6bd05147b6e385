/*
 * Enumerates viewer views by the view-name string each one carries.
 */
package ch.dunes.vso.app.views;

public enum Views {

	RESOURCES("resource");

	private final String viewName;

	private Views(String name) {
		this.viewName = name;
	}

	public String getViewName() {
		return viewName;
	}

}
