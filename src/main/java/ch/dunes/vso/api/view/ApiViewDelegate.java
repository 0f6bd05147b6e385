/*
 * Callback through which ApiView reports double-clicked tree descriptions.
 */
package ch.dunes.vso.api.view;

import ch.dunes.scripting.api.BrowsableDescription;

public interface ApiViewDelegate {	public void doubleClick(ApiView view, BrowsableDescription node);}
