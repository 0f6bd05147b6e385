/*
 * Duplicates a policy template into a chosen category through a wizard, following the same steps
 * as the configuration element duplication but with the default name computed inline and the
 * wizard's own titles and labels, since only afterFinish is overridden. On finish the template is
 * cloned, its content's parent id cleared and optionally its version dropped, then it is inserted
 * on the server and added to the category before the viewer selects it.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.presentation.input.DuplicateObjectWizard;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.PolicyTemplateHelper;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.app.DialogHelper;

import java.awt.Frame;
import java.util.Collection;
import java.util.Iterator;

public class Action_DuplicatePolicyTemplate {

	public static void duplicatePolicyTemplate(ViewerPane viewerPane, final PolicyTemplate source) {
		Frame f = UIUtils.getParentFrame(viewerPane);
		VSOFactoryClient factory = (VSOFactoryClient) source.getFactory();
		try {
			DuplicateObjectWizard wizard = new DuplicateObjectWizard(f) {

				@Override
				protected void afterFinish() {
					boolean exists = false;
					PolicyTemplateCategory currentCategory = (PolicyTemplateCategory) this.getCategory();
					String policyTemp = this.getObjectName();
					Collection<PolicyTemplate> col = currentCategory.getPolicyTemplates();

					for (Iterator<PolicyTemplate> iter = col.iterator(); iter.hasNext();) {
						PolicyTemplate plTmp = iter.next();
						if (plTmp	.getName()
									.equals(policyTemp)) {
							exists = true;
							break;
						}
					}

					if (exists)
						DialogHelper.elementAlreadyExist(null);

					this.isObjectNameCorrect = !exists;
				}
			};
			wizard.setFactory(factory);

			PolicyTemplateCategory currentCategory = source.getPolicyTemplateCategory();
			// Default name search: the base is tried first, then base (2), base (3) and so on;
			// each collision restarts the scan of the category, so with base and base (2) present
			// the result is base (3).
			String newPolicyTempNameBase = viewerPane.getResourceString("COPY_OF") + " " + source.getName();

			String newPolicyTempName = newPolicyTempNameBase;
			boolean exists = true;
			int i = 1;

			search: while (exists) {
				Collection<PolicyTemplate> col = currentCategory.getPolicyTemplates();

				for (Iterator<PolicyTemplate> iter = col.iterator(); iter.hasNext();) {
					PolicyTemplate plyT = iter.next();
					if (plyT.getName()
							.equals(newPolicyTempName)) {
						i++;
						newPolicyTempName = newPolicyTempNameBase + " (" + i + ")";
						// restart the scan with the new candidate name
						continue search;
					}
				}

				exists = false;
			}

			wizard.setDefaultObjectName(newPolicyTempName);
			wizard.setDefaultCategory(source.getPolicyTemplateCategory());
			wizard.setDefaultCopyHistory(true);

			wizard.showDialog();
			if (wizard.isFinished()) {
				PolicyTemplateCategory newCat = (PolicyTemplateCategory) wizard.getCategory();
				String newName = wizard.getObjectName();
				boolean copyHistory = wizard.getCopyHistory();

				newCat.getPolicyTemplates();

				PolicyTemplate newPolicyTemplate = PolicyTemplateHelper.clonePolicyTemplate(source, newName, null);
				newPolicyTemplate.setPolicyTemplateCategory(newCat);
				if (!copyHistory)
					newPolicyTemplate.setVersion(null);

				newPolicyTemplate	.getPolicyContent()
									.setParentObjectId(null);
				// The version history is only sent when the user kept history copying on.
				newPolicyTemplate = factory.insertNewPolicyTemplate(newPolicyTemplate,
						newPolicyTemplate.getPolicyContent(),
						copyHistory ? newPolicyTemplate.getVersionHistory() : null);

				// A null result is raised as an exception and reported through the viewer's error
				// handler, leaving the category unchanged.
				if (newPolicyTemplate == null)
					throw new DunesServerException("Unable to duplicate Policy Template");

				newCat	.getPolicyTemplates()
						.add(newPolicyTemplate);

				viewerPane.didModifyObject(newCat);
				viewerPane.setSelection(new ViewerSelection(null, null, newPolicyTemplate, null));
			}
		} catch (Exception e) {
			viewerPane.errorHandler(e);
			return;
		}
	}
}
