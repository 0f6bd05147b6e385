/*
 * Callback that receives the localized status text that InitialLoader reports before each startup
 * stage.
 */
package ch.dunes.vso.app;

public interface ProgressListener {

	void updateStatus(String status);
}
