/*
 * Listener told when a validation run starts and when it ends, with the problems found.
 */
package ch.dunes.gui.presentation.input;

import ch.dunes.model.presentation.ParameterValidationProblem;

import java.util.EventListener;
import java.util.List;

public interface ValidationListener extends EventListener {

	void validationStarted(); 
	
	void validationEnded(List<ParameterValidationProblem> problems); 
}
