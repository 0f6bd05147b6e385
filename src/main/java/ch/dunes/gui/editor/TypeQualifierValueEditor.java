/*
 * Provides a Swing editor for a type qualifier value that offers two modes: a static value edited
 * by a type-specific editor, or an OGNL expression typed into a text field with chooser buttons.
 * setEditorValue stores the qualifier and editor type, selects a mode in cbType and calls
 * changeEditorMode. changeEditorMode swaps the mode control in buttonPanel and the value component
 * in editorPanel, based on the qualifier's edition mode mask and allowStaticValue. getEditorValue
 * turns the current state back into an OGNL or static TypeQualifierValue. Static editors are
 * cached per editor type, and currentStaticEditor holds the one most recently configured.
 */
package ch.dunes.gui.editor;

import ch.dunes.diagram.shape.ArrowHead;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.VCOComboBoxEditor;
import ch.dunes.gui.presentation.editor.LinkedAttributeChooser;
import ch.dunes.gui.presentation.editor.LinkedScriptModuleChooser;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.DefaultValue;
import ch.dunes.model.type.DefaultValueConvertor;
import ch.dunes.model.type.DynamicLinkedParameter;
import ch.dunes.model.type.DynamicLinkedParameterConvertor;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierFactory;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQLinkedEnumeration;
import ch.dunes.model.type.qualifier.TQNotVisibleEditor;
import ch.dunes.model.type.qualifier.TQSDKExpression;
import ch.dunes.model.type.qualifier.TQVisibleEditor;
import ch.dunes.reflection.Reflector;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import org.slf4j.LoggerFactory;

	public class TypeQualifierValueEditor extends BaseEditor implements FactoryEditor {
		private static final long serialVersionUID = 1L;
		/**
		 * Background of the OGNL text field; setEditable(true) applies it again after the
		 * non-editable state made the field transparent.
		 */
		static private final Color linkColor = new Color(255, 255, 200);
		static private Localizator _localizator = new Localizator(TypeChooser.class.getClassLoader(), "ch/dunes/gui/editor/Editors");
		private JComboBox ognlCell; // Combo in mode OGNL (fixed text)
		private JComboBox staticCell; // Combo in mode static (fixed text)
		private JComboBox noneCell; // Combo in mode uneditable (fixed text)
		/**
		 * Cache of static editors keyed by the stripped editor type, so each type's editor is
		 * created once per instance and keeps its state across mode switches.
		 */
		private Hashtable<String, Editor>  dynamicEditorMap = new Hashtable<String, Editor>();
		private TypeQualifier currentQualifier;
		private String editorType; // The simple editorType (not the read value)
		private String presentationType;
		private JComboBox cbType; // THe combo to change mode
		private JPanel editorPanel;
		private JTextField dynamicTextField; // The textField for OGNL mode
		/**
		 * Original border of the text field, captured after the mini size variant is applied;
		 * setEditable(false) sets the border to null and setEditable(true) restores this one.
		 */
		private Border dynamicTexgFieldBorder;
		private JComponent dynamicComponent; // The placeholder for the TextField + the Buttons
		private IVSOFactoryClient factory;
		private JPanel linkPanel;
		private JButton chooseButton;
		private JButton scriptModuleButton;
		/**
		 * True while the static editor's component occupies editorPanel; getComponent uses it to
		 * decide whether to re-place that component.
		 */
		private boolean isTypeEditor = false;
		/**
		 * Null until the first getOrCreateEditor(true), so lookups without setup can return null,
		 * which endEdition and setEditable check for.
		 */
		private Editor currentStaticEditor;
		private JComponent uneditableComponent;
		private JPanel buttonPanel;
		/**
		 * Drives only the enabled state of scriptModuleButton, here and in setEditable.
		 */
		private boolean allowActionLinking = true;
		/**
		 * When false, changeEditorMode treats the static bit of the mask as absent.
		 */
		private boolean allowStaticValue = true;

		/**
		 * Builds every component up front; the OGNL panel sits in editorPanel and cbType in
		 * buttonPanel until a value and qualifier are set.
		 */
		public TypeQualifierValueEditor() {
			initialize();
		}

		protected void initialize() {
			this.setOpaque(false);

			// Cells
			buttonPanel = new JPanel(new GridLayout(1, 1));
			buttonPanel.setOpaque(false);

			// Shown instead of any editor when there is no qualifier or the mask allows neither
			// mode.
			uneditableComponent = new JLabel(_localizator.getResourceString("NOTHING_TO_EDIT"));
			uneditableComponent.setFont(VCOFonts.FIELD_DISABLED);
			uneditableComponent.setForeground(VCOColors.FIELDTEXT_DISABLED);

			// Disabled single-item combos that show a mode which cannot be changed, keeping the
			// same look and width as cbType.
			ognlCell = new JComboBox(new Object[] { "OGNL" });
			ognlCell.setEnabled(false);
			ognlCell.setRenderer(new LocalComboBoxRenderer());
			ognlCell.setEditor(new VCOComboBoxEditor());

			staticCell = new JComboBox(new Object[] { "Static" });
			staticCell.setEnabled(false);
			staticCell.setRenderer(new LocalComboBoxRenderer());
			staticCell.setEditor(new VCOComboBoxEditor());

			noneCell = new JComboBox(new Object[] { "" });
			noneCell.setEnabled(false);
			noneCell.setRenderer(new LocalComboBoxRenderer());
			noneCell.setEditor(new VCOComboBoxEditor());

			// Index 0 is static and index 1 is OGNL; changeEditorMode, setEditorValue and
			// getEditorValue all test index 1 for OGNL, so the order must stay.
			cbType = new JComboBox(new Object[] { "Static", "OGNL" }); //TODO: i18n
			cbType.setOpaque(false);
			cbType.setEditor(new VCOComboBoxEditor());
			cbType.setFont(VCOFonts.FIELD);
			ToolTipManager.sharedInstance().registerComponent(cbType);
			cbType.setRenderer(new LocalComboBoxRenderer());
			buttonPanel.add(cbType);
			add(buttonPanel,BorderLayout.WEST);

			editorPanel = new JPanel(new GridLayout(1, 1));
			editorPanel.setOpaque(false);
			add(editorPanel,BorderLayout.CENTER);

			ActionListener actionSelectMode = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					changeEditorMode();
				}
			};

			// Any action event from cbType rebuilds the layout; setSelectedIndex also fires action
			// events, so mode changes made in code reach changeEditorMode too.
			cbType.addActionListener(actionSelectMode);

			dynamicTextField = new JTextField();
			dynamicTextField.putClientProperty("JComponent.sizeVariant", EditorFactory.EditorSize.MINI.toString());
			// The size-variant client property only takes effect once the UI delegate is
			// reinstalled, and it must happen before the border is saved so the restored border
			// matches the small variant.
			SwingUtilities.updateComponentTreeUI(dynamicTextField);
			dynamicTextField.setFont(VCOFonts.FIELD);
			dynamicTexgFieldBorder = dynamicTextField.getBorder();
			dynamicTextField.setBackground(linkColor);
			// Every edit re-validates the expression, updating the text colour and tooltip through
			// setupDynamicTextFieldBorderColor.
			dynamicTextField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) {
					setupDynamicTextFieldBorderColor();					
				}
				@Override
				public void insertUpdate(DocumentEvent e) {
					setupDynamicTextFieldBorderColor();					
				}
				@Override
				public void removeUpdate(DocumentEvent e) {
					setupDynamicTextFieldBorderColor();					
				}
			});

			dynamicComponent = new JPanel(new BorderLayout());
			dynamicComponent.setOpaque(false);
			dynamicComponent.add(dynamicTextField);

			chooseButton = createActionButtons("/ch/dunes/gui/graphics/buttons/helpEditingOgnl_16x16.png",
					"/ch/dunes/gui/graphics/buttons/helpEditingOgnl_16x16-selected.png",
					"/ch/dunes/gui/graphics/buttons/helpEditingOgnl_16x16-disabled.png",
					null);
			chooseButton.setToolTipText(_localizator.getResourceString("EDIT_OGNL_TOOLTIP"));

			// Listeners are notified even when the chooser returns nothing and the text is left
			// unchanged.
			chooseButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e){
					chooseLink();
					fireActionPerformed();
				}
			});


			scriptModuleButton = createActionButtons("/ch/dunes/gui/graphics/buttons/helpCreateActionCall_16x16.png",
					"/ch/dunes/gui/graphics/buttons/helpCreateActionCall_16x16-selected.png",
					"/ch/dunes/gui/graphics/buttons/helpCreateActionCall_16x16-disabled.png",
					null);
			scriptModuleButton.setToolTipText(_localizator.getResourceString("CHOOSE_ACTION_TOOLTIP"));
			scriptModuleButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e){
					chooseScriptModule();
					fireActionPerformed();
				}
			});

			// The two helper buttons sit east of the text field; setEditable hides this panel in
			// read-only mode.
			linkPanel = new JPanel(new GridLayout(1, 2));
			linkPanel.add(chooseButton);
			linkPanel.add(scriptModuleButton);
			linkPanel.setOpaque(false);
			dynamicComponent.add(linkPanel, BorderLayout.EAST);

			editorPanel.add(dynamicComponent);
		}
		
		/**
		 * Buttons are 20 px square on macOS and 18 px elsewhere; the selected icon reuses the
		 * pressed icon, and the null border plus no focus make them look like bare icons.
		 */
		private JButton createActionButtons(String iconName, String iconSelectedName, String iconDisabledName, String cmd) {
			int size = UIUtils.isMacOs() ? 20: 18;
			JButton button = new JButton(UIUtils.getIconImage(this, iconName));
			button.setPressedIcon(UIUtils.getIconImage(this,iconSelectedName));
			button.setSelectedIcon(button.getPressedIcon());
			button.setDisabledIcon(UIUtils.getIconImage(this,iconDisabledName));
			
			button.setFocusPainted(false);
			button.setPreferredSize(new Dimension(size, size));
			button.setMaximumSize(new Dimension(size, size));
			button.setActionCommand(cmd);
			button.setBorder(null);
			button.setFocusable(false);
			button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			return button;
		}
		
		/**
		 * Works in two passes: the first picks a component from the cbType selection, then the
		 * mask and allowStaticValue can override it. Example: a mask with only the OGNL bit forces
		 * ognlCell, selects index 1 and shows the text field whatever was picked first; both bits
		 * with allowStaticValue false give the same result.
		 */
		protected void changeEditorMode() {
			JComponent toPlace = null;
			Component buttonPlace = null;
			isTypeEditor = false;
			if(getTypeQualifier() == null || getTypeQualifier().getEditionModeMask() == 0){
				toPlace = uneditableComponent;
			}else if(cbType.getSelectedIndex() == 1){
				toPlace = dynamicComponent;
			}else{
				isTypeEditor = true;
				// This branch creates the static editor even when the mask later switches to OGNL,
				// so the editor type must already be set whenever index 0 is selected.
				Editor editor = getOrCreateEditor(true);
				toPlace = editor.getComponent(true, false, true);
			}
			// mask bit 2: OGNL allowed, bit 1: static value allowed; a null qualifier allows neither
			int mask = getTypeQualifier() == null ? 0 : getTypeQualifier().getEditionModeMask();
			boolean ognlCapable = (mask & TypeQualifier.OGNL) > 0;
			boolean staticCapable = allowStaticValue && (mask & TypeQualifier.STATIC) >0;
			if (ognlCapable && staticCapable) {
				buttonPlace = cbType;
			} else if (ognlCapable) {
				buttonPlace = ognlCell;
				cbType.setSelectedIndex(1);
				isTypeEditor = false;
				toPlace = dynamicComponent;
			}else if(staticCapable){
				isTypeEditor = true;
				buttonPlace = staticCell;
				cbType.setSelectedIndex(0);
				Editor editor = getOrCreateEditor(true);
				toPlace = editor.getComponent(true, false, true);
			}else {
				buttonPlace = noneCell;
				toPlace = uneditableComponent;
			}
			// Preferred width is 60 px on macOS and 40 px elsewhere, so cbType and the fixed cells
			// take the same space.
			buttonPlace.setPreferredSize(new Dimension(UIUtils.isMacOs() ? 60 : 40, 10));
			// The control is swapped only when a different one is needed, which avoids removing
			// and re-adding the same component.
			if (buttonPanel.getComponentCount() > 0 && buttonPanel.getComponent(0) != buttonPlace) {
				buttonPanel.removeAll();
				buttonPanel.add(buttonPlace);
			}
			placeValueEditor(toPlace);
			// Validate and repaint so the swapped children are laid out and shown.
			this.validate();
			this.repaint();
		}

		/**
		 * Keeps at most one child in editorPanel; when the requested component is already shown,
		 * nothing is removed or re-added.
		 */
		private void placeValueEditor(JComponent toPlace) {
			if (editorPanel.getComponentCount() == 0) {
				editorPanel.add(toPlace);
				editorPanel.repaint();
			} else if (editorPanel.getComponentCount() > 0 && editorPanel.getComponent(0) != toPlace) {
				editorPanel.removeAll();
				editorPanel.add(toPlace);
				editorPanel.repaint();
			}
		}

		// TODO fall back to UNEDITABLE if type is null ?
		private Editor getOrCreateEditor(boolean setMode) {
			// Fails with NullPointerException whenever no editor type is set, even for a plain
			// lookup. With setMode false it returns currentStaticEditor without setup; with true
			// it fetches or creates the cached editor, passes it the factory, array generic type,
			// qualifier values and OGNL map, and makes it current.
			String type = getEditorType(); // use getEditorType to take into account arrays
			if (type == null) throw new NullPointerException("type is null");
			if (!setMode) {
				return currentStaticEditor;
			}

			// On a cache miss a MINI-sized editor is created for the type and stored for reuse.
			Editor ed = dynamicEditorMap.get(type);
			if(ed == null){
				ed = EditorFactory.getSharedFactory().createEditorForType(type, EditorFactory.EditorSize.MINI);
				dynamicEditorMap.put(type, ed);
			}
			currentStaticEditor = ed;
			// The factory is passed on every configuring call, so a later setFactory reaches
			// cached editors the next time they are fetched.
			if (ed instanceof FactoryEditor) {
				((FactoryEditor) ed).setFactory(getFactory());
			}
			// Example: type "Array/string" gives the array editor the generic type "string"; a
			// type without that prefix uses the presentation type instead.
			if(ed instanceof ArrayEditor){
				ArrayEditor arrEd = (ArrayEditor) ed;
				String genericType = getPresentationType();
				if(type != null && type.toLowerCase().startsWith("Array/".toLowerCase())){
					genericType = type.substring("Array/".length());
				}
				
				arrEd.setGenericType(genericType);
			}
			// Re-applies the current qualifier values and OGNL map each time, so changes made
			// through setupEditor reach the static editor here.
			ed.setupEditor(getQualifierValues(), getOgnlMap());
			return ed;
		}
		
		public void setEditorValue(Object val) {
			// Uses "any" as the presentation type.
			setEditorValue(val, "any");
		}
		
		/**
		 * Rejects null with a RuntimeException. Values of kind "ognl" or "static" are applied
		 * directly. Other TypeQualifierValues are first converted into an intermediate value
		 * according to the qualifier class, and the branches below then turn that value into a
		 * mode and content.
		 */
		public void setEditorValue(Object val, String presentationType) {
			setPresentationType(presentationType);
			dynamicTextField.setText("");
			if(val != null){
				Object oldStyleValue = null;
				if (val instanceof TypeQualifierValue) {
					TypeQualifierValue editorValue = (TypeQualifierValue) val;
					setTypeQualifier(editorValue.getTypeQualifier());
					setEditorType(((TypeQualifierValue) val).getType()); // First before create the editor (Array/... symbols)
					// OGNL kind: select index 1 and rebuild before setting the text, because the
					// mask may still force static mode.
					if ("ognl".equals(editorValue.getKind())) {
						cbType.setSelectedIndex(1);
						changeEditorMode();
						dynamicTextField.setText(editorValue.getContentValue());
						return;
					} else if ("static".equals(editorValue.getKind())) {
						cbType.setSelectedIndex(0);
						changeEditorMode();
						try {
							// Static kind: the stored string is converted to an object for the
							// editor type; if conversion fails, it is logged at debug level and
							// the editor receives null.
							Object value = TypeConverter.getSharedConverter().toObject(editorValue.getType(), editorValue.getContentValue(), getFactory());
							getOrCreateEditor(true).setEditorValue(value);
						} catch (Exception e) {
							LoggerFactory.getLogger(getClass()).debug("Convertion error : " + e.getMessage());
							getOrCreateEditor(true).setEditorValue(null);
						}
						dynamicTextField.setText("");
						return;
					}else {
						// A failure in any of these conversions is printed and leaves the
						// intermediate value null, which ends in the final static branch with a
						// null value. A non-null value that is not a TypeQualifierValue ends there
						// too.
						try {
							// try to fail silently if content is corrupted (editor type does not match)
							// TODO: Warn user editor is corrupted
							if (getTypeQualifier() instanceof TQDefaultValue) {
								String content = editorValue.getContentValue();
								oldStyleValue = (DefaultValue) new DefaultValueConvertor().toObject(content, factory, new ConvertorContext());
							} else if (getTypeQualifier() instanceof TQLinkedEnumeration) {
								String content = editorValue.getContentValue();
								oldStyleValue = (DynamicLinkedParameter) new DynamicLinkedParameterConvertor().toObject(content, factory, new ConvertorContext());
							}else if(getTypeQualifier() instanceof TQVisibleEditor){
								String content = editorValue.getContentValue();
								if(content != null && content.indexOf('/') != -1){
									content = content.substring(0, content.indexOf('/'));
								}
								if(content.startsWith("#")){
									content = content.substring(1);
								}
								oldStyleValue = new LegacyTransformation("#"+content, "boolean");
							}else if(getTypeQualifier() instanceof TQNotVisibleEditor){
								String content = editorValue.getContentValue();
								if(content != null && content.indexOf('/') != -1){
									content = content.substring(0, content.indexOf('/'));
								}
								if(content.startsWith("#")){
									content = content.substring(1);
								}
								oldStyleValue = new LegacyTransformation("#"+content, "boolean");
							}else if(getTypeQualifier() instanceof TQSDKExpression){
								String content = editorValue.getContentValue();
								// #this becomes #__current
								content = content.replace("#this.", "#__current.");
								// Example: "#this.name > 0" becomes "#__current.name > 0", shown
								// as a boolean OGNL expression.
								oldStyleValue = new LegacyTransformation(content, "boolean");
							}else {
								// Any other qualifier reads its value directly through the
								// factory.
								oldStyleValue = editorValue.getDirectValue(factory);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				// Old default values switch the qualifier to "defaultValue". The dynamic kind
				// becomes OGNL text "#" plus the content; the static kind is converted with its
				// static type; any other kind only clears the text. Here the mode switch happens
				// through cbType's listener.
				if (oldStyleValue instanceof DefaultValue) {
					setTypeQualifier(TypeQualifierFactory.getDefaultFactory().getTypeQualifier("defaultValue"));
					DefaultValue value = (DefaultValue) oldStyleValue;
					if (value.getType() == DefaultValue.DYNAMIC) {
						setEditorType(getTypeQualifier().getEditorType(presentationType));
						cbType.setSelectedIndex(1);
						dynamicTextField.setText("#" + value.getContentValue());
					} else if (value.getType() == DefaultValue.STATIC) {
						setEditorType(value.getStaticType());
						cbType.setSelectedIndex(0);
						try {
							Object staticValue = TypeConverter.getSharedConverter().toObject(value.getStaticType(), value.getContentValue(), getFactory());
							getOrCreateEditor(true).setEditorValue(staticValue);
						} catch (Exception e) {
							getOrCreateEditor(true).setEditorValue(null);
						}
						dynamicTextField.setText("");
					} else {
						dynamicTextField.setText("");
					}
				} else if (oldStyleValue instanceof DynamicLinkedParameter) {
					// Example: parameter "vm" with derived attribute "name" becomes the OGNL text
					// "#vm.name".
					setTypeQualifier(TypeQualifierFactory.getDefaultFactory().getTypeQualifier("linkedEnumeration"));
					DynamicLinkedParameter value = (DynamicLinkedParameter) oldStyleValue;
					setEditorType(getTypeQualifier().getEditorType(presentationType));
					cbType.setSelectedIndex(1);
					changeEditorMode();
					String txt = "#" + value.getParameterName() + "." + value.getDerivedAttributeName();
					dynamicTextField.setText(txt);
				} else if (oldStyleValue instanceof LegacyTransformation) {
					// Uses the type and expression prepared above, currently always "boolean" with
					// a "#"-prefixed or rewritten expression.
					setEditorType(((LegacyTransformation) oldStyleValue).type);
					cbType.setSelectedIndex(1);
					changeEditorMode();
					String txt = ((LegacyTransformation) oldStyleValue).ognlString;
					dynamicTextField.setText(txt);
				} else {
					// Plain values go to static mode with the editor type the qualifier gives for
					// the presentation type.
					String type = getTypeQualifier().getEditorType(presentationType);
					setEditorType(type);
					cbType.setSelectedIndex(0);
					changeEditorMode();
					getOrCreateEditor(true).setEditorValue(oldStyleValue);
					dynamicTextField.setText("");
				}
			} else {
				throw new RuntimeException("Value cannot be null");
			}
		}

		/**
		 * Applies editability, then re-places the static editor's component; it is passed as
		 * selected only when not editable. A selected row turns this panel opaque with the
		 * selection blue.
		 */
		public JComponent getComponent(boolean editableMode, boolean isSelected, boolean hasBorder) {
			setEditable(editableMode);
			if (isTypeEditor) {
				placeValueEditor(getOrCreateEditor(false).getComponent(editableMode, isSelected && ! editableMode,hasBorder));
			}
			if (isSelected) {
				this.setOpaque(true);
				this.setBackground(UIUtils.dunesBlueSelection);
			} else {
				this.setOpaque(false);
			}
			return this;
		}

		/**
		 * Only stores the map and values; they reach the static editor at its next configuring
		 * fetch.
		 */
		public void setupEditor(List<TypeQualifierValue> tqv, Map<String, ?> ognlMap) {
			setOgnlMap(ognlMap);
			setQualifierValues(tqv);
		}

		/**
		 * Returns the edited TypeQualifierValue
		 * @return null if the static value cannot be converted.
		 */
		public Object getEditorValue() {
			// OGNL mode returns the raw text even when getOgnlError reports a parse error.
			if (cbType.getSelectedIndex() == 1) {
				String str = dynamicTextField.getText();
				String type = getEditorType();
				return TypeQualifierValue.createOgnlTypeQualifierValue(getTypeQualifier(), type, str);
			} else {
				try {
					// reuse the current static editor without reconfiguring it
					Object val = getOrCreateEditor(false).getEditorValue();
					// Static mode converts the editor's object back to a string for the editor
					// type. Any exception, including one from a missing static editor, is printed
					// and yields null.
					String str = TypeConverter.getSharedConverter().toString(getEditorType(), val);
					String type = getEditorType();
					return TypeQualifierValue.createStaticTypeQualifierValue(getTypeQualifier(), type, str);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		/**
		 * Forwards to the static editor only if one has been created, then repaints the OGNL
		 * panel.
		 */
		public void endEdition() {
			if (getOrCreateEditor(false) != null) {
				getOrCreateEditor(false).endEdition();
			}
			dynamicComponent.repaint(); //refresh ognl
		}

		/**
		 * Always 0 for this editor.
		 */
		public int clickCount() {
			return 0;
		}

		/**
		 * Toggles cbType, the static editor and the helper buttons together; the script button's
		 * enabled state still follows allowActionLinking. In read-only mode the text field keeps
		 * its text but drops its border and background. The field is enabled again on every
		 * editable call but never disabled here.
		 */
		public void setEditable(boolean f) {
			cbType.setEnabled(f);
			if (getOrCreateEditor(false) != null) {
				getOrCreateEditor(false).setEditable(f);
			}
			linkPanel.setVisible(f);
			chooseButton.setVisible(f);
			scriptModuleButton.setVisible(f);
			scriptModuleButton.setEnabled(allowActionLinking);

			if (f) {
				dynamicTextField.setEnabled(true);
				dynamicTextField.setEditable(true);
				dynamicTextField.setOpaque(true);
				dynamicTextField.setBackground(linkColor);
				dynamicTextField.setBorder(dynamicTexgFieldBorder);
			} else {
				dynamicTextField.setEditable(false);
				dynamicTextField.setOpaque(false);
				dynamicTextField.setBorder(null);
			}
		}

		protected EventListenerList listenerList = new EventListenerList();
		protected String actionCommand;

		/**
		 * Command placed in the events from fireActionPerformed; it stays null until set.
		 */
		public void setActionCommand(String val) {
			actionCommand = val;
		}

		public void addActionListener(ActionListener l) {
			listenerList.add(ActionListener.class, l);
		}

		public void removeActionListener(ActionListener l) {
			listenerList.remove(ActionListener.class, l);
		}

		/**
		 * The listener list stores class and listener in pairs, so it is walked two slots at a
		 * time from the end, notifying the most recently added listener first.
		 */
		public void fireActionPerformed() {
			ActionEvent ae = new ActionEvent(this, 10, actionCommand);
			Object[] listeners = listenerList.getListenerList();
			for (int i = listeners.length-2; i>=0; i-=2) {
				if (listeners[i]== ActionListener.class) {
					((ActionListener)listeners[i+1]).actionPerformed(ae);
				}
			}
		}

		/**
		 * Only repaints; there is no data to reload.
		 */
		public void initializeData() {
			this.repaint();
		}

		public void selectAll() {
		}

		/**
		 * Stored only; cached static editors get it at their next configuring fetch.
		 */
		public void setFactory(IVSOFactoryClient factory) {
			this.factory = factory;
		}

		/**
		 * @return IVSOFactoryClient
		 */
		public IVSOFactoryClient getFactory() {
			return factory;
		}

		/**
		 * Renders the mode combos with a new label per cell; entries starting with "S" get the
		 * static icon, "O" the dynamic icon, and the empty entry of noneCell gets none.
		 */
		private static class LocalComboBoxRenderer extends JLabel implements ListCellRenderer {
			private static Icon _iconStatic = UIUtils.getIconImage(LocalComboBoxRenderer.class,"/ch/dunes/gui/graphics/icons/Default-static-16x16.png");
			private static Icon _iconDynamic = UIUtils.getIconImage(LocalComboBoxRenderer.class,"/ch/dunes/gui/graphics/icons/Default-dynamic-16x16.png");
			public Component getListCellRendererComponent(
					JList list,
					Object value,
					int index,
					boolean isSelected,
					boolean cellHasFocus) {
				JLabel item = new JLabel();
				item.setFont(VCOFonts.FIELD);
				item.setForeground(VCOColors.FIELDTEXT_EDITABLE);
				item.setOpaque(true);
				// Focus and selection share the selection colour; all other cells use the editable
				// field background.
				if (cellHasFocus) {
					item.setBackground(VCOColors.SELECTION);
				} else if (isSelected) {
					item.setBackground(VCOColors.SELECTION);
				} else {
					item.setBackground(VCOColors.FIELDBACKGROUND_EDITABLE_COLOR2);
				}

				Icon icon = null;
				if (value instanceof String && ((String)value).startsWith("S")) {
					icon = _iconStatic;
				} else if (value instanceof String && ((String)value).startsWith("O")) {
					icon = _iconDynamic;
				}
				item.setToolTipText(value.toString());
				item.setIcon(icon);
				return item;
			}
		}

		/**
		 * Draws a 16x16 icon: in mode 1 an arrow head rotated half a turn around the point (x+12,
		 * y+6), otherwise a 12x12 outline square inset 2 px.
		 */
		private class LocalCheckIcon implements Icon {
			int mode; // 0 Square, 1 Arrow
			boolean enabled;
			public LocalCheckIcon(int mode, boolean enabled) {
				this.mode = mode;
				this.enabled = enabled;
			}
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// Antialiasing is switched on only when the system property is true, and reset to
				// default at the end so the shared Graphics is not left changed.
				if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
					((Graphics2D) g).setRenderingHint(
						RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				}
				// The colour depends on the host component's enabled state, not on the enabled
				// field.
				if (c.isEnabled()) {
					g.setColor(UIUtils.dunesGrayText);
				} else {
					g.setColor(UIUtils.dunesGray50);
				}
				if (mode == 1) {
					int size = 12;
					int px = x + size, py = y + size/2;
					GeneralPath path = ArrowHead.createArrowHead2(size, px, py, null);
					path.transform(AffineTransform.getRotateInstance(Math.PI, px, py));
					((Graphics2D)g).fill(path);
				} else {
					g.drawRect(x + 2, y + 2, getIconWidth() -4 , getIconHeight() - 4);
				}
				if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
					((Graphics2D) g).setRenderingHint(
						RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_DEFAULT);
				}
			}

			public int getIconWidth() {
				return 16;
			}
			public int getIconHeight() {
				return 16;
			}
		}

		/**
		 * Stores only; the layout follows the new qualifier at the next changeEditorMode.
		 */
		public void setTypeQualifier(TypeQualifier qual) {
			currentQualifier = qual;
		}

		public TypeQualifier getTypeQualifier(){
			return currentQualifier;
		}
		
		/**
		 * Builds the chooser's starting choice from text that starts with "#", without the "#".
		 * The OGNL map is copied before the dialog sees it. A null result, such as a cancel,
		 * leaves the text unchanged.
		 */
		protected void chooseLink() {
			Window w = UIUtils.getParentWindow(this);
			Map<String, ?> map = new Hashtable<>(getOgnlMap());
			DynamicLinkedParameter old = null;
			String oldStr = dynamicTextField.getText();
			if (oldStr.startsWith("#")) {
				old = new DynamicLinkedParameter(oldStr.substring(1), null);
			}
			DynamicLinkedParameter result = LinkedAttributeChooser.chooserLinkedElement(w, getEditorType(), old, map);
			if (result != null) {
				dynamicTextField.setText(result.getOgnlInvocation());
			}
		}

		/**
		 * Passes the current text and factory to the script module chooser; only a non-null result
		 * replaces the text.
		 */
		protected void chooseScriptModule() {
			Window w = UIUtils.getParentWindow(this);
			Map<String, ?> map = new Hashtable<>(getOgnlMap());
			String old = dynamicTextField.getText();
			String result = LinkedScriptModuleChooser.chooseLinkedElement(w, getEditorType(), old, map,  getFactory());
			if (result != null) {
				dynamicTextField.setText(result);
			}
		}

		public void invalidateTitle() {
			// NOP
		}
		
		/**
		 * Returns the form stored by setEditorType, with at most one leading "Array/".
		 */
		protected String getEditorType() {
			return editorType;
		}
		
		protected void setEditorType(String editorType) {
			// remove "Array/"
			while(editorType != null && editorType.length() > 1 && editorType.indexOf("Array/", 1) !=-1){
				editorType = editorType.substring("Array/".length());
			}
			this.editorType = editorType;
		}
		
		public Editor getStaticEditor() {
			// Can return null before any static editor exists, and throws when no editor type is
			// set.
			return getOrCreateEditor(false);
		}
		
		public void refresh() {
		}

		
		/**
		 * @return the presentationType
		 */
		public String getPresentationType() {
			return presentationType;
		}

		/**
		 * @param presentationType the presentationType to set
		 */
		public void setPresentationType(String presentationType) {
			this.presentationType = presentationType;
		}

		public boolean isAllowActionLinking() {
			return allowActionLinking;
		}
		
		public void setAllowActionLinking(boolean allowActionLinking) {
			// Takes effect on the button at once; setEditable applies it again on every call.
			this.allowActionLinking = allowActionLinking;
			scriptModuleButton.setEnabled(allowActionLinking);
		}
		
		private void setupDynamicTextFieldBorderColor() {
			// Grey text with the localized hint tooltip for a valid expression; red text with the
			// parser message as tooltip for an invalid one.
			Color fColor = UIUtils.dunesGrayText;
			String error = getOgnlError(dynamicTextField.getText());
			if(error != null){
				fColor = Color.red;
				dynamicTextField.setToolTipText(error);
			}else{
				dynamicTextField.setToolTipText(_localizator.getResourceString("OGNL_INVOCATION"));
			}
			dynamicTextField.setForeground(fColor);
		}
		
		/**
		 * Check the ognl expression and return the error message (or null if no error
		 * @param expression the expression to check
		 * @return the error message (or null if no error)
		 */
		public String getOgnlError(String expression) {
			// Checks nothing and returns null unless the CHECK_OGNL_EXPRESSION preference is on. A
			// parse exception with a null message also returns null and is treated as valid.
			if (Application.getDefaultApplication().getBooleanPreference("CHECK_OGNL_EXPRESSION")) {
				try {
					Reflector.parseExpression(expression);
				} catch (Exception e) {
					return e.getMessage();
				}
			}
			return null;
		}
		
		//used to transform old style expressions into a new style with TQValue
		private class LegacyTransformation {
			/**
			 * Pairs converted OGNL text with the editor type; setEditorValue reads both fields to
			 * set the type and text in OGNL mode.
			 */
			public String ognlString;
			public String type;
			
			public LegacyTransformation(String val, String t) {
				ognlString = val;
				type = t;
			}
		}
		
		/**
		 * @return the allowStaticValue
		 */
		public boolean isAllowStaticValue() {
			return allowStaticValue;
		}

		/**
		 * @param allowStaticValue the allowStaticValue to set
		 */
		public void setAllowStaticValue(boolean allowStaticValue) {
			// Stored only; it applies at the next changeEditorMode.
			this.allowStaticValue = allowStaticValue;
		}
	}
