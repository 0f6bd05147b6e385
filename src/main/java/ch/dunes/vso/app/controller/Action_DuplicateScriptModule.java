/*
 * Duplicates a script module into a chosen category through a wizard with localized labels and a
 * name pattern. The default name is the source's own name, suffixed _1, _2 and so on until no
 * module in the source category has it. After the wizard finishes, the name is checked again
 * without regard to case; only when it is free is the module cloned, given its allowed operations
 * and category, optionally stripped of its version, inserted on the server and added to the
 * category, after which the viewer selects the copy.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.presentation.input.DuplicateObjectWizard;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleHelper;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;

import java.awt.Frame;
import java.util.Collection;
import java.util.Iterator;

public class Action_DuplicateScriptModule {

	private static Localizator _localizator = new Localizator(Action_DuplicateScriptModule.class.getClassLoader(),
			"ch/dunes/vso/app/controller/DuplicateScriptModule");

	public static void duplicateScriptModule(ViewerPane viewerPane, final ScriptModule source) {
		Frame f = UIUtils.getParentFrame(viewerPane);
		VSOFactoryClient factory = (VSOFactoryClient) source.getFactory();
		try {
			DuplicateObjectWizard wizard = new DuplicateObjectWizard(f) {
				@Override
				protected String getCategoryType() {
					return "Module";
				}

				@Override
				protected String getDialogTitle() {
					return _localizator.getResourceString("DUPLICATE_SCRIPT_MODULE");
				}

				@Override
				protected String getDuplicationStepInfo() {
					return _localizator.getResourceString("INFORMATION_DESC");
				}

				@Override
				protected String getDuplicationStepTitle() {
					return _localizator.getResourceString("DUPLICATE_SCRIPT_MODULE");
				}

				@Override
				protected String getNewObjectCategoryLabel() {
					return _localizator.getResourceString("SCRIPT_MODULE_CATEGORY");
				}

				@Override
				protected String getNewObjectLabel() {
					return _localizator.getResourceString("NEW_SCRIPT_MODULE_NAME");
				}

				// The pattern requires a letter or connector punctuation such as underscore first,
				// followed by any letters, digits or connector punctuation; for example my_module2
				// fits it as a whole and 2module does not.
				@Override
				protected void setObjectNameQualifiers(PresentationParameter paramName) {
					paramName.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue("regexp", "string",
							"[\\p{L}\\p{Pc}]+[\\p{L}\\p{N}\\p{Pc}]*"));
				}

				@Override
				protected void afterFinish() {

					// Exact, case-sensitive check against the chosen category; a match shows the
					// already-exists dialog and clears isObjectNameCorrect.
					boolean exists = false;
					ScriptModuleCategory currentCategory = (ScriptModuleCategory) this.getCategory();
					String scriptModule = this.getObjectName();
					Collection<ScriptModule> col = currentCategory.getScriptModules();

					for (Iterator<ScriptModule> iter = col.iterator(); iter.hasNext();) {
						ScriptModule scMod = iter.next();
						if (scMod.getName()
								.equals(scriptModule)) {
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

			ScriptModuleCategory currentCategory = source.getScriptModuleCategory();
			String newScriptModuleNameBase = source.getName();

			String newScriptModuleName = newScriptModuleNameBase;
			boolean exists = true;
			// The counter starts at 0 and is incremented before use, so the first suffixed
			// candidate is name_1; with X and X_1 present the scan settles on X_2.
			int i = 0;

			search: while (exists) {
				Collection<ScriptModule> col = currentCategory.getScriptModules();

				for (Iterator<ScriptModule> iter = col.iterator(); iter.hasNext();) {
					ScriptModule scrptM = iter.next();
					if (scrptM	.getName()
								.equals(newScriptModuleName)) {
						i++;
						newScriptModuleName = newScriptModuleNameBase + "_" + i;
						// restart the scan with the new candidate name
						continue search;
					}
				}

				exists = false;
			}

			wizard.setDefaultObjectName(newScriptModuleName);
			wizard.setDefaultCategory(source.getScriptModuleCategory());
			wizard.setDefaultCopyHistory(true);

			wizard.showDialog();
			if (wizard.isFinished()) {
				ScriptModuleCategory newCat = (ScriptModuleCategory) wizard.getCategory();
				String newName = wizard.getObjectName();
				boolean copyHistory = wizard.getCopyHistory();

				// Second check, ignoring case: with Foo in the category, foo passes the hook above
				// but is stopped here, the dialog is shown over the frame and nothing is created.
				if (moduleNameAlreadyExists(wizard.getObjectName(), (ScriptModuleCategory) wizard.getCategory())) {
					DialogHelper.elementAlreadyExist(f);
				} else {

					newCat.getScriptModules();

					ScriptModule newSm = ScriptModuleHelper.cloneScriptModule(source, newName);
					newSm.setAllowedOperations("vef");
					newSm.setScriptModuleCategory(newCat);
					if (!copyHistory)
						newSm.setVersion(null);

					// The version history is only passed when the user kept history copying on; a
					// null result is raised as an exception and reported by the error handler.
					newSm = factory.insertNewScriptModule(newSm, newSm.getScriptModuleContent(),
							copyHistory ? newSm.getVersionHistory() : null);

					if (newSm == null)
						throw new DunesServerException("Unable to duplicate Action");

					newCat	.getScriptModules()
							.add(newSm);

					viewerPane.didModifyObject(newCat);

					ViewerSelection sel = new ViewerSelection(null, null, newSm, null);
					viewerPane.setSelection(sel);
				}
			}
		} catch (Exception e) {
			viewerPane.errorHandler(e);
			return;
		}
	}

	/**
	 * Returns true if any module in the category has the given name ignoring case; an empty
	 * category returns false.
	 */
	private static boolean moduleNameAlreadyExists(String choice, ScriptModuleCategory category) {
		Collection sms = category.getScriptModules();
		for (Iterator iterator = sms.iterator(); iterator.hasNext();) {
			ScriptModule sm = (ScriptModule) iterator.next();
			if (sm.getName()
					.equalsIgnoreCase(choice))
				return true;
		}
		return false;
	}
}
