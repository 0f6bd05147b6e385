package ch.dunes.gui;

/**
 * Processable interface defines what a component should provide to be executed
 * as a task which returns the process result or throws an exception.
 */
public interface Processable {

	/**
	 * Executes the task. Returning the return value (if any). 
	 * Execeptions can be thrown too.
	 */
	Object execute() throws Exception;
}
