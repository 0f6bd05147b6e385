/*
 * Selection editor for objects of an SDK type written as "module:name". setFactory locates the
 * module and the type description. setupEditor turns type qualifiers into a tree root, a
 * restricted set of choices, a filter expression, a tree-or-list choice and a default value.
 * selectElement re-runs setupEditor and then opens either a tree chooser, after probing the server
 * connection, or a list chooser. Both choosers hide or disable objects through an OGNL filter. The
 * chosen object ends in internalValue, or in internalValues when multi-selection is on, and an
 * action event is fired.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.exception.ExceptionCenter;
import ch.dunes.gui.presentation.input.PresentationWizard;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.ViewerViewDisplayFilter;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.authorization.AuthorizationElementHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.sdk.query.FinderResultComparison;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQAuthorizedOnly;
import ch.dunes.model.type.qualifier.TQCallerParameter;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQSDKExpression;
import ch.dunes.model.type.qualifier.TQSDKRootObject;
import ch.dunes.model.type.qualifier.TQSDKSelectAs;
import ch.dunes.reflection.ReflectorException;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.FinderResultListPanel;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.GenericListPanelAdaptor;
import ch.dunes.vso.list.SDKFinderGenericListPanel;
import ch.dunes.vso.tree.SDKTreeChooserDialog;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SDKEditor extends SelectionEditor {

	private static final long serialVersionUID = 1L;

	private static Logger LOGGER = LoggerFactory.getLogger(SDKEditor.class);

	/**
	 * Supplies the loading and connection-error strings shown by SelectionTask.
	 */
	private static Localizator LOCALIZATOR = new Localizator(PresentationWizard.class.getClassLoader(), 
			"ch/dunes/vso/app/resources/VSO"); //$NON-NLS-1$

	/**
	 * Set only by setFactory; while null, tree selection returns without opening anything.
	 */
	private ModuleInfo moduleInfo;
	private SDKTypeDescription typeDescription;
	/**
	 * Taken from a TQSDKExpression qualifier and applied as a filter by both choosers.
	 */
	protected String filteringExpression;
	/**
	 * setupEditor resets this to true on each call, and only a select-as value of "list" or
	 * "drop-down" clears it.
	 */
	private boolean showAsTree = false; // Warning possible values combine with
										// tree selection is impossible
	private Object rootInventoryObject = null;

	/**
	 * The type must contain ':' because setFactory takes the module name from the text before it.
	 */
	public SDKEditor(String type) {
		setOpaque(false);
		this.type = type;
		setEditorValue(TypeConverter.NULL_OBJECT);
		mainComponent.setElementToolTip(type);
	}

	/**
	 * Both info methods assume the current value is a FinderResult; any other value makes the cast
	 * throw.
	 */
	@Override
	protected Object getInfoObject() {
		return ((FinderResult) internalValue).getProperties();
	}

	@Override
	protected String getInfoTitle() {
		return ((FinderResult) internalValue).getType();
	}


	@Override
	protected String getObjectText() {
		return ModelObjectInfo.getSharedInfo().getDisplayableName(internalValue);
	}

	/**
	 * When no choices are restricted, the list queries the factory itself. Otherwise it shows only
	 * possibleValues. A failure while building the list, including bad filter syntax thrown by the
	 * adaptor, is reported and ends the method without firing an action.
	 */
	@Override
	public void selectElementByList() {
		Window win = UIUtils.getParentWindow(mainComponent);
		String oldText = mainComponent.getText();
		mainComponent.setLoading(true);

		GenericListPanel list = null;
		try {
			FinderAttribute[] finderAttributes = factory
					.getAttributesForType(type);
			Icon icon = ModuleInfoHelper.getIconForType(factory, type);
			if (possibleValues == null) {
				list = new SDKFinderGenericListPanel(type, finderAttributes,
						icon);
				((SDKFinderGenericListPanel) list).setSdkFactory(factory);
			} else {
				list = new FinderResultListPanel(type, finderAttributes, icon);
				list.setElements(possibleValues);
			}
			if (filteringExpression != null) {
				list.setGenericListPanelAdaptor(new LocalGenericListPanelAdaptor(
						filteringExpression));
			}

			list.setAllowsMultiselection(allowMultiSelection);
			list.setShowSelectionCheckBox(allowMultiSelection);
			list.setHasDefaultSelection(false);

		} catch (Exception ex) {
			ExceptionCenter.getDefaultCenter().raisesException(win, ex, false);
			invalidateTitle();
			mainComponent.setLoading(false);
			return;
		}

		try {
			GenericChooser chooser = new GenericChooser(list, allowMultiSelection, type);
			// Preselects the current value so the chooser opens on it.
			list.setSelectedElement(internalValue);
			@SuppressWarnings("unchecked")
			Collection<Object> result = chooser.show(win);
			mainComponent.setText(oldText);

			// A cancelled or empty choice leaves the value untouched. In multi-selection mode the
			// result collection replaces internalValues as a whole.
			if (result != null && result.size() > 0) {
				if (!allowMultiSelection) {
					setEditorValue(result.iterator().next());
				} else {
					internalValues = result;
				}
			}
		} finally {
			// Runs whether or not something was chosen, so listeners are notified even after a
			// cancel.
			invalidateTitle();
			mainComponent.setLoading(false);
			fireActionPerformed();
		}
	}

	/**
	 * Runs SelectionTask on the calling thread. The task moves the probe into ProcessDialog and
	 * the dialog onto the event thread itself.
	 */
	public void selectElementByTree() {
		mainComponent.setLoading(true);
		ServerDunesObject serverObject = null;
		try {
			serverObject = factory.getServerObject();
			
			if (moduleInfo == null || serverObject == null) {
				mainComponent.setLoading(false);
				return;
			}

			// A TQSDKRootObject value, when present, replaces the module as the tree's starting
			// point.
			Object root = moduleInfo;
			if (rootInventoryObject != null) {
				root = rootInventoryObject;
			}

			SelectionTask selectionTask = new SelectionTask();
			selectionTask.serverObject = serverObject;
			selectionTask.rootObject = root;
			selectionTask.run();

		} catch (Exception e) {
			e.printStackTrace();
			mainComponent.setLoading(false);
		}
	}

	/**
	 * Calls setupEditor first so that showAsTree and possibleValues reflect the current
	 * qualifiers. An inventory type with no select-as qualifier and no restricted choices uses the
	 * tree. The same type with select-as "list" uses the list, and so does any type without a type
	 * description.
	 */
	@SuppressWarnings("deprecation")
	public boolean isTreeSelector() {
		setupEditor();
		boolean useTree = false;
		if (typeDescription != null) {
			if (typeDescription.isInInventory()) {
				useTree = showAsTree;
			} else {
				useTree = false;
			}
		}
		if (possibleValues != null) {
			// cannot combine tree selection with possible values
			useTree = false;

		}
		return useTree;
	}
	public void selectElement() {
		if (isTreeSelector()) {
			selectElementByTree();
		} else {
			selectElementByList();
		}
	}

	/**
	 * For a type of "Mod:Item" the module name is "Mod". The type description must then match
	 * "Mod:Item" ignoring case. A type without ':' makes substring throw, and the catch leaves
	 * moduleInfo null.
	 */
	@SuppressWarnings("deprecation")
	public void setFactory(IVSOFactoryClient factory) {
		this.factory = factory;
		moduleInfo = null;
		try {
			String moduleName = null;
			int index = type.indexOf(':');
			moduleName = type.substring(0, index);
			ModuleInfo[] infos = factory.getAllModuleInfo();
			for (ModuleInfo info : infos) {
				if (info.getModuleName().equals(moduleName)) {
					moduleInfo = info;
					SDKTypeDescription[] typeDescs = moduleInfo.getDeclaredSDKTypes();
					for (SDKTypeDescription td : typeDescs) {
						if (td.getType().equalsIgnoreCase(type)) {
							typeDescription = td;
							break;
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			moduleInfo = null;
		}
	}

	/**
	 * Qualifiers are evaluated in list order with a remote conversion context, so a later
	 * enumeration or authorized-only qualifier overwrites the choices from an earlier one. A
	 * failing qualifier is logged and its message kept in errorString, and the loop continues with
	 * the rest.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void setupEditor() {
		Object[] arrayOfPossible = null;
		showAsTree = true;
		rootInventoryObject = null;
		defaultValue = null;
		mainComponent.setError(null);
		errorString = null;
		if (qualifierValues != null) {
			for (TypeQualifierValue tqv : qualifierValues) {
				try {
					if (tqv.getTypeQualifier() instanceof TQSDKRootObject) {
						rootInventoryObject = tqv.getValue(factory, ognlMap,
								false,
								new ConvertorContext(
										ConvertorContext.Mode.Remote));
					} else if (tqv.getTypeQualifier() instanceof TQGenericEnumeration) {
						Object o = tqv.getValue(factory, ognlMap, false,
								new ConvertorContext(
										ConvertorContext.Mode.Remote));
						// A null enumeration means no choices at all, which is different from no
						// enumeration, where possibleValues stays null and selection is
						// unrestricted.
						if (o == null) {
							arrayOfPossible = new Object[] {};
						} else if (o instanceof Object[]) {
							arrayOfPossible = (Object[]) o;
						} else if (o instanceof Collection<?>) {
							arrayOfPossible = ((Collection<?>) o).toArray();
						} else {
							arrayOfPossible = new Object[] { o };
						}
					} else if (tqv.getTypeQualifier() instanceof TQSDKExpression) {
						filteringExpression = (String) tqv
								.getValue(
										factory,
										ognlMap,
										true,
										new ConvertorContext(
												ConvertorContext.Mode.Remote));
					} else if (tqv.getTypeQualifier() instanceof TQSDKSelectAs) {
						String showAs = (String) tqv
								.getValue(
										factory,
										ognlMap,
										false,
										new ConvertorContext(
												ConvertorContext.Mode.Remote));
						// Only "list" and "drop-down" switch off the tree, compared without case.
						// Any other value keeps the tree.
						if ("list".equalsIgnoreCase(showAs)) {
							showAsTree = false;
						} else if ("drop-down".equalsIgnoreCase(showAs)) {
							showAsTree = false;
						}
					} else if (tqv.getTypeQualifier() instanceof TQCallerParameter) {
						// not used here
					} else if (tqv.getTypeQualifier() instanceof TQDefaultValue) {
						// A failing default only drops the default; unlike the outer catch it sets
						// no errorString.
						try {
							defaultValue = tqv.getValue(factory, ognlMap,
									false, new ConvertorContext(
											ConvertorContext.Mode.Remote));
						} catch (Exception ex) {
							defaultValue = null;
						}
					} else if (tqv.getTypeQualifier() instanceof TQAuthorizedOnly) {
						try {
							arrayOfPossible = AuthorizationElementHelper
									.findAllForCurrentUserAndType(
											factory, type,
											ConvertorContext.REMOTE_CONTEXT);
							// A null result or a failed lookup yields an empty array, so the user
							// can pick nothing.
							if (arrayOfPossible == null) {
								arrayOfPossible = new Object[0];
							}
						} catch (Exception ex) {
							arrayOfPossible = new Object[0];
						}
					}
				} catch (Exception e) {
					LOGGER.error(e.getMessage());
					errorString = e.getMessage();
					possibleValues = null;
					defaultValue = null;
				}
			}
		}

		// Null entries are dropped, so an enumeration of {a, null, b} yields the two choices a and
		// b.
		if (arrayOfPossible != null) {
			possibleValues = new ArrayList<>();
			for (Object object : arrayOfPossible) {
				if (object != null) {
					possibleValues.add(object);
				}
			}
		} else {
			possibleValues = null;
		}
		// The default is applied only while nothing is set, so a value the user already chose is
		// kept.
		if (defaultValue != null
				&& (internalValue instanceof TypeConverter.NullObject || internalValue == null)) {
			setEditorValue(defaultValue, false);
		}
		invalidateTitle(false);
	}

	/**
	 * The expression is parsed once, when the adaptor is built. Bad syntax becomes a
	 * RuntimeException, which selectElementByList reports before any chooser opens.
	 */
	public class LocalGenericListPanelAdaptor implements
			GenericListPanelAdaptor {

		FinderResultComparison comparison;

		public LocalGenericListPanelAdaptor(String exp) {
			comparison = new FinderResultComparison((Map<String, ?>) ognlMap,
					(IObjectFactory) factory);
			try {
				comparison.setExpression(exp);
			} catch (Exception e) {
				throw new RuntimeException("Bad OGNL syntax : " + exp
						+ "\nCheck presentation properties.", e);
			}
		}

		/**
		 * Only FinderResults of this editor's type, compared without case, are tested against the
		 * expression with the object bound as "this". Every other object stays selectable.
		 */
		public boolean isElementSelectable(GenericListPanel panel, Object object) {
			if (object instanceof FinderResult) {
				final FinderResult fr = (FinderResult) object;
				if (fr.getType().equalsIgnoreCase(type)) {
					comparison.setThis(fr);
					return comparison.computeResult();
				}
			}
			return true;
		}
	}

	/**
	 * selectElementByTree fills both fields before calling run. The connection probe runs under
	 * ProcessDialog, and the error dialog or the tree chooser is then shown later on the Swing
	 * event thread.
	 */
	private class SelectionTask implements Runnable {

		private Object rootObject;
		private ServerDunesObject serverObject;

		public void run() {
			final Window win = UIUtils.getParentWindow(mainComponent);

			Processable processable = new Processable() {

				public Object execute() throws Exception {
					return hasConnection();
				}

			};

			boolean hasConnection = false;
			try {
				// A probe that throws leaves hasConnection false. So does one that returns null,
				// because unboxing null throws inside this try.
				hasConnection = (Boolean) ProcessDialog
						.executeProcessAsynchronous(win, processable,
								LOCALIZATOR.getResourceString("LOADING"), "");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (!hasConnection) {
				// If the editor has left the screen meanwhile, nothing is shown.
				if (!isDisplayable()) {
					return;
				}

				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						mainComponent.setLoading(false);
						DunesDialog2.runErrorDialog(
								win,
								LOCALIZATOR.getResourceString("CONNECTION_ERROR_TITLE"),
								LOCALIZATOR.getResourceString("CONNECTION_ERROR_TITLE"),
								LOCALIZATOR.getResourceString("ERROR_CONNECTION"),
								new String[] { LOCALIZATOR
										.getResourceString("OK_BUTTON") },
								new int[] { 0, });
					}
				});

				return;
			}
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if (!isDisplayable()) {
						return;
					}
					chooserObject(win);
				}

				private void chooserObject(Window win) {
					SDKTreeChooserDialog chooser = SDKTreeChooserDialog
							.createChooser(win, serverObject, rootObject,
									new String[] { type },
									allowMultiSelection, allowsDuplicate);
					// The loading indicator is cleared when the chooser window opens, not when the
					// chooser is created.
					chooser.addWindowListener(new WindowAdapter() {

						public void windowOpened(WindowEvent e) {
							mainComponent.setLoading(false);
						}
					});

					if (filteringExpression != null) {
						chooser.addTreeDisplayFilter(new LocalViewerViewDisplayFilter(
								filteringExpression));
					}

					Object result = chooser.showAndSelect();
					// A null result only refreshes the title. The action event below fires either
					// way.
					if (result != null) {
						if (allowMultiSelection) {
							@SuppressWarnings("unchecked")
							Collection<Object> res = (Collection<Object>) result;
							internalValues = res;
						} else {
							setEditorValue(result);
						}
					} else {
						invalidateTitle();
					}
					fireActionPerformed();
				}
			});
		}

		/**
		 * Asks the server for the root's CHILDREN relation, by module name plus ":" for a module
		 * or by type and id for a FinderResult. Any exception is logged and counts as no
		 * connection. Roots of other kinds count as connected without a query.
		 */
		private boolean hasConnection() {
			if (rootObject instanceof ModuleInfo) {
				try {
					ModuleInfo info = (ModuleInfo)rootObject;
					String type = info.getModuleName() + ":";
					((IVSOFactoryClient) serverObject.getFactory()).findRelation(type, null, "CHILDREN", ConvertorContext.REMOTE_CONTEXT);
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
					return false;
				}
			} else if (rootObject instanceof FinderResult) {
				try {
					FinderResult parent = (FinderResult) rootObject;
					((IVSOFactoryClient) serverObject.getFactory())
							.findRelation(parent.getType(), parent.getId(), "CHILDREN",
									ConvertorContext.REMOTE_CONTEXT);
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Applies the same filter as LocalGenericListPanelAdaptor to the tree. Here a syntax error is
	 * only printed, and the filter is still installed.
	 */
	private class LocalViewerViewDisplayFilter implements ViewerViewDisplayFilter {

		FinderResultComparison comparison;

		public LocalViewerViewDisplayFilter(String exp) {
			comparison = new FinderResultComparison((Map<String, ?>) ognlMap, (IObjectFactory) factory);
			try {
				comparison.setExpression(exp);
			} catch (ReflectorException e) {
				e.printStackTrace();
			}
		}

		public boolean shouldDisplayObject(ViewerView viewrView, Object object) {
			if (object instanceof FinderResult) {
				final FinderResult fr = (FinderResult) object;
				if (fr.getType().equalsIgnoreCase(type)) {
					comparison.setThis(fr);
					return comparison.computeResult();
				}
			}
			return true;
		}
	}
}
