/*
 * Callback that receives the datasource whose contents have changed.
 */
package ch.dunes.vso.api.view;

public interface ViewDatasourceListener {

	/**
	 * Datasource has changed
	 */
	public void datasourceChanged(ViewDatasource apiDatasource);
}
