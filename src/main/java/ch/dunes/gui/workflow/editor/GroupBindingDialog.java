/*
 * Modal dialog that lets the user pick several workflow bindings from a table and group them under
 * one composite parameter. Each change to the table selection, the parameter name or the option
 * boxes reruns a chain of checks; the first failure sets the header message and disables Accept. A
 * selection change also rebuilds the composite type's fields from the chosen bindings. On Accept,
 * the selected bindings are rewritten to export as name.field, and a Result carries the parameter
 * name, its type string and the update flag. Cancel or closing the window leaves the result null,
 * so callers show the dialog and then read getResult.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.FormHelper;
import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.CompositeTypeDefinitionPanel;
import ch.dunes.gui.editor.CompositeTypeDefinitionPanel.EditMode;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.CompositeTypeDefinition.FieldDefinition;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class GroupBindingDialog extends JDialog {

   private static final long serialVersionUID = 1L;

   /**
    * Columns in declaration order; the ordinal of each constant is its model column index.
    */
   private enum Columns {
      Name("Local Parameter", String.class), Type("Type", String.class);

      public final String headerName;
      public final Class<?> valuesClass;

      Columns(final String headerName, final Class<?> valuesClass) {
         this.headerName = headerName;
         this.valuesClass = valuesClass;
      }

      /**
       * Tags each table column with its constant as identifier so that JTable.getColumn(Columns.X)
       * can find it; the table must already have one column per constant.
       */
      public static void initializeColumns(final JTable table) {
         final TableColumnModel columnModel = table.getColumnModel();

         int next = 0;
         for (final Columns column : Columns.values()) {
            columnModel.getColumn(next++).setIdentifier(column);
         }
      }

      /**
       * Maps a model column index to its constant by ordinal; an index outside 0..1 throws
       * ArrayIndexOutOfBoundsException.
       */
      public static Columns fromIndex(final int index) {
         return Columns.values()[index];
      }

   }

   /**
    * Read-only table model with one row per binding; rows keep the order of the collection given
    * to the constructor.
    */
   private class BindingTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;

      /**
       * Own list, filled once in the constructor, so the row indexes used by getSelectedBindings
       * stay stable while the dialog is open.
       */
      private final List<BindingElement> bindings = new ArrayList<BindingElement>();

      public BindingTableModel(final Collection<BindingElement> bindings) {
         this.bindings.addAll(bindings);
      }

      @Override
      public int getRowCount() {
         return bindings.size();
      }

      @Override
      public String getColumnName(final int column) {
         return Columns.fromIndex(column).headerName;
      }

      @Override
      public Class<?> getColumnClass(final int columnIndex) {
         return Columns.fromIndex(columnIndex).valuesClass;
      }

      @Override
      public int getColumnCount() {
         return Columns.values().length;
      }

      @Override
      public Object getValueAt(final int rowIndex, final int columnIndex) {
         final BindingElement binding = bindings.get(rowIndex);
         final Columns col = Columns.fromIndex(columnIndex);

         switch (col) {
         case Name:
            return binding.getLocalName();
         case Type:
            return binding.getType();
         default:
            return null;
         }
      }
   }

   private HyperTextArea headerArea;
   private JTable bindingTable;
   private CompositeTypeDefinitionPanel definitionPanel;
   private JCheckBox bindAsIteratorCheckBox;
   private JRadioButton asParameterButton;
   private JRadioButton asAttributeButton;
   private JCheckBox updateExistingParameterCheckBox;

   private final BindingTableModel tableModel;

   /**
    * Text model for the parameter name field, so any edit made by typing or by setText reruns the
    * form validation.
    */
   private class SimpleStringDocument extends PlainDocument {

      private static final long serialVersionUID = 1L;

      private SimpleStringDocument() {
         addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(final DocumentEvent e) {
               updateFormValidation();
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
               updateFormValidation();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
               updateFormValidation();
            }
         });
      }

      /**
       * Reads the whole content, from offset 0 to the current length, so the checked
       * BadLocationException is rethrown unchecked.
       */
      public String getText() {
         try {
            return getText(0, getLength());
         } catch (final BadLocationException e) {
            throw new RuntimeException(e);
         }
      }

      /**
       * Clears then inserts, which fires two document events and so two validations; a null text
       * just leaves the document empty.
       */
      public void setText(final String text) {
         try {
            remove(0, getLength());
            if (text != null) {
               insertString(0, text, null);
            }
         } catch (final BadLocationException e) {
            throw new RuntimeException(e);
         }
      }

   }

   private final SimpleStringDocument parameterName = new SimpleStringDocument();
   private final BindingMapEditorDelegate delegate;
   private final boolean isInputMode;
   /**
    * Set only by the two actions: null after cancel or close, a built Result after accept.
    */
   private Result result;

   /**
    * Clears the result before hiding, so a null getResult tells the caller the dialog was
    * dismissed.
    */
   private final Action actionCancel = new AbstractAction("cancel", null) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(final ActionEvent e) {
         result = null;
         setVisible(false);
         dispose();
      }
   };

   private final Action actionAccept = new AbstractAction("accept", null) {
      private static final long serialVersionUID = 1L;

      // Builds the result before dispose, while the table selection and definition panel still
      // hold the user's choices; it runs only when validation has left this action enabled.
      @Override
      public void actionPerformed(final ActionEvent e) {
         result = prepareResult();
         setVisible(false);
         dispose();
      }
   };

   /**
    * Shared by the definition panel and both option checkboxes so that any change in them
    * revalidates the form.
    */
   private ChangeListener validationTrigger = new ChangeListener() {

      @Override
      public void stateChanged(final ChangeEvent e) {
         updateFormValidation();
      }
   };

   /**
    * The bindings list is copied into the table model; the delegate is asked whether a typed
    * parameter name is valid. Building the UI here means every control exists before the dialog is
    * shown.
    */
   public GroupBindingDialog(final Window owner, final List<BindingElement> bindings, BindingMapEditorDelegate delegate, final boolean isInputMode) {
      super(owner);
      setModal(true);

      this.delegate = delegate;
      this.isInputMode = isInputMode;

      tableModel = new BindingTableModel(bindings);

      createUI();
   }

   private void createUI() {
      final Container contentPane = getContentPane();
      contentPane.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
      contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
      setTitle("Group Binding");

      // Routes the window close button through the cancel action, so closing by the title bar also
      // yields a null result.
      addWindowListener(new WindowAdapter() {

         @Override
         public void windowClosing(final WindowEvent event) {
            final Window w = event.getWindow();
            final ActionEvent e = new ActionEvent(w, ActionEvent.ACTION_PERFORMED, "cancel");
            actionCancel.actionPerformed(e);
         }
      });

      // Order matters: the header must exist before any validation writes to it, and the main
      // panel must create definitionPanel and the checkboxes before the defaults and the first
      // regeneration trigger updateFormValidation.
      createHeader(contentPane);
      createMainPanel(contentPane);

      createButtonBar(contentPane);
      // Selecting the checkbox fires its change listener, which runs updateFormValidation; that is
      // why this call comes after createMainPanel.
      setDefaultValues();
      // With no row selected yet, this leaves the field list empty and the first validation fails
      // with the no-selection message, which keeps Accept disabled.
      regenerateCompositeType();

      // Puts back the default header text after the first validation wrote its error; Accept keeps
      // the disabled state that validation set.
      setHeaderStatusMessage(null);

      pack();
      // Overrides the packed size with a fixed 400 by 600.
      setSize(400, 600);
      UIUtils.centerWindow(this);
   }

   private void setDefaultValues() {
      updateExistingParameterCheckBox.setSelected(true);
   }

   /**
    * Returns the bindings for the selected rows in ascending row order, or an empty list when
    * nothing is selected.
    */
   private List<BindingElement> getSelectedBindings() {
      final int[] selectedRows = bindingTable.getSelectedRows();

      final List<BindingElement> selectedBindings = new ArrayList<BindingElement>();
      for (final int selectedRow : selectedRows) {
         selectedBindings.add(tableModel.bindings.get(selectedRow));
      }

      return selectedBindings;
   }

   /**
    * Rebuilds the composite fields from the current selection and, if the name field is empty,
    * proposes a parameter name shared by the selected bindings' export names.
    */
   private void regenerateCompositeType() {
      final List<BindingElement> selectedBindings = getSelectedBindings();

      // Runs only while the name is empty, so a name that was typed or proposed earlier is never
      // replaced.
      if (parameterName.getText().isEmpty()) {
         String existingParameter = null;
         // Takes the prefix before the first dot of the first dotted export name; each later
         // export name must start with that prefix plus a dot, otherwise no name is proposed.
         // Example: "user.name" and "user.age" give "user", while "user.name" and "acct.id" give
         // none. Null export names are skipped.
         for (final BindingElement binding : selectedBindings) {
            if (binding.getExportName() == null) {
               continue;
            }

            if (existingParameter == null) {
               if (binding.getExportName().indexOf('.') != -1) {
                  existingParameter = binding.getExportName().substring(0, binding.getExportName().indexOf('.'));
               }
            } else {
               if (!binding.getExportName().startsWith(existingParameter.concat("."))) {
                  existingParameter = null;
                  break;
               }
            }
         }

         // A null proposal clears the field; a non-null one fires document events that rerun
         // validation.
         parameterName.setText(existingParameter);
      }

      String paramName = parameterName.getText();
      // The existing-parameter prefix is used to name fields only when the update box is checked;
      // otherwise fields take the bindings' local names.
      if (paramName.isEmpty() || !updateExistingParameterCheckBox.isSelected()) {
         paramName = null;
      }

      final List<FieldDefinition> existingFields = definitionPanel.getFields();
      // The new list has one field per selected binding, in the same order; prepareResult relies
      // on this index pairing.
      definitionPanel.setFields(generateTypeFields(selectedBindings, existingFields, paramName));
      updateFormValidation();
   }

   /**
    * Names each field after its binding: the local name, or the part of the export name after
    * "prefix." when it has that prefix. Example: prefix "user", export "user.fullName", local
    * "name" gives field "fullName". Types come from the bindings.
    */
   protected static List<FieldDefinition> generateTypeFields(final List<BindingElement> selectedBindings, final List<FieldDefinition> existingFields,
            final String existingParamName) {
      final List<FieldDefinition> fields = new ArrayList<FieldDefinition>();
      for (final BindingElement binding : selectedBindings) {
         String fieldName = binding.getLocalName();
         if (existingParamName != null && binding.getExportName() != null && binding.getExportName().startsWith(existingParamName.concat("."))) {
            fieldName = binding.getExportName().substring(existingParamName.length() + 1);
         }
         final FieldDefinition field = new FieldDefinition(binding.getType(), fieldName);
         fields.add(field);
      }
      return fields;
   }

   private void createMainPanel(final Container contentPane) {
      final JPanel mainPanel = new JPanel(new GridBagLayout());
      mainPanel.setOpaque(false);
      mainPanel.setBorder(new EmptyBorder(4, 4, 0, 4));

      // Each create method receives the next free grid row and returns the row after its last one,
      // so the sections stack in this order.
      int line = 0;
      line += createBindingSelectionPanel(mainPanel, line);
      line += createWorkflowParameterPanel(mainPanel, line);
      line += createOptionsPanel(mainPanel, line);

      definitionPanel = new CompositeTypeDefinitionPanel(mainPanel);
      definitionPanel.addChangeListener(validationTrigger);
      definitionPanel.setEditMode(EditMode.NameCustomization);

      contentPane.add(mainPanel);
   }

   private void createHeader(final Container contentPane) {
      headerArea = new HyperTextArea();
      headerArea.setOpaque(false);
      headerArea.setEnabled(true);
      headerArea.setEditable(false);

      final Border inBorder = new EmptyBorder(4, 4, 4, 4);
      final Border outBorder = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);

      final Border fullBorder = new CompoundBorder(outBorder, inBorder);

      headerArea.setBorder(fullBorder);

      setHeaderStatusMessage(null);
      contentPane.add(headerArea);
   }

   /**
    * Runs the checks in a fixed order and keeps only the first failure: selection, parameter name,
    * iterator rule, then the definition panel's own check. A null message means the form is valid
    * and enables Accept.
    */
   private void updateFormValidation() {
      String validationMessage = validateBindingSelection();
      if (validationMessage == null) {
         validationMessage = validateParameterName();
      }

      if (validationMessage == null) {
         validationMessage = validateIteratorSelection();
      }

      if (validationMessage == null) {
         validationMessage = definitionPanel.validateData();
      }

      setHeaderStatusMessage(validationMessage);
      actionAccept.setEnabled(validationMessage == null);
   }

   private String validateBindingSelection() {
      if (getSelectedBindings().isEmpty()) {
         return "At least one binding must be selected for group binding";
      }
      return null;
   }

   /**
    * Array-typed bindings cannot be grouped as an iterator; the error names the first such binding
    * in selection order.
    */
   private String validateIteratorSelection() {
      final boolean isIterator = bindAsIteratorCheckBox.isSelected();
      if (isIterator) {
         final List<BindingElement> selectedBindings = getSelectedBindings();
         for (final BindingElement binding : selectedBindings) {
            if (ch.dunes.model.type.Type.isArray(binding.getType())) {
               return String.format("Selected binding '%s' is an Array and cannot be bound as iterator", binding.getLocalName());
            }
         }
      }

      return null;
   }

   /**
    * Besides returning a message, this toggles the update checkbox: it is enabled only when the
    * delegate rejects the name. A rejected name is an error unless the box is checked.
    */
   private String validateParameterName() {
      final String name = parameterName.getText();
      if (name.length() == 0) {
         return "Parameter name cannot be empty";
      }

      if (!delegate.isElementNameValid(null, parameterName.getText())) {
         updateExistingParameterCheckBox.setEnabled(true);
         if (!updateExistingParameterCheckBox.isSelected()) {
            return String.format("Parameter with name '%s' already exists", parameterName.getText());
         }
      } else {
         // Disabling does not clear the selection, so the box keeps its checked default and
         // prepareResult still reads it as selected.
         updateExistingParameterCheckBox.setEnabled(false);
      }

      return null;
   }

   private int createBindingSelectionPanel(final Container container, int line) {
      FormHelper.addDescriptionToContainer(container, line++, "Select the bindings to be grouped in a single parameter");

      bindingTable = new JTable(tableModel);
      bindingTable.setBorder(new CompoundBorder(new MatteBorder(0, 1, 0, 1, VCONimbusStyle.TABLE_BORDER), new EmptyBorder(0, 4, 0, 4)));
      bindingTable.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
      bindingTable.setSelectionBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
      bindingTable.setFillsViewportHeight(true);

      bindingTable.getTableHeader().setPreferredSize(VSOUIUtils.TABLE_HEADER_PREFERRED_SIZE);
      bindingTable.getTableHeader().setDefaultRenderer(new VMASortableTableHeader());
      // Multiple interval selection allows grouping any subset of rows, including ones that are
      // not next to each other.
      bindingTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      Columns.initializeColumns(bindingTable);

      bindingTable.getColumn(Columns.Name).setCellRenderer(new VMATableCell());
      bindingTable.getColumn(Columns.Type).setCellRenderer(new VMATableCell());

      // Every selection change rebuilds the field list from the selected rows.
      bindingTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

         @Override
         public void valueChanged(final ListSelectionEvent e) {
            regenerateCompositeType();
         }
      });

      final JScrollPane scroll = new JScrollPane(bindingTable);
      scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
      FormHelper.addToContainer(container, line++, "Bindings - ", scroll, GridBagConstraints.BOTH);

      return line;
   }

   private int createOptionsPanel(final Container container, int line) {
      final JPanel optionsPanel = new JPanel();
      optionsPanel.setOpaque(false);
      optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

      updateExistingParameterCheckBox = new JCheckBox("Update existing parameter");
      updateExistingParameterCheckBox.addChangeListener(validationTrigger);
      updateExistingParameterCheckBox.setEnabled(false);
      optionsPanel.add(updateExistingParameterCheckBox);

      bindAsIteratorCheckBox = new JCheckBox("Bind as Iterator");
      bindAsIteratorCheckBox.addChangeListener(validationTrigger);
      optionsPanel.add(bindAsIteratorCheckBox);

      FormHelper.addToContainer(container, line++, "Options - ", optionsPanel, GridBagConstraints.HORIZONTAL);

      return line;
   }

   private int createWorkflowParameterPanel(final Container container, int line) {
      final JPanel optionsPanel = new JPanel();
      optionsPanel.setOpaque(false);
      optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

      // Backing the field with parameterName makes typing run validation, and makes the typed text
      // the name read by regenerateCompositeType and prepareResult.
      final JTextField nameField = FormHelper.addTextFieldToContainer(container, line++, "Parameter name - ");
      nameField.setDocument(parameterName);

      return line;
   }

   private void createButtonBar(final Container contentPane) {
      final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
      buttonPanel.setOpaque(true);
      buttonPanel.setBackground(VSOUIUtils.dunesControlBackground);
      buttonPanel.setBorder(VCONimbusBorders.TABLE_BORDER);

      final JButton defineButton = UIUtils.createButton("Accept", "accept", null, actionAccept);
      final JButton cancelButton = UIUtils.createButton("Cancel", "cancel", null, actionCancel);

      buttonPanel.add(cancelButton);
      buttonPanel.add(defineButton);

      contentPane.add(buttonPanel);
      // Escape anywhere in the focused dialog runs the cancel action through the cancel button's
      // maps.
      cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
      cancelButton.getActionMap().put("cancel", actionCancel);
   }

   /**
    * A non-null message is shown under the title; null restores the default description. The
    * minimum size follows the new preferred size so that the layout does not shrink the header
    * below its text.
    */
   private void setHeaderStatusMessage(final String message) {
      if (message != null) {
         headerArea.setText(String.format("<t>Bind Parameters as Group</t>\n\t<e>%s</e>", message));
      } else {
         headerArea.setText("<t>Bind Parameters as Group</t>\n\t<i>Bind multiple parameters to a single composite parameter</i>");
      }

      headerArea.setMinimumSize(headerArea.getPreferredSize());
   }

   /**
    * Immutable outcome of an accepted dialog; only prepareResult creates it.
    */
   public static class Result {

      public final List<BindingElement> bindings;
      public final String parameterName;
      public final boolean updateExisting;
      public final String type;
      public final String attributeValue;

      private Result(final List<BindingElement> bindings, final String parameterName, final String type, final boolean updateExisting, final String attributeValue) {
         this.bindings = bindings;
         this.parameterName = parameterName;
         this.type = type;
         this.updateExisting = updateExisting;
         this.attributeValue = attributeValue;
      }
   }

   /**
    * Pairs the selected bindings and the definition panel's fields by index and writes each
    * binding's export name as parameter plus "." plus field name, for example "user.fullName",
    * along with the iterator flag. This changes the caller's BindingElement objects in place.
    */
   private Result prepareResult() {
      final List<BindingElement> selectedBindings = getSelectedBindings();
      final List<FieldDefinition> fields = definitionPanel.getFields();
      final String paramName = parameterName.getText();
      final boolean iterator = this.bindAsIteratorCheckBox.isSelected();

      for (int i = 0; i < selectedBindings.size(); i++) {
         final BindingElement binding = selectedBindings.get(i);
         final FieldDefinition field = fields.get(i);

         binding.setExportName(paramName + "." + field.name);
         binding.setIterator(iterator);
      }

      final CompositeTypeDefinition definition = new CompositeTypeDefinition(definitionPanel.getTypeName(), fields);
      // As an iterator the parameter gets the array type of the composite definition; otherwise it
      // gets the definition's own string.
      final String parameterType = iterator ? ch.dunes.model.type.Type.createArrayType(definition.toString()) : definition.toString();
      // Carries every binding from the table, with only the selected ones rewritten above;
      // attributeValue is always null here.
      return new Result(tableModel.bindings, parameterName.getText(), parameterType, updateExistingParameterCheckBox.isSelected(), null);
   }

   public Result getResult() {
      return result;
   }

   /**
    * Demo launcher that shows the dialog over an empty frame with two sample bindings, then exits
    * once the modal dialog returns.
    */
   public static void main(final String[] args) {
      final JFrame mainF = new JFrame();
      mainF.setBounds(100, 100, 150, 150);
      mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      mainF.setVisible(true);

      final GroupBindingDialog dialog = new GroupBindingDialog(mainF, Arrays.asList(new BindingElement("name", null, "string"), new BindingElement("age", null, "number")),
               null, false);
      dialog.setVisible(true);
      System.exit(0);
   }

}
