package ch.dunes.model.presentation;

import ch.dunes.model.type.TypeQualifierValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Qualifier values copied from one field of a form, to paste on another. The clipboard keeps
 * copies, so later changes to the copied values or to the pasted ones do not reach it.
 */
public class PresentationClipboard {

    /**
     * There is one clipboard per class loader, and every method synchronizes on it.
     */
    private static final PresentationClipboard shared = new PresentationClipboard();

    private List<TypeQualifierValue> qualifierValues;

    public static PresentationClipboard getSharedClipboard() {
        return shared;
    }

    public synchronized void setQualifierValuesToClipboard(Collection<TypeQualifierValue> values) {
        // values must not be null, because copy iterates it. An empty collection makes
        // hasQualifierValuesInClipboard false.
        qualifierValues = copy(values);
    }

    /** Copies of the values in the clipboard, null when it holds none. */
    public synchronized List<TypeQualifierValue> getQualifierValuesFromClipboard() {
        // A fresh copy is made on each call, so pasting twice gives independent values.
        return qualifierValues == null ? null : copy(qualifierValues);
    }

    public synchronized boolean hasQualifierValuesInClipboard() {
        // An empty list counts as holding nothing, though getQualifierValuesFromClipboard returns
        // it rather than null.
        return qualifierValues != null && !qualifierValues.isEmpty();
    }

    private static List<TypeQualifierValue> copy(Collection<TypeQualifierValue> values) {
        List<TypeQualifierValue> copy = new ArrayList<TypeQualifierValue>();
        for (TypeQualifierValue value : values) {
            copy.add((TypeQualifierValue) value.clone());
        }
        return copy;
    }
}
