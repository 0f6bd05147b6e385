/*
 * Plain text document that re-validates its whole text after every insert, remove or attribute
 * change. The text is passed to the InputValidationDelegate, and the delegate's answer goes back
 * to it through setDocumentError. A static validate runs a collection of type qualifiers against a
 * value using one fixed placeholder parameter, and returns the first failure's description or
 * null. The Format is only stored and returned.
 */
package ch.dunes.gui.editor;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IParameter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValidationException;
import ch.dunes.model.type.TypeQualifierValue;

import java.text.Format;
import java.util.Collection;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidatedDocument extends PlainDocument {
  
  private static final long serialVersionUID = 1L;
  
  protected Logger log = LoggerFactory.getLogger(ValidatedDocument.class);
  
  private InputValidationDelegate delegate;
  
  private Format format;
  
  /*
   * Dummy internal IParameter used to perform type qualifier validation.
   */
  private static IParameter magicParameter = new IParameter() {
    public void setName(String name) { }
    public void setDescription(String desc) { }
    public void setType(String type) {}
    
    public String getName() { return "internal"; }
    public String getType() { return "any"; }
    public String getDescription() { return "Editor"; }
    
    public Object clone() {
      return this;
    }
  };
  
  public ValidatedDocument(InputValidationDelegate delegate) {
    // A null delegate is rejected up front; validate() dereferences it on every document change.
    if(delegate == null) {
      throw new NullPointerException("Delegate is null");
    }
    this.delegate = delegate;
    // All three event kinds trigger the same full-text check, so even attribute-only changes
    // re-run validation.
    addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        validate();
      }

      public void removeUpdate(DocumentEvent e) {
        validate();
      }

      public void changedUpdate(DocumentEvent e) {
        validate();
      }
    });
  }
  
  public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
    boolean valide = true;
    StringBuffer tempValue = new StringBuffer(getText(0,getLength()));

    tempValue.insert(offs, text);         
    if (valide) {
      // The text is inserted as given. The listener registered in the constructor then validates
      // the resulting document.
      super.insertString(offs, text, attributes);	
    }      
  }
    
  public void validate() {
    // type input validation
    try {
      String txt = getText(0, getLength());
      // The whole current text is checked, not only the changed part. If reading it fails, the
      // exception message is reported as the error instead.
      String error = delegate.validateInput(txt);
      delegate.setDocumentError(this, error);
    } catch (javax.swing.text.BadLocationException e) {
      delegate.setDocumentError(this, e.getMessage());
    }
  }
  
  public static String validate(Collection<TypeQualifierValue> qualifiers, Object enteredValue, IObjectFactory factory, Map<String,?> ognlMap) {
    // Stops at the first qualifier whose validateObject throws and returns that description.
    // Entries without a TypeQualifier are logged and skipped. An empty collection, or all passing,
    // gives null. For example, if A has no qualifier and B fails with "too long", A is warned
    // about and "too long" is returned.
    for(TypeQualifierValue qualifierValue : qualifiers) {
      try {
        TypeQualifier qualifier = qualifierValue.getTypeQualifier();
        if(qualifier != null) {
          qualifier.validateObject(qualifierValue, magicParameter, enteredValue, factory, ognlMap);
        } else {
          // The logger is fetched here because this method is static and cannot use the instance
          // log field.
          LoggerFactory.getLogger(ValidatedDocument.class).warn("Unable to find TypeQualifier with name : " + qualifierValue.getName());
        }
      } catch (TypeQualifierValidationException ex) {
        return ex.getDescription();
      }
    }
    return null;
  }
  
  public void setFormatter(Format format) {
    this.format = format;
  }
  
  public Format getFormatter() {
    return format;
  }
}
