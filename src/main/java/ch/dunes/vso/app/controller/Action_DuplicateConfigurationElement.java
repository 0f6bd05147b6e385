/*
 * Duplicates a configuration element into a user-chosen category through a wizard. The wizard gets
 * localized labels, a free default name from computeNewName and the source's category, and its
 * afterFinish hook rejects a name already used in the chosen category. When the wizard finishes,
 * the source is cloned, its content id cleared and optionally its version dropped, then it is
 * inserted on the server and added to the category, which the viewer refreshes before selecting
 * the copy.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.presentation.input.DuplicateObjectWizard;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.configuration.ConfigurationElementHelper;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;

import java.awt.Frame;
import java.util.Collection;
import java.util.Iterator;

public class Action_DuplicateConfigurationElement {

	private static Localizator _localizator = new Localizator(Action_DuplicatePolicyTemplate.class.getClassLoader(),
			"ch/dunes/vso/app/controller/DuplicateConfigurationElement");

	public static void duplicateConfigurationElement(ViewerPane viewerPane, final ConfigurationElement source) {
		Frame f = UIUtils.getParentFrame(viewerPane);
		VSOFactoryClient factory = (VSOFactoryClient) source.getFactory();
		try {
			DuplicateObjectWizard wizard = new DuplicateObjectWizard(f) {
				@Override
				protected String getCategoryType() {
					return "ConfigurationElementCategory";
				}

				@Override
				protected String getDialogTitle() {
					return _localizator.getResourceString("DUPLICATE_CONFIGURATION_ELEMENT");
				}

				@Override
				protected String getDuplicationStepInfo() {
					return _localizator.getResourceString("INFORMATION_DESC");
				}

				@Override
				protected String getDuplicationStepTitle() {
					return _localizator.getResourceString("DUPLICATE_CONFIGURATION_ELEMENT");
				}

				@Override
				protected String getNewObjectCategoryLabel() {
					return _localizator.getResourceString("CONFIGURATION_ELEMENT_CATEGORY");
				}

				@Override
				protected String getNewObjectLabel() {
					return _localizator.getResourceString("NEW_CONFIGURATION_ELEMENT_NAME");
				}

				@Override
				protected void afterFinish() {

					// Runs when the user finishes the wizard: an exact, case-sensitive name match
					// in the chosen category shows the already-exists dialog and marks the name as
					// incorrect through isObjectNameCorrect.
					boolean exists = false;
					ConfigurationElementCategory currentCategory = (ConfigurationElementCategory) this.getCategory();
					String configElement = this.getObjectName();
					Collection<ConfigurationElement> col = currentCategory.getConfigurationElements();

					for (Iterator<ConfigurationElement> iter = col.iterator(); iter.hasNext();) {
						ConfigurationElement cfgE = iter.next();
						if (cfgE.getName()
								.equals(configElement)) {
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

			ConfigurationElementCategory currentCategory = source.getConfigurationElementCategory();
			wizard.setDefaultObjectName(computeNewName(viewerPane, source, currentCategory));
			wizard.setDefaultCategory(source.getConfigurationElementCategory());
			// History copying is offered as switched on by default.
			wizard.setDefaultCopyHistory(true);

			wizard.showDialog();
			if (wizard.isFinished()) {
				ConfigurationElementCategory newCat = (ConfigurationElementCategory) wizard.getCategory();
				String newName = wizard.getObjectName();
				boolean copyHistory = wizard.getCopyHistory();

				newCat.getConfigurationElements();

				ConfigurationElement newElement = ConfigurationElementHelper.cloneConfigurationElement(source, newName);
				newElement.setConfigurationElementCategory(newCat);
				// Without history the copy carries no version.
				if (!copyHistory)
					newElement.setVersion(null);

				// The content's element id is cleared before insertion; the server call then
				// receives the content and, only when history is copied, the version history.
				newElement	.getConfigurationElementContent()
							.setConfigurationElementId(null);

				newElement = factory.insertNewConfigurationElement(newElement,
						newElement.getConfigurationElementContent(),
						copyHistory ? newElement.getVersionHistory() : null);

				// A null from the server is turned into an exception so the catch block reports it
				// through the viewer's error handler and the category stays unchanged.
				if (newElement == null)
					throw new DunesServerException("Unable to duplicate Policy Template");

				// The copy joins the local category collection only after a successful insert; the
				// viewer then refreshes the category and selects the copy.
				newCat	.getConfigurationElements()
						.add(newElement);

				viewerPane.didModifyObject(newCat);
				viewerPane.setSelection(new ViewerSelection(null, null, newElement, null));
			}
		} catch (Exception e) {
			viewerPane.errorHandler(e);
			return;
		}
	}

	/**
	 * Finds the first name not used in the category by exact match: the base is the localized
	 * COPY_OF text, a space and the source name, then the base followed by (2), (3) and so on. For
	 * example, with base B and existing names B and B (2), the first pass hits B and tries B (2),
	 * the second pass hits that and tries B (3), and the third pass finds no match and returns it.
	 * An empty category returns the base unchanged.
	 */
	private static String computeNewName(ViewerPane viewerPane, ConfigurationElement source,
			ConfigurationElementCategory currentCategory) {
		String newElementNameBase = viewerPane.getResourceString("COPY_OF") + " " + source.getName();

		String newElementName = newElementNameBase;
		boolean exists = true;
		int i = 1;

		// Each collision restarts the full scan, because an element already passed over could hold
		// the new candidate name.
		search: while (exists) {
			Collection<ConfigurationElement> col = currentCategory.getConfigurationElements();

			for (Iterator<ConfigurationElement> iter = col.iterator(); iter.hasNext();) {
				ConfigurationElement cfgE = iter.next();
				if (cfgE.getName()
						.equals(newElementName)) {
					i++;
					newElementName = newElementNameBase + " (" + i + ")";
					// restart the scan with the new candidate name
					continue search;
				}
			}

			exists = false;
		}

		return newElementName;
	}
}
