package ch.dunes.gui.policy.editor;

import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;

/**
 * Answerable to edition panel demands
 */
public interface EditionPanelDelegate {

    /**
     * navigate to given element. The element is either a PolicyItem or
     * another Dunes object.
     */
    public void navigateElement(Object obj);

    /**
     * Reset the Object contained associated with this policy item collecting new uri
     */
    public Object resetPolicyItem(
        PolicyGenericEditionPanel panel,
        PolicyItemObject item);

    /**
     * Give a chance to the delegate to do modification on the new policy item
     */
    public PolicyItem createPolicyItem(
        PolicyGenericEditionPanel panel,
        PolicyGeneric             generic,
        String                    type);
}
