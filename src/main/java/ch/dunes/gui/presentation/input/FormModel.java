/*
 * Collects the editors and display components of a parameter form, keyed by presentation element
 * in insertion order, and keeps their values, visibility, editability and validation state in
 * step. Callers register each element with addParameterElement or addGroupElement, set the
 * attributes, presentation and factory, then call setUp. setUp first pushes the ":caller"
 * attribute into matching parameters and then initializes every holder, following each parameter's
 * value and description dependencies. getOgnlMap merges the attributes with the current editor
 * values, and qualifier evaluation, validation and the mandatory check all read that map. Setting
 * a value later re-runs initialization for the elements that depend on it.
 */
package ch.dunes.gui.presentation.input;

import ch.dunes.array.ArrayUtil;
import ch.dunes.gui.Processable;
import ch.dunes.gui.editor.Editor;
import ch.dunes.gui.editor.MimeAttachmentEditor;
import ch.dunes.gui.editor.NumberEditor;
import ch.dunes.gui.editor.UneditableEditor;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.ParameterValidationProblem;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQCallerParameter;
import ch.dunes.model.type.qualifier.TQDataBinding;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQEditableEditor;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.model.type.qualifier.TQNotVisibleEditor;
import ch.dunes.model.type.qualifier.TQVisibleEditor;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormModel {

	/**
	 * Resource strings for validation messages, such as the BAD_NUMBER text used in validate,
	 * loaded through the editor package's class loader.
	 */
	private static Localizator _localizator = new Localizator(MimeAttachmentEditor.class.getClassLoader(),"ch/dunes/gui/editor/Editors");
	private static final Logger LOGGER = LoggerFactory.getLogger(FormModel.class);

	private IVSOFactoryClient factory;
	private Collection<Attribute> attributes;
	private ParameterPresentation presentation;

	/**
	 * Insertion order is registration order, so initializeAll, setupStarterParameter and
	 * getOgnlMap visit elements in the order they were added.
	 */
	private final Map<PresentationElement, EditorHolder> editorMap = new LinkedHashMap<>();
	/**
	 * Filled only by validate when the component is visible and validation finishes without an
	 * exception; entries stay until removeValidationErrors is called.
	 */
	private final Map<PresentationParameter, List<ParameterValidationProblem>> validationErrors = new LinkedHashMap<>();

	public IVSOFactoryClient getFactory() {
		return factory;
	}

	public void setFactory(IVSOFactoryClient factory) {
		this.factory = factory;
	}

	public Collection<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(Collection<Attribute> attributes) {
		this.attributes = attributes;
	}

	public ParameterPresentation getPresentation() {
		return presentation;
	}

	public void setPresentation(ParameterPresentation presentation) {
		this.presentation = presentation;
	}

	/**
	 * Reads the editor value for a registered element and maps the converter's NullObject marker
	 * to null; returns null for a null or unregistered parameter.
	 */
	public Object getPresentationParameterValue(PresentationParameter pp) {
		if (pp != null) {
			EditorHolder eh = editorMap.get(pp);
			if (eh != null) {
				Object ret = eh.editor.getEditorValue();
				if (ret instanceof TypeConverter.NullObject)
					ret = null;
				return ret;
			}
		}
		return null;
	}

	/**
	 * The caller attribute must be applied before initializeAll, so that dependencies evaluated
	 * during initialization already see the caller value in the editor; with skipDefaults, every
	 * qualifier named "defaultValue" is left out of the initial setup.
	 */
	public void setUp(boolean skipDefaults) {
		setupStarterParameter();
		if (skipDefaults) {
			initializeAll(new String[] { "defaultValue" });
		} else {
			initializeAll(null);
		}
	}

	private void initializeAll(String[] qualifiers) {
		// Each holder is initialized with a null source, which forces full initialization; then
		// each parameter's dependents are refreshed, so a dependent element may be initialized
		// more than once.
		for (EditorHolder holder : editorMap.values()) {
			holder.initialize(null, qualifiers);
			if (holder.presentationElement instanceof PresentationParameter) {
				initializeDependencies((PresentationParameter) holder.presentationElement);
			}
		}
	}

	/**
	 * Returns the elements whose values were re-initialized, not counting the parameter itself;
	 * description dependents are refreshed afterwards but are not included in the returned set.
	 */
	public Set<PresentationElement> initializeDependencies(PresentationParameter parameter) {
		Set<PresentationElement> initialized = initializeDependentValues(parameter, false);
		initializeDependentDescriptions(parameter, false);
		return initialized;
	}

	private Set<PresentationElement> initializeDependentValues(PresentationParameter parameter, boolean reload) {
		// Seeding the visited set with the start parameter keeps a dependency cycle back to it
		// from re-initializing it. Example: A's dependents are B and C, and B's dependents are C
		// and A; B is initialized, then C through B, A is skipped, C is skipped on return, and the
		// result is {B, C}.
		Set<PresentationElement> context = new HashSet<>();
		context.add(parameter);
		initializeDependentValues(parameter, reload, context);
		context.remove(parameter);
		return context;
	}

	private void initializeDependentValues(PresentationParameter parameter, boolean reload, Set<PresentationElement> context) {
		// The dependency lists are looked up by the parameter's name, and the reload flag is
		// passed through to the presentation's dependency lookup.
		List<PresentationElement> elements = getPresentation().getDependencies(reload).getDependenciesForParameterName(parameter.getParameter().getName());
		if (elements != null) {
			for (PresentationElement element : elements) {
				// An element that is already visited is skipped, so each element is initialized at
				// most once per pass and recursion stops on cycles.
				if (!context.contains(element)) {
					initialize(element, parameter.getParameter());
					context.add(element);
					if (element instanceof PresentationParameter) {
						initializeDependentValues((PresentationParameter) element, reload, context);
						initializeDependentDescriptions(parameter, reload);
					}
				}
			}
		}
	}

	/**
	 * Refreshing a description only calls initialize on the display component; the editor value is
	 * left untouched.
	 */
	private void initializeDependentDescriptions(PresentationParameter parameter, boolean reload) {
		List<PresentationElement> elements = getPresentation().getDependencies(reload).getDescriptionDependenciesForParameterName(parameter.getParameter()
				.getName());
		if (elements != null) {
			for (PresentationElement element : elements) {
				initializeDescription(element, parameter.getParameter());
			}
		}
	}

	/**
	 * Returns false only when a ":caller" attribute exists and the named parameter carries a
	 * TQCallerParameter qualifier whose parameter type equals the caller type, ignoring case; in
	 * every other case, including no attributes, no caller or an unknown name, it returns true.
	 */
	private boolean isPreviousValueValid(String pName) {
		String callerType = null;
		if (attributes != null)
			for (Attribute attribute : attributes) {
				if (attribute.getName().equals(":caller")) {
					callerType = attribute.getType();
					break;
				}
			}
		if (callerType == null)
			return true;
		PresentationParameter pp = this.presentation.getPresentationParameterNamed(pName);
		if (pp != null) {
			Collection<TypeQualifierValue> tqs = pp.getTypeQualifierValues();
			for (TypeQualifierValue value : tqs) {
				if (value.getTypeQualifier() instanceof TQCallerParameter
						&& callerType.equalsIgnoreCase(pp.getParameter().getType()))
					return false;
			}
		}
		return true;
	}

	private void setupStarterParameter() {

		Attribute caller = null;
		// The first ":caller" attribute wins; later attributes with the same name are ignored.
		for (Attribute att : attributes) {
			if (att.getName().equals(":caller")) {
				caller = att;
				break;
			}
		}
		if (caller != null) {
			Set<PresentationElement> elements = editorMap.keySet();
			// Every registered parameter has its editability reset here: it becomes read-only when
			// it takes the caller value, and editable otherwise. Groups are not touched.
			for (PresentationElement element : elements) {
				if (element instanceof PresentationParameter) {
					PresentationParameter pp = (PresentationParameter)element;
					Collection<TypeQualifierValue> tqs = pp.getTypeQualifierValues();
					boolean editable = true;
					for (TypeQualifierValue value : tqs) {
						if (value.getTypeQualifier() instanceof TQCallerParameter
								&& pp.getParameter().getType().equalsIgnoreCase(caller.getType())) {
							try {
								Object inVal = caller.getValue(factory);
								EditorHolder eh = editorMap.get(element);
								eh.editor.setEditorValue(inVal);
								eh.initialize(pp.getParameter());
							} catch (ConvertorException e) {
								LOGGER.error(e.getMessage(), e);
							}
							editable = false;
						}
					}
					editorMap.get(element).editor.setEditable(editable);
				}
			}

		}
	}

	/**
	 * Returns an empty list for unregistered elements and for elements whose component is missing
	 * or hidden; in those cases validationErrors is not updated, and a hidden component has its
	 * error display cleared.
	 */
	public List<ParameterValidationProblem> validate(PresentationParameter elm) {
		List<ParameterValidationProblem> errors = new ArrayList<>();
		EditorHolder holder = editorMap.get(elm);
		if(holder==null)
			return errors;
		Object val = holder.editor.getEditorValue();
		if (holder.component != null && holder.component.isVisible()) {
			try {
				ParameterValidationProblem numberError = null;
				// The number error is checked before the element's own validation, so the first
				// entry, which is the one shown on the component, is the bad-number message
				// whenever the number input cannot be parsed.
				if (holder.editor instanceof NumberEditor && ((NumberEditor)holder.editor).isInvalidNumber()) {
					numberError = new ParameterValidationProblem(_localizator.getResourceString("BAD_NUMBER"),
							_localizator.getResourceString("BAD_NUMBER"), elm.getParameterName(), "");
					if (numberError != null) {
						errors.add(numberError);
					}
				}
				// Validation runs against the merged attribute and editor-value map, so rules that
				// refer to other parameters by name see their current form values.
				Collection<ParameterValidationProblem> list = elm.validate(val, factory, getOgnlMap());
				if (list != null) {
					errors.addAll(list);
				}
				validationErrors.put(elm, errors);

				if (errors.size() > 0) {
					holder.component.setError(errors.get(0).getSimpleDescription());
				} else {
					holder.component.setError(null);
				}

			} catch (Exception e) {
				// A problem raised by an exception is returned to the caller, but it is neither
				// stored in validationErrors nor shown on the component.
				ParameterValidationProblem exProb = new ParameterValidationProblem(e.getMessage(), e.getMessage(),
						elm.getParameterName(), "validate");
				errors.add(exProb);
			}

		} else {
			if (holder.component != null)
				holder.component.setError(null);
		}
		return errors;
	}

	/**
	 * A null list counts as having no empty fields. Only visible parameters are checked, and the
	 * first reported problem or exception short-circuits to true.
	 */
	public boolean hasEmptyMandatoryFields(List<PresentationParameter> parameters) {
		if(parameters==null)
			return false;
		for (PresentationElement elm : parameters) {
			EditorHolder holder = editorMap.get(elm);
			Object val = holder.editor.getEditorValue();
			if (holder.component != null && holder.component.isVisible() && elm instanceof PresentationParameter) {
				try {
					// The extra "mandatory" argument is passed to the element's validate; any
					// problem it returns counts as an empty mandatory field.
					Collection<ParameterValidationProblem> list = ((PresentationParameter) elm).validate(val, factory,
							getOgnlMap(), "mandatory");
					if (list != null && list.size() > 0) {
						return true;
					}
				} catch (Exception e) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same lookup as getPresentationParameterValue, but by parameter name; an unknown name or an
	 * element without an editor yields null.
	 */
	public Object getValue(String key) {
		PresentationParameter pp = this.presentation.getPresentationParameterNamed(key);
		if (pp != null) {
			EditorHolder eh = editorMap.get(pp);
			if (eh != null) {
				Object ret = eh.editor.getEditorValue();
				if (ret instanceof TypeConverter.NullObject)
					ret = null;
				return ret;
			}
		}
		return null;
	}

	/*
	 * Only sets the value as default when a caller value of the same type is not present.
	 */
	public void setDefaultValue(String key, Object value) {
		// A parameter already filled from a matching caller attribute keeps that value; the given
		// value is ignored and only the holder is re-initialized.
		if (!isPreviousValueValid(key)) {
			PresentationParameter pp = this.getPresentation().getPresentationParameterNamed(key);
			if (pp != null) {
				EditorHolder eh = editorMap.get(pp);
				eh.initialize(pp.getParameter(), null);
			}

			return;
		}

		PresentationParameter pp = this.getPresentation().getPresentationParameterNamed(key);
		if (pp != null) {
			EditorHolder eh = editorMap.get(pp);
			if (eh != null) {
				try {
					// Exceptions from setting the value, re-initializing or updating dependencies
					// are swallowed, so a failed set can leave dependents partly refreshed.
					eh.editor.setEditorValue(value);
					eh.initialize(pp.getParameter(), null);
					initializeDependencies(pp);
				} catch (Exception ex) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Unlike setDefaultValue, this always writes the value, even over a parameter filled from the
	 * caller attribute.
	 */
	public void setValue(String key, Object value) {
		PresentationParameter pp = this.getPresentation().getPresentationParameterNamed(key);
		if (pp != null) {
			EditorHolder eh = editorMap.get(pp);
			if (eh != null) {
				try {
					eh.editor.setEditorValue(value);
					eh.initialize(pp.getParameter(), null);
					initializeDependencies(pp);
				} catch (Exception ex) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Builds a fresh map on each call. Attributes go in first, and parameters then replace entries
	 * with the same name, each wrapped in a new Attribute that carries the editor's registered
	 * type.
	 */
	public Map<String, Attribute> getOgnlMap() {
		Hashtable<String, Attribute> result = new Hashtable<>();
		if (attributes != null) {
			for (Attribute att : attributes) {
				result.put(att.getName(), att);
			}
		}

		// This loop has a side effect: an empty editor may be filled from an attribute of the same
		// name. Because qualifier evaluation calls getOgnlMap repeatedly, editors can change
		// during initialization.
		for (PresentationElement element : editorMap.keySet()) {
			if (element instanceof PresentationParameter) {
				PresentationParameter pp = (PresentationParameter)element;
				Object editingValue = getPresentationParameterValue(pp);
				boolean hasDefaultQualifier = false;
				for (TypeQualifierValue tqValue : pp.getTypeQualifierValues()) {
					TypeQualifier qual = tqValue.getTypeQualifier();
					// A default-value or data-binding qualifier means the parameter supplies its
					// own value, so its editor is never back-filled from an attribute.
					if (qual instanceof TQDefaultValue || qual instanceof TQDataBinding)
						hasDefaultQualifier = true;
				}

				String type = editorMap.get(pp).type;
				Attribute att = new Attribute(pp.getParameterName(), type);

				// Example: parameter "vm" has no default and its editor holds "", while the
				// attribute "vm" has a non-blank string value. That value is converted with the
				// factory, written into the editor, and stored under "vm" with the editor's type.
				if (!hasDefaultQualifier && (editingValue == null || editingValue.equals(""))) {
					// we have to embrace the possibility that the hash map is empty
					try {
						if (!result.isEmpty() && result.get(pp.getParameterName()) != null
								&& !StringUtil.isBlank(result.get(pp.getParameterName()).getStringValue())) {
							Object passedValue = result.get(pp.getParameterName()).getValue(factory);
							EditorHolder eh = editorMap.get(pp);
							if (eh != null) {
								eh.editor.setEditorValue(passedValue);
							}
							att.setValue(passedValue);
							result.put(pp.getParameterName(), att);
						}
					} catch (ConvertorException e) {
						LOGGER.error(e.getMessage(), e);
					}
				} else {
					// A parameter with a non-null value, or one with a default or binding
					// qualifier, overrides any attribute of the same name; a null value leaves the
					// attribute entry as it is.
					if (editingValue != null) {
						try {
							att.setValue(editingValue);
							result.put(pp.getParameterName(), att);
						} catch (ConvertorException e) {
							LOGGER.error(e.getMessage(), e);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Records the parameter on the holder so that EditorHolder.initialize can recognize the
	 * element that triggered a change.
	 */
	public void addParameterElement(String type, Editor editor, PresentationParameter pp,
			PresentationWizard.DisplayComponent component) {
		EditorHolder holder = new EditorHolder(type, editor, pp);
		holder.parameter = pp.getParameter();
		holder.component = component;
		editorMap.put(pp, holder);
	}

	/**
	 * Groups get a read-only editor and no parameter, so EditorHolder.initialize never skips them,
	 * and getOgnlMap ignores them because they are not parameters.
	 */
	public void addGroupElement(PresentationGroup group, PresentationWizard.DisplayComponent cmp) {
		String type = "null";
		Editor ed = new UneditableEditor(null);
		EditorHolder holder = new EditorHolder(type, ed, group);
		holder.component = cmp;
		holder.parameter = null;
		editorMap.put(group, holder);
	}

	public void endEdition() {
		Collection<EditorHolder> vals = editorMap.values();
		for (EditorHolder holder : vals) {
			holder.editor.endEdition();
		}
	}

	/**
	 * Ties one presentation element to its editor, its display component, its registered type
	 * string and, for parameters, its IParameter.
	 */
	class EditorHolder {
		public Editor editor;
		public String type;
		public PresentationWizard.DisplayComponent component;
		public IParameter parameter;
		public PresentationElement presentationElement;

		public EditorHolder(String t, Editor e, PresentationElement presElement) {
			type = t;
			editor = e;
			presentationElement = presElement;
		}

		public void initialize(IParameter source) {
			initialize(source, null);
		}

		/**
		 * Initialization is skipped only when the source has the same name as this holder's
		 * parameter, so the element that caused a refresh is not reset by it; a null source or a
		 * holder without a parameter always initializes.
		 */
		public void initialize(IParameter source, final String[] qualifierNames) {
			// source == null means "INITIALIZE ALL" !
			if (source == null || parameter == null || !ObjectCompare.equals(source.getName(), parameter.getName())) {
				if (presentationElement != null) {
					Processable proc = new Processable() {

						@Override
						public Object execute() throws Exception {
							final boolean showEditor;
							boolean isMandatory = false;
							int editorEditable = 0;
							List<TypeQualifierValue> originalQualifiers = presentationElement
									.getTypeQualifierValues();
							presentationElement.getTypeQualifierValues();
							List<TypeQualifierValue> qualifiers = new ArrayList<>();
							// Qualifiers whose name appears in qualifierNames are dropped from a
							// copy of the list, so the element's own list is never modified. If
							// filtering fails, all qualifiers are dropped.
							if (qualifierNames != null) {
								try {
									qualifiers = new ArrayList<>();
									qualifiers.addAll(originalQualifiers);

									Iterator<TypeQualifierValue> it = qualifiers.iterator();
									while (it.hasNext()) {
										TypeQualifierValue qual = it.next();

										if (ArrayUtil.contains(qualifierNames, qual.getName())) {
											it.remove();
										}
									}
								} catch (Exception ex) {
									qualifiers = new ArrayList<>();
								}
							} else {
								qualifiers = new ArrayList<>(originalQualifiers);
							}

							// Visibility is computed first because the editable and mandatory
							// qualifiers are only evaluated for visible editors, while data
							// binding is applied even to hidden ones.
							showEditor = getIsVisible(qualifiers);

							editor.setupEditor(qualifiers, getOgnlMap());

							for (TypeQualifierValue qual : qualifiers) {
								try {
									if (showEditor && qual.getTypeQualifier() instanceof TQEditableEditor) {
										Object ret = qual.getValue(factory, getOgnlMap(), false,
												new ConvertorContext(ConvertorContext.Mode.Remote));
										try {
											// Tri-state result: 0 means no editable qualifier was
											// found, 1 means true and -1 means false or an
											// evaluation failure. Both 0 and 1 leave the editor
											// editable.
											editorEditable = (Boolean) ret ? 1 : -1;
										} catch (Exception ex) {
											editorEditable = -1;
										}
									} else if (qual.getTypeQualifier() instanceof TQDataBinding) {
										// data binding qualifier
										try {
											Object ret = qual.getValue(factory, getOgnlMap(), false,
													new ConvertorContext(ConvertorContext.Mode.Remote));
											editor.setEditorValue(ret);
										} catch (Exception ex) {
											LOGGER.error(ex.getMessage(), ex);
											editor.setEditorValue(null);
										}
									} else if (showEditor && qual.getTypeQualifier() instanceof TQMandatory) {
										try {
											Object ret = qual.getValue(factory, getOgnlMap(), false,
													new ConvertorContext(ConvertorContext.Mode.Remote));
											isMandatory = (Boolean) ret;
										} catch (Exception ex) {
											LOGGER.error(ex.getMessage(), ex);
										}
									}
								} catch (Exception e) {
									LOGGER.error(e.getMessage(), e);
								}
							}

							// The component is initialized and shown or hidden before the editor
							// loads its data; editability is set only for visible editors.
							if (component != null) {
								component.initialize();
								component.setVisible(showEditor);
							}

							if (showEditor) {
								if (editor != null) {
									editor.initializeData();
									editor.setEditable(editorEditable > -1);
								}
							}

							if (component != null) {
								component.setMandatory(isMandatory);
							}
							return null;
						}

					};
					// The Processable runs synchronously here, and any exception it throws is
					// logged rather than propagated.
					try {
						proc.execute();
					} catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
					}
				}
			}
		}

		/**
		 * Starts visible, and the last visibility qualifier in list order wins. A failed
		 * TQVisibleEditor evaluation hides the editor, while a failed TQNotVisibleEditor
		 * evaluation shows it.
		 */
		private boolean getIsVisible(List<TypeQualifierValue> qualifiers) {
			boolean isVisible = true;
			for (TypeQualifierValue qual : qualifiers) {
				try {
					if (qual.getTypeQualifier() instanceof TQVisibleEditor) {
						try {
							Object ret = qual.getValue(factory, getOgnlMap(), false,
									new ConvertorContext(ConvertorContext.Mode.Remote));
							isVisible = (Boolean) ret;
						} catch (Exception ex) {
							isVisible = false;
						}
					} else if (qual.getTypeQualifier() instanceof TQNotVisibleEditor) {
						try {
							Object ret = qual.getValue(factory, getOgnlMap(), false,
									new ConvertorContext(ConvertorContext.Mode.Remote));
							isVisible = !(Boolean) ret;
						} catch (Exception ex) {
							isVisible = true;
						}
					}

				} catch (Exception ex) {
					LOGGER.error(ex.getMessage(), ex);
					// If reading a qualifier's type itself fails, the editor value is cleared, but
					// the visibility computed so far is kept.
					editor.setEditorValue(null);
				}
			}

			return isVisible;
		}
	}

	/**
	 * Elements without a holder are ignored, because dependency lists can name elements that were
	 * never registered.
	 */
	private void initialize(PresentationElement element, IParameter parameter) {
		EditorHolder holder = editorMap.get(element);
		if (holder != null) {
			holder.initialize(parameter);
		}
	}

	private void initializeDescription(PresentationElement element, IParameter parameter) {
		EditorHolder holder = editorMap.get(element);
		if (holder != null && holder.component != null) {
			holder.component.initialize();
		}
	}

	public void removeValidationErrors(PresentationParameter parameter) {
		validationErrors.remove(parameter);
	}

	/**
	 * Returns null when the parameter has never been validated or its errors were removed;
	 * otherwise it returns the list from the last successful validate call.
	 */
	public List<ParameterValidationProblem> getValidationErrors(PresentationParameter parameter) {
		return validationErrors.get(parameter);
	}

}
