/*
 * Builds a workflow's reference-types string. It walks the workflow's presentation tree and
 * collects the declared type of every parameter that carries a TQCallerParameter qualifier. Each
 * distinct type is kept once, in depth-first order. The types are wrapped in parentheses and
 * stored on the workflow, or null is stored when none are found.
 */
package ch.dunes.model.workflow;

import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQCallerParameter;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class ReferenceTypesHelper {
	
	private ReferenceTypesHelper() {
		// should never get instantiated
	}

	public static void computeReferenceTypes(Workflow workflow) {
		// Content is loaded first so that presentation and parameters are available to read.
		workflow.loadContent();
		ParameterPresentation pres = workflow.getPresentation();

		// can not work if the parameterList is not synchronized with the
		// presentation
		if (pres != null) {
			// The walk reads parameters through the presentation, so it is aligned with the
			// current parameter list first.
			pres.synchronizeWithParameterList(workflow.getParameters());
		}
		Vector<String> types = new Vector<String>();
		if (pres != null) {
			fillReferenceTypes(types, pres);
		}

		// Stays null when no type is found, so the workflow receives null rather than an empty
		// string.
		String referenceTypes = null;
		if (types.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (String type : types) {
				// Types ["A", "B"] give "(A)(B)".
				buffer.append("(" + type + ")");
			}
			referenceTypes = buffer.toString();
		}

		workflow.setReferenceTypes(referenceTypes);
	}

	/** ************ helper recursive methods ***************** */
	private static void fillReferenceTypes(Vector<String> all, PresentationElement element) {
		if (element instanceof PresentationParameter) {
			PresentationParameter pp = (PresentationParameter) element;
			Collection<TypeQualifierValue> tqvs = pp.getTypeQualifierValues();
			for (TypeQualifierValue value : tqvs) {
				if (value.getTypeQualifier() instanceof TQCallerParameter) {
					String type = pp.getParameter().getType();
					// Duplicates are skipped. After a type is added, the return stops scanning
					// this parameter's remaining qualifiers.
					if (!all.contains(type)) {
						all.add(type);
						return;
					}
				}
			}
		} else if (element instanceof PresentationGroup) {
			PresentationGroup pg = (PresentationGroup) element;
			// Groups recurse into their children in list order, so nested groups of any depth are
			// covered.
			if (pg.getElementCount() > 0) {
				List<PresentationElement> elements = pg.getElements();
				for (PresentationElement element2 : elements) {
					fillReferenceTypes(all, element2);
				}
			}
		}
	}
}
