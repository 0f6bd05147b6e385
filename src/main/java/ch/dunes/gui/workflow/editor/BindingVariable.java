package ch.dunes.gui.workflow.editor;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.BindingElement;

import java.io.Serializable;

public class BindingVariable implements Serializable {
  private static final long serialVersionUID = 1L;

  // Origin of binding
  public static String ORIGIN_IN_PARAMETER = "in-parameter";
  public static String ORIGIN_OUT_PARAMETER = "out-parameter";
  public static String ORIGIN_ATTRIBUTE = "attribute";
  public static String ORIGIN_NOT_SET = "";
  /**
   * Shared sentinel for an explicit "not bound" choice; it keeps the "Any" type and an empty
   * origin, so it is neither a parameter nor an attribute.
   */
  public static final BindingVariable NULL_BINDING = new BindingVariable("NULL", "Any", ORIGIN_NOT_SET);

  private String name;
  private String description;
  private String type;
  private String originType;
  private String initialValue;
  private String fieldName;  // composite value field name
  private boolean explicitlyNotBound;
  private boolean isIterator;

  // *****************************************************************

  // The NULL binding marks an explicit "not bound" choice
  static {
    // Only this sentinel gets the flag, which makes createBindingElement export no name for it.
    NULL_BINDING.explicitlyNotBound = true;
  }

  // *****************************************************************

  public BindingVariable(String name, String type, String originType) {
    this.name = name;
     this.type = type;
     this.originType = originType;
  }


  // Constructor for creation from an attribute
  public BindingVariable(Attribute att) {
    this.name = att.getName();
    this.type = att.getTypeAsString();
    this.description = att.getDescription();
    this.initialValue = att.getStringValue();
    this.originType = ORIGIN_ATTRIBUTE;
  }

  // Constructor for creation from parameter
  protected BindingVariable(ScriptModuleParameter param, String originType) {
    this.name = param.getName();
    this.type = param.getType();
    this.description = param.getDescription();
    this.originType = originType;
  }

  // Constructor for composite types
  public BindingVariable(String name, String fieldName, String type, String originType) {
    // The name is stored with the field appended, e.g. "vm" and "host" give "vm.host";
    // getVariableName strips it back off.
    this.name = name + "." + fieldName;
    this.fieldName = fieldName;
    this.type = type;
     this.originType = originType;
  }

  // Factory methods
  public static BindingVariable createInputParameterBinding(ScriptModuleParameter param) {
    return new BindingVariable(param, ORIGIN_IN_PARAMETER);
  }

  public static BindingVariable createOutputParameterBinding(ScriptModuleParameter param) {
    return new BindingVariable(param, ORIGIN_OUT_PARAMETER);
  }

  public static BindingVariable createPAttributeBinding(Attribute att) {
    return new BindingVariable(att);
  }


  // -------------------------------------------------------------------------

  public String getDescription() {
    return this.description;
  }

  public String getName() {
    return this.name;
  }

  public String getCompositeFieldName() {
    return fieldName;
  }

  // Returns the name of the variable (wothout the field name
  // for the composite bindings
  public String getVariableName() {
    // Drops the field and its dot by length, e.g. "vm.host" (7) minus "host" (4) minus 1 leaves
    // "vm".
    return getCompositeFieldName()!=null
        ? name.substring(0,getName().length() - getCompositeFieldName().length() - 1)
        : name;
  }

  public String getType() {
    return this.type;
  }

  public String getOrigin() {
    // A null origin reads as the empty ORIGIN_NOT_SET value, so the isXxx checks never see null.
    return originType!=null ? originType : "";
  }

  public boolean isExplicitlyNotBound() {
    return this.explicitlyNotBound;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  // Returns if the variable was created from a parameter
  public boolean isParameter() {
    return isInParameter() || isOutParameter();
  }

  // Returns if the variable was created from an attribute
  public boolean isAttribute() {
    return ORIGIN_ATTRIBUTE.equals(getOrigin());
  }

  // Returns if the variable was created from an IN parameter
  public boolean isInParameter() {
    return ORIGIN_IN_PARAMETER.equals(getOrigin());
  }

  // Returns if the variable was created from an OUT parameter
  public boolean isOutParameter() {
    return ORIGIN_OUT_PARAMETER.equals(getOrigin());
  }

  // Assigns the initial value
  public void setInitialValue(String value) {
    this.initialValue = value;
  }

  public String getInitialValue() {
    return initialValue;
  }

  // Returns the equivalent variable as an attribute
  public Attribute asAttribute() {
    // Only attribute-origin variables convert; any other origin returns null.
    if (!isAttribute())
      return null;

    Attribute att = new Attribute(getName(), getType());
    att.setValueAsString(getInitialValue());
    att.setDescription(getDescription());
    return att;
  }

  // Return the equivalent variable as a parameter
  public ScriptModuleParameter asParameter() {
    // Only in or out parameter variables convert; the initial value is not carried over.
    if (!isParameter())
      return null;

    ScriptModuleParameter param = new ScriptModuleParameter(getName(), getType());
    param.setDescription(getDescription());
    return param;
  }

  // Callback used to create the binding element
  public interface BindingNameCallback {
    public String getSuffix();
    public String getDescription();
  }

  // Creates a binding element from a binding variable
  public BindingElement createBindingElement(BindingNameCallback nameCallback) {
    BindingElement newOne = new BindingElement(null);


    // Composite bindings use only the field as the local name base, while the export name keeps
    // the full "variable.field" name.
    String bindingBaseName = getCompositeFieldName() != null ? getCompositeFieldName() : getName();

    if (nameCallback != null) {
      newOne.setLocalName(bindingBaseName + nameCallback.getSuffix());
      newOne.setDescription(nameCallback.getDescription());
    } else {
      newOne.setLocalName(bindingBaseName);
    }

    // An explicit "not bound" element carries no export name, so it points to no variable.
    if (isExplicitlyNotBound()) {
      newOne.setExportName(null);
      newOne.setExplicitlyNotBound(true);
    } else {
      newOne.setExplicitlyNotBound(false);
      newOne.setExportName(getName());
    }

    newOne.setType(getType());
    newOne.setIterator(isIterator());
    return newOne;
  }

  public boolean isIterator() {
    return this.isIterator;
  }

  public void setIsIterator(boolean isIterator) {
    this.isIterator = isIterator;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (!this.getClass().equals(obj.getClass())) {
      return false;
    }
    BindingVariable objVar = (BindingVariable)obj;
    // Only compares the variable names and binding sorts
    if(getVariableName() == null && objVar.getVariableName() != null) {
      return false;
    }

    return getVariableName().equals(objVar.getVariableName()) &&
    isIterator() == objVar.isIterator();
  }

  @Override
  public int hashCode() {
    if(getVariableName() != null) {
      // Adds 7 for iterators and 13 otherwise, matching equals, which also separates on the
      // iterator flag.
      return getVariableName().hashCode() + (isIterator() ? 7 : 13);
    } else  {
      // Let us call the hashcodes of iterator and not iterator as 7 and 13;
      return isIterator()? 7 : 13;
    }

  }
}
