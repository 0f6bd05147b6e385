/*
 * Reconciles a collection of bindings with a collection of parameters by name: parameters are
 * indexed in a table, and each binding whose bind name is missing from it is removed. Bindings
 * that match take the parameter's type, and every parameter left unmatched gets a new binding. For
 * example, params {a, b} and bindings {a, c} give bindings {a with a's type, b}.
 */
package ch.dunes.gui.workflow.editor.actions;

import ch.dunes.model.IParameter;
import ch.dunes.model.workflow.BindingElement;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class SynchronizeParameters {
  
  public static void execute(Collection<? extends IParameter> params, Collection<BindingElement> bindings) {
    // Hashtable rejects null keys and values, so a parameter with a null name throws
    // NullPointerException; with duplicate names the last one wins.
    Hashtable<String,IParameter> table = new Hashtable<String,IParameter>();
    if(params != null) {
      for (IParameter parameter : params) {
        table.put(parameter.getName(), parameter);
      }
    }
    // update existing bindings
    Iterator<BindingElement> elements = bindings.iterator();
    while(elements.hasNext()){
      BindingElement elm = elements.next();
      String export = elm.getBindName();
      // Bindings with a null bind name are left untouched.
      if(export != null){
        IParameter param = table.get(export);
        if(param == null){
          // binding does not have parameter name anymore
          elements.remove();
        } else {
          elm.setType(param.getType());
          // Dropping the matched entry keeps it from being added again below; a second binding
          // with the same bind name then finds nothing and is removed.
          table.remove(export);
        }
      }
    }
    // add all parameters that still remain in the table
    if(!table.isEmpty()){
      // New bindings are appended in Hashtable enumeration order, not in the order of params.
      Enumeration<String> keys = table.keys();
      while(keys.hasMoreElements()){
        String k = keys.nextElement();
        IParameter p = table.get(k);
        String export = p.getName();
        BindingElement elm = new BindingElement(export,p.getName(),p.getType());
        bindings.add(elm);
      }
    }
  }

}
