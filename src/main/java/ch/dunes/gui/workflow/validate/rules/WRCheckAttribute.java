/*
 * Checks workflow attributes and output bindings against the server, but only when the workflow
 * has a factory; without one the result is empty. Each attribute's value is resolved through the
 * factory. Missing referenced objects, unset configuration elements and unconvertible values
 * become errors, and most of them carry a SetAttributeValueAction fix. Read-only attributes are
 * collected on that same pass, and then each item's output bindings are checked against them. The
 * pass also adds up MIME attachment sizes, and the total is compared with the attachment size
 * limits at the end.
 */
package ch.dunes.gui.workflow.validate.rules;

import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.ValidationElement;
import ch.dunes.gui.workflow.validate.ValidationRuleProcess;
import ch.dunes.gui.workflow.validate.actions.BindVariableAction;
import ch.dunes.gui.workflow.validate.actions.SetAttributeValueAction;
import ch.dunes.model.Attribute;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.InvalideWorkflowException;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.util.SizeHelper;
import ch.dunes.vso.script.ScriptModuleUsageFinder;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Vector;

public class WRCheckAttribute extends ValidationRuleProcess {

  private ScriptModuleUsageFinder actionFinder;
  private boolean offline = true;

  @Override
  protected Collection<ValidationElement> validate() throws InvalideWorkflowException {
    Vector errors = new Vector();
    // Total bytes of all MIME attachment values, held in a long so the sum of int lengths cannot
    // wrap.
    long attachmentSize = 0;

    // All checks need attribute values resolved through the factory, so an offline workflow skips
    // the whole rule.
    if (getWorkflow().getFactory() != null) {

      Vector<Attribute> readOnlyAttributes = new Vector<Attribute>();

      // check attachment I/O
      Collection<Attribute> attributes = getWorkflow().getAttributes();
      if (attributes != null) {
        for (Attribute attribute : attributes) {

          // Collected before the value is resolved, so a read-only attribute counts even if
          // resolving it throws.
          if (attribute.isReadOnly()) {
            readOnlyAttributes.add(attribute);
          }

          try {
            // ConvertorException means the stored value could not be converted; other failures are
            // only printed.
            Object value = attribute.getValue(getWorkflow().getFactory());

            if (value instanceof MimeAttachment) {
              MimeAttachment ma = (MimeAttachment) value;
              // Only the content byte length counts toward the size limits; names and headers are
              // ignored.
              attachmentSize += ma.getContent().length;
            }
            else if (value instanceof NotFoundObject) {
              // A configured attribute gets no quick fix, because its value comes from the server
              // configuration and not from the workflow.
              if (attribute.isUsingConfigurationElement()) {
                addError(errors, "Attribute '" + attribute.getName() + "' bad configuration",
                    "Object referenced by this attribute using a configuration element is not found",
                    "Workflow attribute (configured)",
                    null);
              } else {
                QuickFixAction action = new SetAttributeValueAction(getWorkflowEditorPanel(), getWorkflow(), attribute);

                addError(errors, "Attribute '" + attribute.getName() + "' missing object",
                    "Object referenced by this attribute is not found", "Workflow attribute", action);
              }
            }
            else if (attribute.isUsingConfigurationElement() && value == null) {
              // Only reached when the value is neither an attachment nor a NotFoundObject, so a
              // null value on a configured attribute means the configuration was never set.
              addError(errors, "Attribute '" + attribute.getName() + "' configuration no set",
                  "Configuration was not set for this attribute, check your server configuration",
                  "Workflow attribute (configured)",
                  null);
            }

          } catch (ConvertorException e) {
          // A value that cannot be converted can be fixed by entering a new one, so the same
          // SetAttributeValueAction is offered.
          QuickFixAction action = new SetAttributeValueAction(getWorkflowEditorPanel(), getWorkflow(), attribute);

          addError(errors, "Attribute '" + attribute.getName() + "' has a bad value", e.getMessage(), "Workflow attribute", action);
          }
          catch (Exception ex){
            // Any other failure is printed and the attribute is skipped, and no validation entry
            // is added.
            System.out.println(ex);
          }
        }
      }

      // Runs after every attribute is processed, so readOnlyAttributes is complete before any
      // binding is compared.
      for (WorkflowItem item : getWorkflow().getWorkflowItems()) {
        checkItem(errors, item, readOnlyAttributes);
      }

      // The error limit is tested first and the advised limit only in the else, so at most one
      // size warning is added per run; both cases are added as warnings, not errors.
      if (attachmentSize > MimeAttachment.MAXIMUM_FILE_SIZE_ERROR) {
        String curVal = SizeHelper.formatBytesSize(new BigDecimal(attachmentSize));
        String maxVal = SizeHelper.formatBytesSize(new BigDecimal(MimeAttachment.MAXIMUM_FILE_SIZE_ERROR));
        addWarning(errors, "Workflow '" + getWorkflow().getName() + "' has mime attachment that exceded the authorized size.",
            "Attachment file too large (" + curVal + " > " + maxVal + ") ", "Workflow",
            null);
      } else if (attachmentSize > MimeAttachment.MAXIMUM_FILE_SIZE_WARNING) {
        String curVal = SizeHelper.formatBytesSize(new BigDecimal(attachmentSize));
        String maxVal = SizeHelper.formatBytesSize(new BigDecimal(MimeAttachment.MAXIMUM_FILE_SIZE_WARNING));
        addWarning(errors, "Workflow '" + getWorkflow().getName() + "' has mime attachment that exceded the advise size.",
            "Attachment file too large (" + curVal + " > " + maxVal + ") ", "Workflow",
            null);
      }
    }

    return errors;
  }

  /**
   * An output binding fails when its export name equals the name of a read-only attribute, since
   * the item would write into that attribute.
   */
  private void checkItem(Vector<ValidationElement> errors, WorkflowItem item, Vector<Attribute> readOnlyAttributes) {
    // check READONLY ATTRIBUTES used as task output bindings
    Collection<BindingElement> bindings = item.getOutBinding();
    if (bindings != null) {
      for (BindingElement element : bindings) {
        String expName = element.getExportName();
        for (Attribute att : readOnlyAttributes) {
          if (att.getName().equals(expName)) {

            QuickFixAction action = new BindVariableAction(getWorkflowEditorPanel(), getWorkflow(), item, element, "out");

            addError(errors, "Output binding '" + element.getLocalName() + "' is using a READ-ONLY attribute",
                "READ ONLY attribute used by an workflow element output, this is not permited !", item, action);
            // Stops at the first matching attribute, so each binding yields at most one error even
            // if several read-only attributes share the name.
            break;
          }
        }

      }
    }

  }

  @Override
  public String getRuleName() {
    return "Attributes checking";
  }

}
