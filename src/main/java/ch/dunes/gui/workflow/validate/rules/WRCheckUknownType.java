/*
 * Flags every parameter, attribute and binding whose type name the shared TypeConverter does not
 * recognise. validate checks the workflow's input and output parameters and its attributes, then
 * calls checkItem for each item's input and output bindings. All of these go through
 * checkIParameter with a direction code: 1 for input, 2 for output and 3 for attribute.
 * checkIParameter passes that code and the bad type to a ChangeTypeAction quick fix. Errors for
 * workflow-level parameters have no owning item, while binding errors are tied to their item.
 */
package ch.dunes.gui.workflow.validate.rules;

import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.ValidationElement;
import ch.dunes.gui.workflow.validate.ValidationRuleProcess;
import ch.dunes.gui.workflow.validate.actions.ChangeTypeAction;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.InvalideWorkflowException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class WRCheckUknownType extends ValidationRuleProcess {

  private boolean offline = true;
  private String[] availableTypes;

  @Override
  protected Collection<ValidationElement> validate() throws InvalideWorkflowException {
    Vector errors = new Vector();

    if (getWorkflow().getFactory() != null) {
      // Load availableTypes list
      try {
        // Loaded from the factory, and offline is cleared only when this succeeds; the type checks
        // below use TypeConverter, not this list.
        availableTypes = ((VSOFactoryClient) getWorkflow().getFactory()).getAvailableTypes();
        offline = false;
      } catch (Exception e) {
        System.err.println("Unable to load availableTypes list in  " + WRCheckUknownType.class);
      }
    }


    // Check input parameters
    Collection in = getWorkflow().getParameters();
    if (in != null) {
      Iterator iter = in.iterator();
      while (iter.hasNext()) {
        // Elements of the input and output parameter collections are cast to
        // ScriptModuleParameter, so any other element type throws here.
        ScriptModuleParameter sm = (ScriptModuleParameter) iter.next();
        checkIParameter(errors, sm, getWorkflow(), "Input parameter", 1);
      }
    }

    // Check output parameters
    Collection out = getWorkflow().getOutParameters();
    if (out != null) {
      Iterator iter = out.iterator();
      while (iter.hasNext()) {
        ScriptModuleParameter sm = (ScriptModuleParameter) iter.next();
        checkIParameter(errors, sm, getWorkflow(), "Output parameter", 2);
      }
    }

    // Check attribute parameters
    Collection atts = getWorkflow().getAttributes();
    if (atts != null) {
      Iterator iter = atts.iterator();
      while (iter.hasNext()) {
        Attribute at = (Attribute) iter.next();
        // Attributes use direction code 3, which is how the quick fix tells them apart from input
        // and output parameters.
        checkIParameter(errors, at, getWorkflow(), "Attribute", 3);
      }
    }

    // Check workflow items
    Collection items = getWorkflow().getWorkflowItems();
    if (items != null) {
      Iterator iter = items.iterator();
      while (iter.hasNext()) {
        WorkflowItem item = (WorkflowItem) iter.next();
        checkItem(errors, item);
      }
    }

    return errors;
  }

  protected void checkItem(Vector errors, WorkflowItem item) {
    // verified input and output bindings
    Collection in = item.getInBinding();
    if (in != null) {
      Iterator iter = in.iterator();
      while (iter.hasNext()) {
        BindingElement be = (BindingElement) iter.next();
        // Item bindings use the same codes as workflow parameters: 1 for input bindings, 2 for
        // output bindings.
        checkIParameter(errors, be, item, "input binding", 1);
      }
    }

    Collection out = item.getOutBinding();
    if (out != null) {
      Iterator iter = out.iterator();
      while (iter.hasNext()) {
        BindingElement be = (BindingElement) iter.next();
        checkIParameter(errors, be, item, "output binding", 2);
      }
    }
  }

  protected void checkIParameter(Vector errors, IParameter parameter, Object owner, String parameterType,
      int input) {
    // getType must not return null, since equalsIgnoreCase is called on it directly.
    String type = parameter.getType();
    boolean found = false;

    // "any" and "void" are matched ignoring case, so "ANY" and "Void" are accepted too.
    if (type.equalsIgnoreCase("any")) {
      found = true;
    } else if (type.equalsIgnoreCase("void")) {
      // void may be used as "no type" selection
      found = true;
    } else if (type.startsWith("Array/")) {
      // The "Array/" prefix is matched case-sensitively; for "Array/string" the element type
      // "string" is checked, and "Array/Any" is accepted outright.
      String elementType = type.substring("Array/".length());
      if (elementType.equalsIgnoreCase("any")) {
        found = true;
      } else {
        // Only the element type is looked up; an unknown element type such as "Array/Foo" is
        // reported with the full type "Array/Foo".
        found = TypeConverter.getSharedConverter().hasType(elementType);
      }

    } else {
      found = TypeConverter.getSharedConverter().hasType(type);
    }

    if (!found) {
      // The quick fix is built for the raw type string as declared, including any "Array/" prefix.
      QuickFixAction action = new ChangeTypeAction(getWorkflowEditorPanel(), getWorkflow(), parameter, input, type);

      String usedId = parameterType;
      Object itemOwner = null;

      // Workflow-level entries keep the bare label and a null owner, so the error is not tied to
      // any item.
      if (owner instanceof Workflow) {
        usedId = parameterType;
      } else if (owner instanceof WorkflowItem) {
        // For bindings the item name is added to the message, giving for example "Unknown type
        // 'Foo' used as input binding of item : task1".
        usedId = parameterType + " of item : " + ((WorkflowItem) owner).getName();
        itemOwner = owner;
      }

      String txt = "Unknown type '" + type + "' used as " + usedId;

      addError(errors, "Unknown type : " + type, txt, itemOwner, action);
    }
  }

  @Override
  public String getRuleName() {
    return "Type checking";
  }

}
