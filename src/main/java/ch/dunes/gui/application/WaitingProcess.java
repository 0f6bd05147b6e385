/*
 * Work that WaitingDialog runs on its worker thread; its result or exception reaches the
 * executeProcess caller.
 */
package ch.dunes.gui.application;

public interface WaitingProcess {
	
	public Object execute (WaitingToken token) throws Exception;

}
