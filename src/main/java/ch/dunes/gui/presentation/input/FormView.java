/*
 * Builds a scrollable wizard form page: a grid-bag panel with an error banner in row 0, a
 * description block in row 1, one editor per presentation parameter from row 3 on, and a filler
 * that takes spare vertical space. An editor's action starts validation through the form model,
 * which re-initializes dependencies, revalidates the changed parameter and its dependents,
 * collects errors from every parameter, updates the banner and notifies validation listeners.
 * Description and error texts pass through an OGNL-evaluating formatter that inserts attribute
 * values and turns file attachments into download links. The model also drives each field's
 * visibility, error and mandatory state through a callback registered per field. setModel must be
 * called before initializeFields.
 */
package ch.dunes.gui.presentation.input;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.ArrayEditor;
import ch.dunes.gui.editor.Editor;
import ch.dunes.gui.editor.EditorFactory;
import ch.dunes.gui.editor.FactoryEditor;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.presentation.ParameterValidationProblem;
import ch.dunes.model.presentation.PresentationDescriptionFormat;
import ch.dunes.model.presentation.PresentationDescriptionFormatDelegate;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.net.BrowserOpener;
import ch.dunes.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormView extends JScrollPane {

	private static final Logger LOGGER = LoggerFactory.getLogger(FormView.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Insets shared by the banner, the field rows and the description panes.
	 */
	private static final int TOP_MARGIN = 10;
	private static final int LEFT_MARGIN = 0;
	private static final int BOTTOM_MARGIN = 5;
	private static final int RIGHT_MARGIN = 0;
	/**
	 * Extra pixels added below the content when it is taller than the viewport.
	 */
	private static final int DISPLAY_AREA_BOTTOM_MARGIN = 70;

	/**
	 * Replaced by initializeFields. getFormErrors walks this list, so before then validateForm
	 * finds no parameters and returns no errors.
	 */
	private List<PresentationParameter> parameters = new ArrayList<PresentationParameter>();
	
	private JTextPane errorMessage;
	private JComponent errorComponent;
	private JPanel descriptionsContainer;
	/**
	 * Prefix of the cmd attribute in generated attachment links; the attribute name follows it, as
	 * in "_mimeDownload.report".
	 */
	private static final String MIME_DOWNLOAD_CMD = "_mimeDownload.";
	private FormModel formModel;

	/**
	 * The field whose bottom edge marks the content height. It stays null until initializeFields
	 * adds at least one parameter, and height updates are skipped while it is null.
	 */
	private Component lastField;
	private JPanel displayArea = new JPanel();
	private WizardStep step;

	/**
	 * Asterisk scaled to 10 pixels, shown left of the description of mandatory parameters.
	 */
	private static final Image MANDATORY_ICON = UIUtils.getImageSizingSize(UIUtils.getIconImage(FormView.class,
			"/ch/dunes/gui/graphics/icons/asterisk.png").getImage(), 10);
	private List<ValidationListener> validationListeners = new ArrayList<ValidationListener>();

	// Detaches itself while resizing so the layout update does not re-trigger it
	private ComponentAdapter componentListener = new ComponentAdapter() {
		@Override
		public void componentMoved(ComponentEvent e) {
			e.getComponent().removeComponentListener(componentListener);
			updateDisplayAreaHeight();
			e.getComponent().addComponentListener(componentListener);
		}
	};
	
	/**
	 * Replaces an argument with the display value of the form attribute of exactly that name. An
	 * unknown name stays as "${name}", and a failure to read the value gives "[ERROR:name]".
	 */
	private final PresentationDescriptionFormat simpleDescriptionFormat = new PresentationDescriptionFormat(
			new PresentationDescriptionFormatDelegate() {

				@Override
				public String convertTextArgument(String value) {

					for (Attribute att : formModel.getAttributes()) {
						if (att.getName().equals(value)) {
							try {
								Object obj = att.getValue(formModel.getFactory());
								return TypeConverter.getSharedConverter().toDisplayValue(obj);
							} catch (Exception e) {
								LOGGER.error(e.getMessage(), e);
								return "[ERROR:" + value + "]";
							}

						}
					}
					return "${" + value + "}";
				}
			});

	/**
	 * Treats an argument as an OGNL expression evaluated against the factory and the OGNL map in
	 * remote convertor mode. A MimeAttachment result becomes a download link and any other result
	 * becomes a display string. Any exception is logged and gives a marked error text instead.
	 */
	private final PresentationDescriptionFormat complexDescriptionFormat = new PresentationDescriptionFormat(
			new PresentationDescriptionFormatDelegate() {

				@Override
				public String convertTextArgument(String value) {
					try {
						// A bare name becomes a variable reference, so "user" is evaluated as
						// "#user".
						if (!value.startsWith("#")) {
							value = "#" + value;
						}
						TypeQualifierValue tqv = new TypeQualifierValue("defaultValue");
						tqv.setKind("ognl");
						tqv.setContentValue(value);
						Object obj = tqv.getValue(formModel.getFactory(), formModel.getOgnlMap(), false,
								new ConvertorContext(ConvertorContext.Mode.Remote));
						if (obj instanceof MimeAttachment) {
							Attribute correctOne = null;
							// Finds the attribute whose '#'-prefixed name equals the expression,
							// so "#file" matches attribute "file" and the link carries
							// "_mimeDownload.file".
							for (Attribute att : formModel.getAttributes()) {
								if (("#" + att.getName()).equals(value)) {
									correctOne = att;
									break;
								}
							}

							return "<a cmd='" + MIME_DOWNLOAD_CMD + correctOne.getName() + "'>"
									+ ((MimeAttachment) obj).getName() + "</a>";
						} else {
							return TypeConverter.getSharedConverter().toDisplayValue(obj);
						}

					} catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
						// By this point value already carries the '#', so the text reads like
						// "[OGN-ERROR:#user]" inside <e> tags.
						return "<e>" + "[OGN-ERROR:" + value + "]" + "</e>";
					}
				}
			});

	public FormView() {
		setViewportView(displayArea);
		// Fixed preferred width of 300; updateDisplayAreaHeight later replaces this size.
		displayArea.setPreferredSize(new Dimension(300, -1));
		displayArea.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		displayArea.setBorder(VCONimbusBorders.WIZARD_DISPLAY_PANEL_BORDER);
		displayArea.setLayout(new GridBagLayout());
		// The banner is added before the description so it takes grid row 0 and the description
		// takes row 1.
		addWarningComponent();
		addDesctiptionComponent();
	}

	/**
	 * Sets the form model which provides the attributes and validation of
	 * the parameter values
	 */
	public void setModel(FormModel formModel) {
		// Many methods read this model, including field creation and validation.
		this.formModel = formModel;
	}

	/**
	 * Registers a listener notified when validation starts and ends
	 */
	public void addValidationListener(ValidationListener listener) {
		validationListeners.add(listener);
	}

	/**
	 * Sets the description text shown above the fields
	 *
	 * @param descriptionParagraphs
	 *            The paragraphs of the text
	 */
	public void setDescription(List<String> descriptionParagraphs) {
		// Earlier paragraphs are dropped. Each paragraph gets its own text pane, formatted with
		// the complex format, so an empty list leaves the description block empty.
		descriptionsContainer.removeAll();
		for (String descriptionParagraph : descriptionParagraphs) {
			JTextPane textPane = createDescriptionTextPane();
			textPane.setText(formatDescriptionText(descriptionParagraph, true));
			descriptionsContainer.add(textPane);
		}
		displayArea.doLayout();
		displayArea.invalidate();
	}

	/**
	 * Sets the description text shown above the fields
	 *
	 * @param description
	 *            The text
	 */
	public void setDescription(String description) {
		// Wraps the single text as a one-paragraph list.
		ArrayList<String> descriptions = new ArrayList<String>();
		descriptions.add(description);
		setDescription(descriptions);
	}

	/**
	 * Adds one row per parameter, each filling the width with weightx 1. Only the filler row added
	 * after the loop gets weighty 1, so any extra height goes to it and the fields stay packed at
	 * the top.
	 */
	public void initializeFields(List<PresentationParameter> parameters) {
		this.parameters = parameters;
		int rowNumber = 0;
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(TOP_MARGIN, LEFT_MARGIN, BOTTOM_MARGIN, RIGHT_MARGIN);
		// Rows start at 3, below the banner at 0 and the description at 1.
		constraints.gridy = rowNumber + 3;
		constraints.weightx = 1.0;
		for (final PresentationParameter param : parameters) {
			lastField = createParameterComponent(param);
			displayArea.add(lastField, constraints);
			constraints.gridy++;
		}

		constraints.weighty = 1.0;

		if (lastField != null) {
			// Only the last field is watched, because its position decides where the content ends.
			lastField.addComponentListener(componentListener);
		}

		JPanel dummy = new JPanel();
		dummy.setPreferredSize(new Dimension(1, 1));
		dummy.setOpaque(false);
		displayArea.add(dummy, constraints);
	}

	public List<PresentationParameter> getPresentationParameters() {
		return parameters;
	}

	/**
	 * Wraps the editor with its description above it (NORTH) and the editor in the centre. The
	 * model gets a callback through which it drives the field's visibility, error text and
	 * mandatory marker.
	 */
	private JComponent createParameterComponent(final PresentationParameter pp) {
		String type = pp.getParameter().getType();
		final Editor ed = getEditorForParameter(pp);
		if (ed instanceof FactoryEditor) {
			((FactoryEditor) ed).setFactory(formModel.getFactory());
		}
		// Each field starts with no value.
		ed.setEditorValue(null);
		if (ed instanceof FactoryEditor) {
			((FactoryEditor) ed).setFactory(formModel.getFactory());
		}
		ed.setEditable(true);
		JPanel elementPanel = new JPanel(new BorderLayout());

		final JComponent cmp = ed.getComponent(true, false, true);
		final DescriptionComponent descriptionCmp = createDescriptionComponent(pp);

		// oldIsVisible and isMandatory both start false, so the first setVisible(true) counts as a
		// change and clears errors, and the first setMandatory(true) shows the asterisk.
		formModel.addParameterElement(type, ed, pp, new PresentationWizard.DisplayComponent() {
			private boolean oldIsVisible = false;
			private boolean isMandatory;

			@Override
			public void setVisible(boolean isVisible) {
				cmp.setVisible(isVisible);
				descriptionCmp.setVisible(isVisible);
				elementPanel.setVisible(isVisible);
				// When a field is shown or hidden, its errors are cleared in the model and in the
				// editor, so the banner does not keep errors for fields that changed state.
				if (isVisible != oldIsVisible) {
					formModel.removeValidationErrors(pp);
					ed.setError(null);
				}
				oldIsVisible = isVisible;
			}

			// A field counts as visible only if its component is visible and, when a wizard step
			// is set, the step has a visible path to the root.
			@Override
			public boolean isVisible() {
				boolean isParentVisible = true;
				if (step != null) {
					isParentVisible = step.hasVisiblePathToRoot();
				}
				return cmp.isVisible() && isParentVisible;
			}

			// Recomputes the errors of the whole form after setting this field's error, so the
			// banner stays in step. Listeners get only validationEnded here, without a matching
			// validationStarted.
			@Override
			public void setError(String error) {
				ed.setError(error);
				List<ParameterValidationProblem> problems = getFormErrors();
				updateErrorComponent(problems);
				fireValidationEnded(problems);
			}

			@Override
			public void initialize() {
				descriptionCmp.initialize();
			}

			@Override
			public void setMandatory(boolean isMandatory) {
				// The property event fires only on a real change, which the description panel's
				// listener relies on.
				boolean oldValue = this.isMandatory;
				if (oldValue != isMandatory) {
					this.isMandatory = isMandatory;
					descriptionCmp.firePropertyChange(DescriptionComponent.MANDATORY_PROPERTY, oldValue,
							isMandatory);
				}

			}
		});

		elementPanel.setOpaque(false);

		elementPanel.add(cmp, BorderLayout.CENTER);
		elementPanel.add(descriptionCmp, BorderLayout.NORTH);
		return elementPanel;
	}

	private DescriptionComponent createDescriptionComponent(final PresentationParameter pp) {
		DescriptionComponent pnl = new DescriptionComponent();
		pnl.setParameter(pp);
		pnl.initialize();
		return pnl;
	}

	/**
	 * Holds the field's label text and the mandatory icon. Two property events keep them in step:
	 * the icon shows only while the field is mandatory and the label is visible.
	 */
	private class DescriptionComponent extends JPanel {
		private static final long serialVersionUID = 1L;
		private static final String VISIBILE_PROPERTY = "visible";
		private static final String MANDATORY_PROPERTY = "mandatory";
		private HyperTextArea lbl;
		private PresentationParameter parameter;

		public DescriptionComponent() {
			setLayout(new BorderLayout());
			setBorder(new EmptyBorder(0, 0, 5, 0));
			setOpaque(false);
			final JLabel icon = new JLabel(new ImageIcon(MANDATORY_ICON));
			icon.setBorder(new EmptyBorder(0, 0, 0, 3));
			icon.setVisible(false);
			// The icon's enabled flag stores the mandatory state, which the visibility listener
			// reads back.
			icon.setEnabled(false);
			add(icon, BorderLayout.WEST);
			lbl = new HyperTextArea();
			lbl.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
			initTextPane(lbl);

			lbl.setFocusable(false);
			add(lbl);
			addPropertyChangeListener(VISIBILE_PROPERTY, new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					boolean isVisible = (boolean) evt.getNewValue();
					lbl.setVisible(isVisible);
					// Shows the icon again only if it was marked mandatory.
					icon.setVisible(icon.isEnabled() && isVisible);
				}
			});
			addPropertyChangeListener(MANDATORY_PROPERTY, new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					boolean isMandatory = (boolean) evt.getNewValue();
					icon.setEnabled(isMandatory);
					icon.setVisible(lbl.isVisible() && isMandatory);

				}
			});
		}

		public void setParameter(PresentationParameter pp) {
			this.parameter = pp;
		}

		/**
		 * Falls back to the title when the description is blank.
		 */
		private String calculateText() {
			if (StringUtil.isBlank(parameter.getDescription())) {
				return formatDescriptionText(parameter.getTitle(), true);
			} else {
				return formatDescriptionText(parameter.getDescription(), true);
			}

		}

		public void initialize() {
			setText(calculateText());
		}

		public void setText(String text) {
			lbl.setText(text);
		}

		/**
		 * Fires the "visible" property only when the state changes, comparing with the visibility
		 * before the call.
		 */
		@Override
		public void setVisible(boolean aFlag) {
			boolean oldValue = isVisible();
			super.setVisible(aFlag);
			if (oldValue != aFlag) {
				firePropertyChange(VISIBILE_PROPERTY, oldValue, aFlag);
			}

		}
	}

	/**
	 * A null parameter gives an empty list and leaves the banner untouched. Otherwise the
	 * dependencies of the parameter are initialized first, so dependent values are current when
	 * they are validated.
	 */
	private List<ParameterValidationProblem> trigerValidation(PresentationParameter parameter) {
		if (parameter == null) {
			return new ArrayList<ParameterValidationProblem>();
		}

		Set<PresentationElement> initialized = formModel.initializeDependencies(parameter);
		formModel.removeValidationErrors(parameter);
		formModel.validate(parameter);
		for (PresentationElement element : initialized) {
			// The changed parameter was already validated above; initialized elements that are not
			// parameters are not validated.
			if (element instanceof PresentationParameter && element != parameter) {
				formModel.removeValidationErrors((PresentationParameter) element);
				formModel.validate((PresentationParameter) element);
			}
		}
		List<ParameterValidationProblem> allErrors = getFormErrors();
		updateErrorComponent(allErrors);
		return allErrors;
	}

	/**
	 * Showing or hiding the banner shifts every field, so the height is recomputed afterwards.
	 */
	private void updateErrorComponent(List<ParameterValidationProblem> allErrors) {
		if (allErrors.size() > 0) {
			errorMessage.setText(computeErrorString(allErrors));
			errorComponent.setVisible(true);

		} else {
			errorMessage.setText(null);
			errorComponent.setVisible(false);
		}
		updateDisplayAreaHeight();
		invalidate();
	}

	/**
	 * Lays the panel out with unbounded height so the last field takes its natural position, then
	 * uses its bottom edge as content height. For example, y 400 and height 60 give 460. In a
	 * 500-pixel pane the height is 460. In a 300-pixel pane the height becomes 530 and the width
	 * shrinks by the scrollbar width.
	 */
	private void updateDisplayAreaHeight() {
		if (lastField == null) {
			return;
		}
		displayArea.setPreferredSize(new Dimension(displayArea.getWidth(), Integer.MAX_VALUE));
		displayArea.doLayout();

		int displayAreaHeight = lastField.getY() + lastField.getHeight();

		if (displayAreaHeight < getHeight()) {
			displayArea.setPreferredSize(new Dimension(displayArea.getWidth(), displayAreaHeight));
		} else {
			int scrollWidth = getVerticalScrollBar().getWidth();
			displayArea.setPreferredSize(
					new Dimension(displayArea.getWidth() - scrollWidth, displayAreaHeight + DISPLAY_AREA_BOTTOM_MARGIN));
		}
		displayArea.doLayout();
		displayArea.invalidate();
	}

	/**
	 * Errors keep the order of the parameters; parameters without an error list are skipped.
	 */
	private List<ParameterValidationProblem> getFormErrors() {
		List<ParameterValidationProblem> allErrors = new ArrayList<ParameterValidationProblem>();
		for (PresentationParameter parameter : parameters) {
			List<ParameterValidationProblem> parameterErrors = formModel.getValidationErrors(parameter);
			if (parameterErrors != null) {
				allErrors.addAll(parameterErrors);
			}
		}
		return allErrors;
	}

	/**
	 * Gives the error count with singular or plural wording and details only the first problem,
	 * such as "2 errors - [Name], must not be empty". Callers pass a non-empty list, since
	 * errors.get(0) would fail on an empty one.
	 */
	private String computeErrorString(List<ParameterValidationProblem> errors) {
		StringBuffer errString;
		if (errors.size() == 1) {
			errString = new StringBuffer("" + errors.size() + " error - ");
		} else {
			errString = new StringBuffer("" + errors.size() + " errors - ");
		}

		ParameterValidationProblem prob = errors.get(0);
		// The parameter is looked up by the problem's name so its formatted description can label
		// the error.
		PresentationParameter pp = formModel.getPresentation().getPresentationParameterNamed(prob.getParameterName());
		String desc = formatDescriptionText(pp.getDescription(), true);

		errString.append("[" + desc + "], ");
		errString.append(prob.getComplexDescription());

		return errString.toString();
	}

	/**
	 * Null text is returned unchanged. If formatting fails, the error is logged and the raw text
	 * is returned.
	 */
	private String formatDescriptionText(String text, boolean complex) {
		if (text != null) {
			try {
				if (complex) {
					return complexDescriptionFormat.format(text);
				} else {
					return simpleDescriptionFormat.format(text);
				}

			} catch (Exception ex) {
				LOGGER.error(ex.getMessage(), ex);
				return text;
			}
		}

		return text;
	}

	/**
	 * The shared factory picks the editor by parameter type, at large size. Each editor action
	 * runs a full validation for its parameter.
	 */
	private Editor getEditorForParameter(final PresentationParameter pParameter) {
		IParameter param = pParameter.getParameter();
		final Editor editor = EditorFactory.getSharedFactory().createEditorForType(param.getType(), param.getName(),
				EditorFactory.EditorSize.LARGE);
		editor.setEditable(true);
		editor.setEditorValue(null);
		editor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				performValidation(pParameter);
			};
		});

		// An array type carries its element type after the prefix, so "Array/string" sets the
		// generic type "string".
		if ((editor instanceof ArrayEditor) && param.getType().startsWith("Array/")) {
			String subtype = param.getType().substring("Array/".length());
			((ArrayEditor) editor).setGenericType(subtype);
		}

		return editor;
	}

	private void performValidation(PresentationParameter pParameter) {
		// Listeners get the start and end of a validation in that order.
		fireValidationStarted();
		List<ParameterValidationProblem> errors = trigerValidation(pParameter);
		fireValidationEnded(errors);
	}

	/**
	 * Adds warning component to the layout.
	 */
	private void addWarningComponent() {
		// The banner starts hidden and is shown by updateErrorComponent when errors exist.
		errorComponent = new JPanel(new BorderLayout());

		errorComponent.setBackground(VCONimbusStyle.WIZARD_ERROR_BACKGROUND);
		errorComponent.setBorder(VCONimbusBorders.WIZARD_ERROR_BORDER);
		errorComponent.setFocusable(false);
		errorComponent.setVisible(false);
		errorMessage = new JTextPane();

		initTextPane(errorMessage);
		errorMessage.setBorder(new EmptyBorder(0, 5, 0, 0));
		// A fully transparent background lets the banner colour show through the text.
		errorMessage.setBackground(new Color(0, 0, 0, 0));
		errorMessage.setOpaque(false);
		errorMessage.setFocusable(false);
		errorComponent.add(errorMessage);

		JLabel warningIcon = new JLabel(PresentationNavigator.STEP_ERROR);
		warningIcon.setFocusable(false);
		errorComponent.add(warningIcon, BorderLayout.WEST);

		int rowNumber = 0;
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(TOP_MARGIN, LEFT_MARGIN, BOTTOM_MARGIN, RIGHT_MARGIN);
		constraints.gridy = rowNumber;
		constraints.weightx = 1.0;
		// Grid row 0, at the top above the description.
		displayArea.add(errorComponent, constraints);
	}

	private void addDesctiptionComponent() {
		descriptionsContainer = new JPanel();
		descriptionsContainer.setLayout(new BoxLayout(descriptionsContainer, BoxLayout.Y_AXIS));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// Both vertical insets are zero, so the description panes supply their own spacing.
		constraints.insets = new Insets(0, LEFT_MARGIN, BOTTOM_MARGIN - BOTTOM_MARGIN, RIGHT_MARGIN);
		// Row 1, below the banner; row 2 stays empty and fields start at row 3.
		constraints.gridy = 1;
		constraints.weightx = 1.0;
		displayArea.add(descriptionsContainer, constraints);
	}

	private JTextPane createDescriptionTextPane() {
		JTextPane textPane = new HyperTextArea();
		initTextPane(textPane);
		textPane.setEditable(false);
		textPane.setBorder(new EmptyBorder(TOP_MARGIN, LEFT_MARGIN, BOTTOM_MARGIN, RIGHT_MARGIN));
		textPane.setVisible(true);
		textPane.setFocusable(false);
		return textPane;
	}

	/**
	 * Clicking a link in any text pane set up here opens its URL in the browser.
	 */
	private void initTextPane(JTextPane textPane) {
		textPane.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		textPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only a click opens the link, not hovering over it
				if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
					return;
				}
				BrowserOpener.openUrl(e.getURL().toString());
			}
		});
	}

	/**
	 * Validates parameters of the form and updates the error component text
	 *
	 * @return list of errors
	 */
	public List<ParameterValidationProblem> validateForm() {
		// Unlike performValidation, this neither initializes dependencies nor notifies validation
		// listeners.
		for (final PresentationParameter param : parameters) {
			formModel.validate(param);
		}
		List<ParameterValidationProblem> errors = getFormErrors();
		updateErrorComponent(errors);
		return errors;
	}

	/**
	 * Listeners are called in the order they were added.
	 */
	private void fireValidationStarted() {
		for (ValidationListener l : validationListeners) {
			l.validationStarted();
		}
	}

	private void fireValidationEnded(List<ParameterValidationProblem> errors) {
		for (ValidationListener l : validationListeners) {
			l.validationEnded(errors);
		}
	}

	public void setWizardStep(WizardStep container) {
		// Used by each field's visibility check; if it stays null, only the component's own
		// visibility counts.
		this.step = container;
	}
}
