/*
 * Runs a modal dialog that edits the name and type of a workflow binding variable (plus its value
 * and description) or of a binding element. A static factory builds one of the two nested
 * subclasses, packs it and fixes its size. The base constructor builds the shared name and type
 * panels and the OK/Cancel bar, and each subclass constructor then calls createEditor to fill
 * mainPanel. edit() shows the dialog and blocks until actionPerformed disposes it. On OK the
 * subclass's name check runs, using the delegate passed to setValidatorDelegate, and createResult
 * then produces the returned parameter.
 */
package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.MemberDocument;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.ArrayEditor;
import ch.dunes.gui.editor.Editor;
import ch.dunes.gui.editor.EditorFactory;
import ch.dunes.gui.editor.FactoryEditor;
import ch.dunes.gui.editor.TypeEditor;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.gui.workflow.editor.VisualViewEditorDelegate;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.util.Localizator;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.attributes.editor.AttributesView;
import ch.dunes.vso.script.editor.ScriptingAPITokenMarker;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public abstract class AttributeParameterEditor extends JDialog implements ActionListener {
	
    private static final long serialVersionUID = -2529171417054395687L;

	/**
	 * Supplies the dialog title, row labels and error messages for the base class and both nested
	 * subclasses.
	 */
	private static Localizator localizator = new Localizator(AttributesView.class.getClassLoader(), "ch/dunes/gui/visualbinding/editor/AttributeParameterEditor"); //$NON-NLS-1$;
	
	/**
	 * Supplies only the OK and Cancel button captions, resolved for the default locale.
	 */
	private static ResourceBundle resourceBundle = 
		PropertyResourceBundle.getBundle("ch/dunes/gui/resources/DialogPanel", Locale.getDefault(), StringChooser.class.getClassLoader());

    protected final JPanel mainPanel;
    
    protected final JPanel namePanel;
    
    protected final JPanel typePanel;

    /**
     * Replaced on every initNamePanel call, so createResult and the name check depend on
     * createEditor having called initNamePanel.
     */
    protected JTextField nameEditor;
    
    protected TypeEditor typeEditor;
    
    /**
     * Assigned by createActionPanel inside the base constructor, before any subclass builds the
     * name field whose listener toggles it.
     */
    private JButton okButton = null;
    
    private JButton cancelButton = null;

    /**
     * Handed to every TypeEditor built in initTypePanel as its custom type list.
     */
    private final Collection<String> customTypes;
    
    /**
     * Cleared by edit(), written by actionPerformed, and read by edit() once the modal setVisible
     * call returns.
     */
    private IParameter result;

    /**
     * Has to be set before OK is accepted with a changed name, because the name checks call
     * isAttributeNameValid or isBindableElementNameValid on it.
     */
    protected VisualViewEditorDelegate validatorDelegate;
	
    public void setValidatorDelegate(VisualViewEditorDelegate validatorDelegate) {
		this.validatorDelegate = validatorDelegate;
	}
    
    /**
     * Builds the same editor as createParameterEditor but fixes it at 450 by 200 pixels, which
     * leaves room for the extra value row an attribute shows.
     */
    public static AttributeParameterEditor createAttributeEditor(Window win, BindingVariable variable, Collection<String> customTypes) {
    	AttributeParameterEditor editor = new WorkflowAttributeParameter(win, customTypes, variable);
    	editor.pack();
    	final int h = 200;
    	int w = 450;
    	editor.setSize(w, h);
    	editor.setResizable(false);
    	return editor;
    }
    
    /**
     * Keeps the packed width and adds 150 pixels to it, so a packed width of 300 gives 450; the
     * height is fixed at 170.
     */
    public static AttributeParameterEditor createParameterEditor(Window win, BindingVariable variable, Collection<String> customTypes) {
    	AttributeParameterEditor editor = new WorkflowAttributeParameter(win, customTypes, variable);
    	editor.pack();
    	final int h = 170;
    	int w = editor.getWidth() + 150;
    	editor.setSize(w, h);
    	editor.setResizable(false);
    	return editor;
    }
    
    /**
     * Uses the two-row element editor and so only 140 pixels of height; the width is the packed
     * width plus 150.
     */
    public static AttributeParameterEditor createBindingEditor(Window win, BindingElement element, Collection<String> customTypes) {
    	AttributeParameterEditor editor = new WorkflowElementAttributeParamaeterEditor(win, customTypes, element);
    	editor.pack();
    	final int h = 140;
    	int w = editor.getWidth() + 150;
    	editor.setSize(w, h);
    	editor.setResizable(false);
    	return editor;
    }
    
    /**
     * Subclass fields are still unset while this runs, so the subclass constructors call
     * createEditor themselves after assigning their own fields.
     */
    public AttributeParameterEditor(Window win, Collection<String> customTypes) {
		
		super(win, localizator.getResourceString("EDITOR_TITLE"), Dialog.ModalityType.APPLICATION_MODAL); //$NON-NLS-1$

		// The content pane is replaced with a JPanel before the key mappings are added, because
		// addContentPaneKeyMapping casts the content pane to JPanel.
		setContentPane(new JPanel(new BorderLayout()));
		addContentPaneKeyMapping(KeyEvent.VK_ENTER, "cmd.ok");
		addContentPaneKeyMapping(KeyEvent.VK_ESCAPE, "cmd.cancel");

		this.customTypes = customTypes;
		
		namePanel = new JPanel();
		namePanel.setBackground(VCOColors.DEFAULTBACKGROUND);		
		namePanel.setLayout(new BorderLayout());

		typePanel = new JPanel();
		typePanel.setBackground(VCOColors.DEFAULTBACKGROUND);		
		typePanel.setLayout(new BorderLayout());

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);
		mainPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(VCOColors.DEFAULTBACKGROUND);		
		getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}

    /**
     * The keystroke goes into the WHEN_IN_FOCUSED_WINDOW map, so it fires whichever child has
     * focus. The action forwards the command to actionPerformed, so Enter and Escape pass through
     * the same checks as the buttons. The key code is used as the forwarded event's id.
     */
    private void addContentPaneKeyMapping(final int keyEvent, final String command) {
        ((JPanel) getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyEvent, 0, false), command);
        ((JPanel) getContentPane()).getActionMap().put(command, new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                AttributeParameterEditor.this.actionPerformed(new ActionEvent(e.getSource(), keyEvent, command));
            }
        });
    }
    
    /**
     * Brings up the editor and returns the edited object or null, if the
     * operation was aborted.
     * @return the edited parameter or null
     */
    public IParameter edit() {
    	// Cleared first so that closing the window without OK or Cancel makes edit() return null
    	// and not an earlier result.
    	result = null;

    	UIUtils.centerWindow(this);

    	// The dialog is APPLICATION_MODAL, so this call blocks until dispose() runs, and only then
    	// is result read.
    	setVisible(true);

    	return result;
    }

	/**
     * Reacts on the button that are clicked by the user.
     */
    public void actionPerformed(ActionEvent event) {
        String action = event.getActionCommand();

        // OK is ignored while the button is disabled, that is, while the name field is empty; this
        // also blocks the Enter key.
        if (action.equals("cmd.ok") && okButton.isEnabled()) {
        	String error = reasonForParameterNameValueNotValid();
        	if (error != null) {
        		// When the name is rejected, the error is shown and the dialog stays open with
        		// result unchanged.
        		DialogHelper.operationFailed(UIUtils.getParentWindow(this), localizator.getResourceString("UNABLE_TO_CHANGE_NAME"), error); //$NON-NLS-1$    			
        	}
        	else {
	        	result = createResult();
        		dispose();
        	}
        }

        else if (action.equals("cmd.cancel")) {
            result = null;
            dispose();
        }

    }
    
    protected abstract void createEditor();
    protected abstract IParameter createResult();
    protected abstract String reasonForParameterNameValueNotValid();
	
    /**
     * The MemberDocument pattern requires a first character that is a letter, connector
     * punctuation or hyphen, and allows digits only after it.
     */
    protected void initNamePanel(String name) {
    	namePanel.removeAll();
        nameEditor = new JTextField(name);
        Document doc = new MemberDocument("[\\p{L}\\p{Pc}-]+[\\p{L}\\p{N}\\p{Pc}-]*"); //$NON-NLS-1$
        doc.addDocumentListener(new DocumentListener() {

            // The OK button tracks whether the field is empty; for example, deleting the last
            // character disables it and typing one re-enables it.
            private void updateOkButton(DocumentEvent e) {
                if (e.getDocument().getLength() == 0) {
                    okButton.setEnabled(false);
                }
                else {
                    okButton.setEnabled(true);
                }
            }

            public void removeUpdate(DocumentEvent e) {
                updateOkButton(e);
            }

            public void insertUpdate(DocumentEvent e) {
                updateOkButton(e);
            }

            public void changedUpdate(DocumentEvent e) {
                updateOkButton(e);
            }
        });
        // The new document replaces the text field's default one, and the name is set again so it
        // lands in the document whose listener updates OK.
        nameEditor.setDocument(doc);
        nameEditor.setText(name);
        namePanel.add(nameEditor);
    }

    private JPanel createActionPanel() {

    	JPanel fullPanel = new JPanel(new BorderLayout());

    	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPanel.setOpaque(false);
    	
        cancelButton = getCommonButton(resourceBundle.getString("CANCEL_BUTTON"), "cmd.cancel", 0);
        // Neither button becomes the root pane's default button; Enter reaches OK only through the
        // content pane key mapping.
        cancelButton.setDefaultCapable(false);
        buttonPanel.add(cancelButton);

        okButton = getCommonButton(resourceBundle.getString("OK_BUTTON"), "cmd.ok", 0);
        okButton.setDefaultCapable(false);
        buttonPanel.add(okButton);
        
        fullPanel.setOpaque(true);
        fullPanel.setBackground(VCOColors.BUTTONAREA.BACKGROUND);
        fullPanel.add(buttonPanel, BorderLayout.EAST);
        fullPanel.doLayout();
        
        return fullPanel;
    }

    private JButton getCommonButton(String name, String cmd, int pos) {
        JButton result = UIUtils.createButton(name, cmd, null, this);
        // The mnemonic is the first character of the localized caption.
        result.setMnemonic(name.charAt(0));
        return result;
    }
    
    /**
     * Builds a new attribute-mode TypeEditor on each call; subclasses override this to act on
     * typeEditor after calling super.
     */
    protected void initTypePanel(String type)  {
    	typePanel.removeAll();
	
    	typeEditor = new TypeEditor(TypeEditor.TypeEditorMode.MODE_ATTRIBUTE);
    	typeEditor.setCustomTypes(customTypes);
    	typeEditor.setEditorValue(type);
    	
    	JComponent component = typeEditor.getComponent(true, false, false);
    	component.setBorder(new EmptyBorder(6, 2, 4, 4));
    	typePanel.add(component);
    }

    /**
     * Edits a BindingVariable in rows for name, type, value (only when the variable is an
     * attribute) and description, and returns the variable's own attribute or parameter object.
     */
    public static class WorkflowAttributeParameter extends AttributeParameterEditor {

    	private static final int INPUT_GAP = 20;

		private static final long serialVersionUID = 4757503341070087718L;
    	
    	protected final JPanel valuePanel;
    	
		protected final JPanel descriptorPanel;

		private final BindingVariable variable;

		protected Editor descriptionEditor;

		protected Editor valueEditor;

		/**
		 * The value editor is built in the constructor before any delegate exists. So the
		 * delegate's factory is handed to it here, and the attribute's stored value is reloaded
		 * through that factory; a conversion failure empties the editor.
		 */
		@Override
		public void setValidatorDelegate(
				VisualViewEditorDelegate validatorDelegate) {
			super.setValidatorDelegate(validatorDelegate);
			
			if (valueEditor instanceof FactoryEditor) {
				((FactoryEditor)valueEditor).setFactory(validatorDelegate.getFactory());
			}
			if (variable.isAttribute()) {
				try {
					valueEditor.setEditorValue(variable.asAttribute().getValue(validatorDelegate.getFactory()));
				} catch (ConvertorException e) {
					valueEditor.setEditorValue(null);
				}
			}
		}
		
    	/**
    	 * The value and description panels must exist before createEditor runs, because
    	 * createEditor adds them to the layout.
    	 */
    	public WorkflowAttributeParameter(Window win, Collection<String> customTypes, BindingVariable variable) {
    		super(win, customTypes);
    		this.variable = variable;
    		
    		valuePanel = new JPanel();
    		valuePanel.setBackground(VCOColors.DEFAULTBACKGROUND);		
    		valuePanel.setLayout(new BorderLayout());

    		descriptorPanel = new JPanel();
    		descriptorPanel.setBackground(VCOColors.DEFAULTBACKGROUND);		
    		descriptorPanel.setLayout(new BorderLayout());
    		
        	createEditor();
    	}
    	
		@Override
		protected void createEditor () {
	        mainPanel.setLayout(new BorderLayout());
			
			// There are three rows for name, type and description, and a fourth, value, for
			// attributes. The label column and the editor column share this count so that each
			// label lines up with its editor.
			int numOfRows = 3;
			if (variable.isAttribute()) {
				numOfRows = 4;
			}
			
	        JPanel centerPanel = new JPanel(new GridLayout(numOfRows, 1));
	        mainPanel.add(centerPanel, BorderLayout.WEST);

	        JPanel eastPanel = new JPanel(new GridLayout(numOfRows, 1));
	        Box hbox = Box.createHorizontalBox();
	        hbox.add(Box.createHorizontalStrut(INPUT_GAP));
	        hbox.add(eastPanel);
	        mainPanel.add(hbox, BorderLayout.CENTER);

	        centerPanel.setBackground(VCOColors.DEFAULTBACKGROUND);
	        eastPanel.setBackground(VCOColors.DEFAULTBACKGROUND);
	        
	        centerPanel.add(new JLabel(localizator.getResourceString("NAME"))); //$NON-NLS-1$
	        eastPanel.add(namePanel);
	        initNamePanel(variable.getName());

	        centerPanel.add(new JLabel(localizator.getResourceString("TYPE"))); // $NON-NLS-1$
	        eastPanel.add(typePanel);
	        initTypePanel(variable.getType());

	        if (variable.isAttribute()) {
		        centerPanel.add(new JLabel(localizator.getResourceString("VALUE"))); // $NON-NLS-1$
		        eastPanel.add(valuePanel);	       
		        initValuePanel();
	        }

	        centerPanel.add(new JLabel(localizator.getResourceString("DESCRIPTION"))); // $NON-NLS-1$
	        eastPanel.add(descriptorPanel);	       
	        eastPanel.setAlignmentX(500);
	        descriptorPanel.setAlignmentX(50);
	        initDescriptionPanel();

	        mainPanel.setVisible(true);

		}

		/**
		 * For attributes, each type change rebuilds the value editor for the new type and seeds it
		 * with that type's default value as a string.
		 */
		@Override
		protected void initTypePanel(String type) {
			super.initTypePanel(type);
			
			typeEditor.addActionListener(new ActionListener () {
				public void actionPerformed(ActionEvent e) {
					if (variable.isAttribute()) {
						String type = (String)typeEditor.getEditorValue();
						String defaultValue = TypeConverter.getSharedConverter().getDefaultValueAsString(type);
						initValuePanel(defaultValue, type);
					}
				}
			});
		}
		
        private void initValuePanel() {
        	initValuePanel(null, variable.getType());
        }
        
        /**
         * Builds a value editor for the given type. For an array type such as "Array/string", the
         * part after the prefix, "string", becomes the ArrayEditor's generic type. The factory is
         * attached only if a delegate is already set; otherwise setValidatorDelegate attaches it
         * later.
         */
        private void initValuePanel(String value, String type) {
    		valuePanel.removeAll();

    		valueEditor = EditorFactory.getSharedFactory().createEditorForType(type, EditorFactory.EditorSize.MINI);
    		if (valueEditor instanceof ArrayEditor && type.startsWith("Array/")) {
    			String subtype = type.substring("Array/".length());
    			((ArrayEditor)valueEditor).setGenericType(subtype);
    		}
    		
    		valueEditor.setupEditor(new ArrayList<>(), null);

    		// A null value leaves the freshly set-up editor with its own initial content.
    		if (value != null) {
    			valueEditor.setEditorValue(value);    			
    		}
    		
    		if (valueEditor instanceof FactoryEditor && validatorDelegate != null) {
    			((FactoryEditor)valueEditor).setFactory(validatorDelegate.getFactory());
    		}
    		valuePanel.add((JPanel)valueEditor.getComponent(true, false, true));
    	}
		
		private void initDescriptionPanel() {		
			descriptorPanel.removeAll();
			descriptorPanel.setLayout(new BoxLayout(descriptorPanel, BoxLayout.Y_AXIS));
	
			// The description uses a MINI string editor, which is added directly as the panel
			// component.
			descriptionEditor = EditorFactory.getSharedFactory().createEditorForType("string", EditorFactory.EditorSize.MINI);
			descriptionEditor.setEditorValue(variable.getDescription());

			descriptorPanel.add((JPanel)descriptionEditor);
		}

		
		/**
		 * Writes the edited description, name and type into the object returned by asAttribute or
		 * asParameter. For attributes, a blank string value such as "  " is stored as null. A
		 * ConvertorException from setValue is swallowed, so the dialog still returns the object.
		 */
		protected IParameter createResult() {
			IParameter result = null;
			if (variable.isAttribute()) {
				result = variable.asAttribute();
			} 
			else if (variable.isParameter()) {
				result = variable.asParameter();
			}
    	
			result.setDescription(descriptionEditor.getEditorValue().toString());
			result.setName(nameEditor.getText());
			result.setType(typeEditor.getEditorValue().toString());

			try {
				if (result instanceof Attribute) {
					Object editorValue = valueEditor.getEditorValue();
					if (editorValue instanceof String) {
						if (StringUtil.isBlank((String)editorValue)) {
							editorValue = null;
						}
					}
					((Attribute)result).setValue(editorValue);
				}
			} catch (ConvertorException e) {
				// ignore
			}
			
    		return result;
		}
		
	    /**
	     * Checks run only when the name changed, so keeping the old name always passes. A
	     * duplicate, as judged by the delegate, is reported before a keyword clash. Keywords match
	     * ignoring case, so "Var" is rejected if "var" is a keyword. Null means the name is
	     * acceptable.
	     */
	    protected String reasonForParameterNameValueNotValid() {
	    	String name = nameEditor.getText();
	    	
        	IParameter parameter = null;
        	if (variable.isAttribute()) {
            	parameter = variable.asAttribute();
        	} 
        	else if (variable.isParameter()) {
            	parameter = variable.asParameter();
        	}

	    	if (!name.equals(parameter.getName())) {
	        	if (!validatorDelegate.isAttributeNameValid(parameter, name)) {
	        		return localizator.getResourceString("DUPLICATE_PARAMETER_OR_ATTRIBUTE");
	        	}
	    		for(String key : ScriptingAPITokenMarker.getUsedKeywords()) {
	        		if (key.equalsIgnoreCase(name)) {
	            		return localizator.getResourceString("PARAMETER_NAME_NOT_ALLOWED");
	        		}
	        	}
	    	}
	    	return null;
	    }
    }
    
    /**
     * Edits a BindingElement's bind name and type in two rows, and returns a new BindingElement
     * built from it.
     */
    public static class WorkflowElementAttributeParamaeterEditor extends AttributeParameterEditor {

		private static final long serialVersionUID = 7564202220798837459L;
    	
    	private static final int INPUT_GAP = 20;
		
	    private BindingElement element;
	    
    	public WorkflowElementAttributeParamaeterEditor(Window win, Collection<String> customTypes, BindingElement element) {
    		super(win, customTypes);
    		
    		this.element = element;
    		
        	createEditor();
    	}
	
		@Override
		protected void createEditor() {
	        mainPanel.setLayout(new BorderLayout());
			
	        JPanel centerPanel = new JPanel(new GridLayout(2,1));
	        mainPanel.add(centerPanel, BorderLayout.WEST);

	        JPanel eastPanel = new JPanel(new GridLayout(2,1));
	        Box hbox = Box.createHorizontalBox();
	        hbox.add(Box.createHorizontalStrut(INPUT_GAP));
	        hbox.add(eastPanel);
	        mainPanel.add(hbox, BorderLayout.CENTER);

	        centerPanel.setBackground(VCOColors.DEFAULTBACKGROUND);
	        eastPanel.setBackground(VCOColors.DEFAULTBACKGROUND);
	        
	        centerPanel.add(new JLabel(localizator.getResourceString("NAME"))); //$NON-NLS-1$
	        eastPanel.add(namePanel);
	        initNamePanel(element.getBindName());

	        centerPanel.add(new JLabel(localizator.getResourceString("TYPE"))); // $NON-NLS-1$
	        eastPanel.add(typePanel);
	        initTypePanel(element.getType());

	        mainPanel.setVisible(true);
		}

		/**
		 * The type can be changed only while the element has no bind variable text.
		 */
		@Override
		protected void initTypePanel(String type) {
			super.initTypePanel(type);
			typeEditor.setEditable(!StringUtil.hasText(element.getBindVariable()));
		}
		
	    @Override
		protected IParameter createResult() {
			BindingElement resultbind = null;
	        resultbind = new BindingElement(element.getLocalName(), element.getExportName(), element.getType());
	    	resultbind.setBindName(nameEditor.getText());
	    	resultbind.setType((String)typeEditor.getEditorValue());
	    	return resultbind;
		}
	
	    /**
	     * Uses the same rules as the variable editor, but checks duplicates through
	     * isBindableElementNameValid against the element's current bind name.
	     */
	    protected String reasonForParameterNameValueNotValid() {
	    	String name = nameEditor.getText();
	    	if (!name.equals(element.getBindName())) {
	        	if (!validatorDelegate.isBindableElementNameValid(element, name)) {
	        		return localizator.getResourceString("DUPLICATE_PARAMETER_OR_ATTRIBUTE");
	        	}
	    		for(String key : ScriptingAPITokenMarker.getUsedKeywords()) {
	        		if (key.equalsIgnoreCase(name)) {
	            		return localizator.getResourceString("PARAMETER_NAME_NOT_ALLOWED");
	        		}
	        	}
	    	}
	    	return null;
	    }

    }
	

}
