package ch.dunes.model.presentation;

/**
 * A step of an input form: a page of the wizard that asks for the inputs, holding groups.
 */
public class PresentationStep extends PresentationGroup {

    /**
     * It adds no state: only its class sets a step apart from a group, written as p-step.
     */
    private static final long serialVersionUID = 1L;
}
