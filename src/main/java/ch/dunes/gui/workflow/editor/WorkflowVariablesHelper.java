package ch.dunes.gui.workflow.editor;

import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemSubElements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class WorkflowVariablesHelper {
    public static Collection<BindingVariable> getAllArrayBindingVariables(Workflow wf, boolean isInput) {
        ArrayList<BindingVariable> result = new ArrayList<BindingVariable>();

        if (isInput) {
            Collection<ScriptModuleParameter> params = wf.getParameters();
            if (params != null && params.size() > 0) {
                for (ScriptModuleParameter param : params) {
                    if (Type.isArray(param.getType())) {
                        result.add(BindingVariable.createInputParameterBinding(param));
                    }
                }

            }
        } else {
            Collection<ScriptModuleParameter> params = wf.getOutParameters();
            if (params != null && params.size() > 0) {
                for (ScriptModuleParameter param : params) {
                    if (Type.isArray(param.getType())) {
                        result.add(BindingVariable.createOutputParameterBinding(param));
                    }
                }
            }
        }
        Collection<Attribute> attribs = wf.getAttributes();
        if (attribs != null && attribs.size() > 0) {
            for (Attribute att : attribs) {
                // Input lists show every attribute; output lists show only writable ones, because
                // an output binding writes to the attribute.
                if (isInput || !att.isReadOnly()) {
                    if (Type.isArray(att.getTypeAsString())) {
                        result.add(new BindingVariable(att));
                    }
                }
            }
        }

        return result;

    }

    public static Collection<BindingVariable> fillBindingVariables(Workflow wf, Collection<BindingVariable> matching,
                    String typeMatching, boolean isInput) {
        // When no collection is given, a new one is created and returned. Callers such as
        // getNextVariable rely on getting a fresh, mutable collection.
        if (matching == null) {
            matching = new Vector<BindingVariable>();
        }
        if (isInput) {
            Collection params = wf.getParameters();
            if (params != null && params.size() > 0) {
                Iterator iter = params.iterator();
                while (iter.hasNext()) {
                    ScriptModuleParameter param = (ScriptModuleParameter) iter.next();
                    if (isTypeMatching(param.getType(), typeMatching)) {
                        matching.add(BindingVariable.createInputParameterBinding(param));
                    }
                    // Synthetic field bindings are added whether or not the parameter itself
                    // matched, since a composite of another type may still have fields of the
                    // desired type.
                    fillSyntheticBindingVariables(param, typeMatching, BindingVariable.ORIGIN_IN_PARAMETER, matching);
                }
            }

        } else {

            collectOutputParametersBinding(wf, matching, typeMatching);
        }
        Collection attribs = wf.getAttributes();
        if (attribs != null && attribs.size() > 0) {
            Iterator iter = attribs.iterator();
            while (iter.hasNext()) {
                Attribute att = (Attribute) iter.next();
                if (isInput || !att.isReadOnly()) {
                    if (isTypeMatching(att.getTypeAsString(), typeMatching)) {
                        matching.add(new BindingVariable(att));
                    }
                    // Only attributes that passed the read-only filter contribute field bindings.
                    fillSyntheticBindingVariables(att, typeMatching, BindingVariable.ORIGIN_ATTRIBUTE, matching);
                }
            }
        }
        return matching;
    }

    /**
     * Helper method for a composite attribute or parameter.
     * 
     * Finds all synthetic BVs in a given parameter which match a given type.
     * @param parameter a parameter or attribute
     * @param desiredType a type we are looking for. If null, all bindings are returned.
     * @param variables  a parameter's synthetic BVs will be put in this collection. Optional. 
     * @return a list of synthetic BVs which match the desired type
     */
    public static Collection<BindingVariable> fillSyntheticBindingVariables(IParameter parameter, String desiredType,
                    String originType, Collection<BindingVariable> variables) {
        String baseType = parameter.getType();
        // For an array of composites the fields are exposed as arrays, so a field of type "string"
        // on an "Array/<composite>" parameter yields a binding of type "Array/string".
        boolean isArray = Type.isArray(baseType);
        if (isArray) {
            baseType = Type.getElementType(baseType);
        }
        // Only composite base types have fields; every other type returns an empty immutable list
        // and leaves the caller's collection untouched.
        if (!Type.isCompositeType(baseType)) {
            return Collections.emptyList();
        }

        Collection<BindingVariable> result = new ArrayList<BindingVariable>(); 

        try {
            // A type string that cannot be parsed throws IllegalArgumentException. It is caught
            // below, so the fields gathered before the failure are kept and the rest are skipped.
            CompositeTypeDefinition definition = CompositeTypeDefinition.newInstance(baseType);
            for (CompositeTypeDefinition.FieldDefinition field : definition.fields) {
                String bindingType = isArray ? Type.createArrayType(field.type) : field.type;
                if (isTypeMatching(bindingType, desiredType)) {
                    BindingVariable fieldVar = new BindingVariable(parameter.getName(), field.name, bindingType,
                                    originType);
                    // Only attributes carry a stored value. If the composite value cannot be
                    // filtered for this field, the field binding is still added, just without an
                    // initial value.
                    if (parameter instanceof Attribute) {
                        try {
                            fieldVar.setInitialValue(getCompositeAttributeValue((Attribute) parameter, field.name));
                        } catch (ConvertorException e) {
                            // Ignore
                        }
                    }
                    result.add(fieldVar);
                    // Each matching field goes both into the returned list and, when given, into
                    // the caller's collection, so callers can use either result.
                    if (variables != null) {
                        variables.add(fieldVar);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // Ignore invalid type definitions
        }

        return result;
    }

    private static String getCompositeAttributeValue(Attribute attr, String field) throws ConvertorException {
        return TypeConverter.getSharedConverter().filterCompositeValue(attr.getStringValue(), attr.getType(), field);
    }

    /**
     * Collects in the given collection all output parameters bindings.
     * 
     * @param matching the collection receiving the bindings
     * @param typeMatching the type to filter on, or null for no filtering
     */
    private static void collectOutputParametersBinding(Workflow wf, Collection<BindingVariable> matching,
                    String typeMatching) {
        Collection<ScriptModuleParameter> params = wf.getOutParameters();
        if (params != null && params.size() > 0) {
            Iterator<ScriptModuleParameter> iter = params.iterator();
            while (iter.hasNext()) {
                ScriptModuleParameter param = iter.next();
                if (isTypeMatching(param.getType(), typeMatching)) {
                    matching.add(BindingVariable.createOutputParameterBinding(param));
                }
                fillSyntheticBindingVariables(param, typeMatching, BindingVariable.ORIGIN_OUT_PARAMETER, matching);
            }
        }
    }

    public static BindingVariable createBindingVariable(BindingElement element) {
        BindingVariable var = null;

        // A composite field reference is split into the variable and field names, so the binding
        // names that field rather than the export name.
        if (Type.isCompositeTypeFieldReference(element.getBindVariable())) {
            String variableName = Type.varReferenceFromCompositeTypeFieldReference(element.getBindVariable());
            String fieldName = Type.fieldNameFromCompositeTypeFieldReference(element.getBindVariable());
            var = new BindingVariable(variableName, fieldName, element.getType(), BindingVariable.ORIGIN_NOT_SET);
            var.setIsIterator(element.isIterator());
        } else {
            var = new BindingVariable(element.getExportName(), element.getType(), BindingVariable.ORIGIN_NOT_SET);
            var.setIsIterator(element.isIterator());
        }
        return var;
    }

    /**
     * Helper method for a composite attribute/parameter.
     * Gets all the BVs related to the given parameter, including composite type fields.  
     * @param parameter a parameter or attribute
     * @param origin the origin of the created bindings
     * @return a list of all bindings, parameter's bindings and its fields bindings.
     */
    public static List<BindingVariable> getBindingVariablesForParameter(IParameter parameter, String origin) {
        Vector<BindingVariable> variables = new Vector<BindingVariable>();
        if (parameter instanceof ScriptModuleParameter) {
            variables.add(new BindingVariable((ScriptModuleParameter) parameter, origin));
        } else {
            variables.add(new BindingVariable((Attribute) parameter));
        }
        // Passing null as the desired type adds every field of a composite parameter after the
        // parameter's own binding.
        fillSyntheticBindingVariables(parameter, null, origin, variables);
        return variables;
    }

    /**
     * 
     * @return list of output parameters of the workflow with types matching
     *         given type. If type is NULL then no filtering is executed
     */
    public static Collection<BindingVariable> getOutputParametersBinding(Workflow wf, String typeMatching) {
        Vector<BindingVariable> bindings = new Vector<BindingVariable>();
        collectOutputParametersBinding(wf, bindings, typeMatching);
        return bindings;
    }

    /**
     * 
     * @return list of input bindings of the workflow with types matching
     *         given type. If type is NULL then no filtering is executed
     */
    public static Collection<BindingVariable> getInputParametersBinding(Workflow wf, String typeMatching) {
        Vector<BindingVariable> bindings = new Vector<BindingVariable>();
        fillBindingVariables(wf, bindings, typeMatching, true);
        return bindings;
    }

    /**
     * Checks whether two types match.
     * @param type a type we are looking for
     * @param desiredType a supposedly matching type
     * @return true if a given type matches another type of a bigger scope or 
     * true if a given type equals to another type. false, otherwise.
     */
    public static boolean isTypeMatching(String type, String desiredType) {
        // A null desired type means no filtering, so every type matches, including a null one.
        if (desiredType == null) {
            return true;
        }
        if (type == null) {
            return false;
        }
        // "any" on either side matches anything, compared without case.
        if (type.equalsIgnoreCase("any")) {
            return true;
        }
        if (desiredType.equalsIgnoreCase("any")) {
            return true;
        }

        // Array types match element-wise: "Array/string" matches "Array/Any" through the recursive
        // call on "string" and "Any". An array never matches a bare element type unless one side
        // is "any".
        if (desiredType.startsWith("Array/") && type.startsWith("Array/")) {
            String subDesiredType = desiredType.substring("Array/".length());
            String subType = type.substring("Array/".length());
            return isTypeMatching(subType, subDesiredType);
        }

        // The comparison ignores case here, unlike isParameterTypeCompatible, which compares
        // exactly.
        return type.equalsIgnoreCase(desiredType);
    }

    /**
     * Adds a parameter to the workflow collection of parameters.
     * @param wf the workflow
     * @param param the workflow parameter
     */
    public static void addInputParameterToWorkflow(Workflow wf, ScriptModuleParameter param) {
        // Add the parameter to the workflow
        Collection<ScriptModuleParameter> c = wf.getParameters();
        if (c == null) {
            c = new Vector<ScriptModuleParameter>();
            wf.setParameters(c);
        }
        c.add(param);
    }

    public static void addOutputParameterToWrofklow(Workflow wf, ScriptModuleParameter param) {
        Collection<ScriptModuleParameter> c = wf.getOutParameters();
        if (c == null) {
            c = new Vector<ScriptModuleParameter>();
            wf.setOutParameters(c);
        }
        c.add(param);
    }

    /**
     * Adds a workflow attribute to the workflow collection of attributes.
     * @param wf the workflow
     * @param att the workflow attribute
     */
    public static void addAttributeToWorkflow(Workflow wf, Attribute att) {
        // Add the attribute to the workflow
        Collection<Attribute> c = wf.getAttributes();
        if (c == null) {
            c = new Vector<Attribute>();
            wf.setAttributes(c);
        }
        c.add(att);
    }

    /**
     * Adds the parameter or attribute represented by the given variable to
     * the workflow parameters or attributes.
     */
    public static void addBindingVariable(Workflow wf, BindingVariable var) {
        if (var.isAttribute()) {
            addAttributeToWorkflow(wf, var.asAttribute());
        } else if (var.isInParameter()) {
            addInputParameterToWorkflow(wf, var.asParameter());
        } else if (var.isOutParameter()) {
            addOutputParameterToWrofklow(wf, var.asParameter());
        }
    }

    /**
     * Replaces the workflow parameter/attribute having the same name as the
     * given parameter with the given parameter.
     */
    public static void updateWorkflowParameter(Workflow wf, IParameter parameter) {
        if (parameter instanceof Attribute) {
            updateWorkflowAttribute(wf, (Attribute) parameter);
        } else if (parameter instanceof ScriptModuleParameter) {
            updateWorkflowScriptParameter(wf, (ScriptModuleParameter) parameter);
        } else {
            // Only Attribute and ScriptModuleParameter can be updated; any other IParameter is
            // rejected.
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Replaces the workflow parameter/attribute having the name of the old
     * value with the new value.
     */
    public static void updateWorkflowParameter(Workflow wf, IParameter newValue, IParameter oldValue) {
        if (newValue instanceof Attribute) {
            // The old value is cast to the same kind as the new one, so mixing an attribute with a
            // parameter throws ClassCastException.
            updateWorkflowAttribute(wf, (Attribute) newValue, (Attribute) oldValue);
        } else if (newValue instanceof ScriptModuleParameter) {
            updateWorkflowScriptParameter(wf, (ScriptModuleParameter) newValue, (ScriptModuleParameter) oldValue);
        } else {
            throw new IllegalArgumentException();
        }
    }    

    private static void updateWorkflowScriptParameter(Workflow wf, ScriptModuleParameter parameter) {
        // Workflow parameter can be either input or output
        Collection<ScriptModuleParameter> replaceParameterCollection = findAndReplaceWorkflowParameter(wf
                        .getParameters(), parameter);
        // The rebuilt list is installed only if the new value actually landed in it. Because it
        // was matched by name, that means an input with the same name existed; otherwise the
        // output list is tried next.
        if (replaceParameterCollection != null && replaceParameterCollection.contains(parameter)) {
            wf.setParameters(replaceParameterCollection);
            return;
        }
        
        replaceParameterCollection = findAndReplaceWorkflowParameter(wf.getOutParameters(), parameter);
        if (replaceParameterCollection != null && replaceParameterCollection.contains(parameter)) {
            wf.setOutParameters(replaceParameterCollection);
            return;
        }
        
        // A name found in neither list is rejected; the workflow is left unchanged.
        throw new IllegalArgumentException(String.format("Workflow parameter %s was not found and cannot be updated", parameter.getName()));
    }
    
    private static void updateWorkflowScriptParameter(Workflow wf, ScriptModuleParameter newValue, ScriptModuleParameter oldValue) {
        // Workflow parameter can be either input or output
        Collection<ScriptModuleParameter> replaceParameterCollection = findAndReplaceWorkflowParameter(wf
                        .getParameters(), newValue, oldValue);
        // Here the match is on the old value's name, which allows renaming. The check still looks
        // for the new value itself in the rebuilt list.
        if (replaceParameterCollection != null && replaceParameterCollection.contains(newValue)) {
            wf.setParameters(replaceParameterCollection);
            return;
        }
        
        replaceParameterCollection = findAndReplaceWorkflowParameter(wf.getOutParameters(),  newValue, oldValue);
        if (replaceParameterCollection != null && replaceParameterCollection.contains(newValue)) {
            wf.setOutParameters(replaceParameterCollection);
            return;
        }
        
        throw new IllegalArgumentException(String.format("Workflow parameter %s was not found and cannot be updated", oldValue.getName()));        
    }    

    private static <T extends IParameter> Collection<T> findAndReplaceWorkflowParameter(Collection<T> parameters,
                    T newParameter) {
        Collection<T> newParams = new ArrayList<T>();
        // A null source yields null, which callers treat as not found. An empty source yields an
        // empty list.
        if (parameters == null) {
            return null;
        }

        Iterator<T> it = parameters.iterator();
        while (it.hasNext()) {
            T existingParam = it.next();
            // Every entry with a matching name is replaced, so duplicate names are all
            // overwritten. Order is preserved, and the caller gets a new list instead of the
            // original being changed.
            if (existingParam.getName().equals(newParameter.getName())) {
                newParams.add(newParameter);
            } else {
                newParams.add(existingParam);
            }
        }
        
        return newParams;
    }
    
    private static <T extends IParameter> Collection<T> findAndReplaceWorkflowParameter(Collection<T> parameters,
                    T newParameter, T oldParameter) {
        Collection<T> newParams = new ArrayList<T>();
        if (parameters == null) {
            return null;
        }

        Iterator<T> it = parameters.iterator();
        while (it.hasNext()) {
            T existingParam = it.next();
            if (existingParam.getName().equals(oldParameter.getName())) {
                newParams.add(newParameter);
            } else {
                newParams.add(existingParam);
            }
        }
        
        return newParams;
    }    

    /**
     * Find the attribute with the same name as the original attribute in the
     * given variables and replaces its value with the value from the original
     * attribute.
     */
    private static void updateWorkflowAttribute(Workflow wf, Attribute attr) {
        Collection<Attribute> updatedAttributesList = findAndReplaceWorkflowParameter(wf.getAttributes(), attr);
        // Only a null attribute list is rejected. If no attribute has that name, the unchanged
        // copy is installed without error.
        if (updatedAttributesList == null) {
            throw new IllegalArgumentException(String.format("Attribute %s is not found and cannot be updated",attr.getName()));            
        }
        wf.setAttributes(updatedAttributesList);
    }
    
    private static void updateWorkflowAttribute(Workflow wf, Attribute newValue, Attribute oldValue) {
        Collection<Attribute> updatedAttributesList = findAndReplaceWorkflowParameter(wf.getAttributes(), newValue, oldValue);
        if (updatedAttributesList == null) {
            throw new IllegalArgumentException(String.format("Attribute %s is not found and cannot be updated",oldValue.getName()));            
        }
        wf.setAttributes(updatedAttributesList);
    }    


    /**
     * Get the next valid binding variable name
     */
    public static String getNextVariable(Workflow wf, String baseName) {
        // Both the input and output views are gathered because each call sees a different set:
        // inputs include every attribute, outputs skip read-only ones, and parameters differ by
        // direction. Duplicates from attributes seen twice do not affect the uniqueness check.
        Collection<BindingVariable> already = fillBindingVariables(wf, null, null, true);
        Collection<BindingVariable> already2 = fillBindingVariables(wf, null, null, false);
        // The first call was given null, so it returned a fresh collection of its own that is safe
        // to extend here.
        already.addAll(already2);
        return getNextVariable(already, baseName);
    }

    /**
     * Get the next valid binding variable name with a base 
     */
    public static String getNextVariable(Collection<BindingVariable> already, String baseName) {
        String base = baseName;
        int i = 0;
        boolean ok = true;
        // Sanity
        if (base == null) {
            base = "var";
        }
        String arg = base;
        // Loop until the name is unique
        do {
            ok = true;
            Iterator<BindingVariable> iter = already.iterator();
            while (iter.hasNext()) {
                BindingVariable bv = iter.next();
                // Names are compared ignoring case, so "Var" clashes with an existing "var" and
                // yields "Var1".
                if (arg.equalsIgnoreCase(bv.getName())) {
                    ok = false;
                    break;
                }
            }
            // The counter grows on every pass, so after a clash on "var" the next candidate is
            // "var1", then "var2"; the bare base is tried only once.
            i++;
            if (!ok) {
                arg = base + i;
            }

        } while (!ok);
        return arg;
    }

    public static String getNextParameter(Workflow wf, String prefix) {
        boolean isDuplicate = true;
        int count = 1;
        String name = null;
        String suffix = "";
        do {
            // The first candidate is the bare prefix; later ones append "_1", "_2" and so on. The
            // loop exits only when checkDuplicateParameterName returns true, so the name returned
            // is the first one for which that check reports true.
            name = prefix + suffix;
            suffix = "_" + count;
            count++;
            isDuplicate = wf.checkDuplicateParameterName(null, name);
        } while (!isDuplicate);
        return name;
    }

    
    /**
     * @param wf the workflow whose composite types are checked
     * @return the next valid name for a new composite type. E.g. "CompositeType_0"
     */
    public static String getNextCompositeTypeName(Workflow wf) {
        Collection<String> types = WorkflowVariablesHelper.collectCustomTypes(wf);
        Set<String> names = new HashSet<String>();
        for (String type : types) {
            // Each collected URI is parsed again to compare by the definition's name rather than
            // by the full URI.
            CompositeTypeDefinition typeDef = CompositeTypeDefinition.newInstance(type);
            names.add(typeDef.name);
        }

        int count = 0;
        String newName = null;
        // Numbering starts at 0, so an empty workflow gets "CompositeType_0"; the first unused
        // index is returned even if higher ones are taken.
        do {
            newName = "CompositeType_" + count;
            count++;
        } while (names.contains(newName));
        return newName;
    }

    /**
     * Get the next valid binding name.
     */
    public static String getNextBinding(WorkflowItem wf, String baseName, boolean isInput) {
        String base = baseName;
        int i = 1;
        // Sanity
        if (base == null) {
            base = "var";
        }
        String arg = base;
        // Loop until the name is valid
        while (true) {
            // Is the name valid ?
            if (isInput) {
                if (wf.isInBindingNameValid(arg)) {
                    break;
                } else {
                    // The first candidate is the bare base; after that the suffix starts at 1,
                    // giving "var", "var1", "var2". The loop ends only when the item accepts a
                    // name, so it does not stop if no name is ever valid.
                    arg = base + i;
                    i++;
                }
            } else {
                if (wf.isOutBindingNameValid(arg)) {
                    break;
                } else {
                    arg = base + i;
                    i++;
                }
            }
        }
        return arg;
    }

    /**
     * Returns a map containing all workflow variables indexed by their names.
     * 
     * @param workflow
     *            a workflow whose variables will be collected in the map
     * @return map containing of workflow variables.
     */
    public static Map<String, BindingVariable> getAllBindingVariablesForWorkflow(Workflow workflow) {
        HashMap<String, BindingVariable> all = new HashMap<String, BindingVariable>();
        Collection params = workflow.getParameters();
        if (params != null && params.size() > 0) {
            Iterator iter = params.iterator();
            while (iter.hasNext()) {
                ScriptModuleParameter param = (ScriptModuleParameter) iter.next();
                // Keyed by name, so when input, output and attribute names collide, the later put
                // wins: attributes override outputs, and outputs override inputs.
                all.put(param.getName(), BindingVariable.createInputParameterBinding(param));
                // Inputs params associated synthetic fields, if any
                for (BindingVariable synthVar : fillSyntheticBindingVariables(param, null,
                                BindingVariable.ORIGIN_IN_PARAMETER, null)) {
                    all.put(synthVar.getName(), synthVar);
                }
            }

        }
        params = workflow.getOutParameters();
        if (params != null && params.size() > 0) {
            Iterator iter = params.iterator();
            while (iter.hasNext()) {
                ScriptModuleParameter param = (ScriptModuleParameter) iter.next();
                all.put(param.getName(), BindingVariable.createOutputParameterBinding(param));
                // Outputs params associated synthetic fields, if any
                for (BindingVariable synthVar : fillSyntheticBindingVariables(param, null,
                                BindingVariable.ORIGIN_OUT_PARAMETER, null)) {
                    all.put(synthVar.getName(), synthVar);
                }
            }
        }
        Collection attribs = workflow.getAttributes();
        if (attribs != null && attribs.size() > 0) {
            Iterator iter = attribs.iterator();
            while (iter.hasNext()) {
                Attribute att = (Attribute) iter.next();
                // Attributes use createPAttributeBinding here, unlike the plain constructor used
                // in fillBindingVariables.
                all.put(att.getName(), BindingVariable.createPAttributeBinding(att));
                // Attributes associated synthetic fields, if any
                for (BindingVariable synthVar : fillSyntheticBindingVariables(att, null,
                                BindingVariable.ORIGIN_ATTRIBUTE, null)) {
                    all.put(synthVar.getName(), synthVar);
                }
            }
        }
        return all;
    }

    /**
     * Collect all unique composite type URIs currently in use in the workflow
     * @param wf a workflow
     * @return a list of unique composite type URIs
     */
    public static Collection<String> collectCustomTypes(Workflow wf) {
        if (wf == null) {
            return Collections.emptyList();
        }

        // A set keeps each composite URI once, even when it is used in several places.
        Collection<String> customTypes = new HashSet<String>();

        collectCustomTypesFromParameters(wf.getParameters(), customTypes);
        collectCustomTypesFromParameters(wf.getOutParameters(), customTypes);
        collectCustomTypesFromParameters(wf.getAttributes(), customTypes);
        collectCustomTypesFromWorkflowItems(wf.getWorkflowItems(), customTypes);

        return customTypes;
    }

    /**
     * Collect custom composite types from script parameters or attributes
     * @param parameters a list of parameters
     * @param customTypes used for collecting custom composite type URIs
     */
    private static void collectCustomTypesFromParameters(Collection<? extends IParameter> parameters,
                    Collection<String> customTypes) {
        if (parameters != null) {
            for (IParameter param : parameters) {
                // Arrays of composites count through their element type.
                String baseType = Type.isArray(param.getType()) ? Type.getElementType(param.getType()) : param
                                .getType();
                if (Type.isCompositeType(baseType)) {
                    customTypes.add(baseType);
                }

            }
        }
    }

    /**
     * Collect all custom composite type URIs from the given list of workflow items
     * @param items workflow items
     * @param customTypes used for collecting custom composite type URIs
     */
    private static void collectCustomTypesFromWorkflowItems(Collection<? extends WorkflowItem> items,
                    Collection<String> customTypes) {
        if (items != null) {
            for (WorkflowItem item : items) {
                collectCustomTypesFromBindings(item.getInBinding(), customTypes);
                collectCustomTypesFromBindings(item.getOutBinding(), customTypes);

                // Nested items are walked recursively, so composite types used at any depth are
                // collected.
                if (item instanceof WorkflowItemSubElements) {
                    collectCustomTypesFromWorkflowItems(((WorkflowItemSubElements) item).getWfItemSubElements(),
                                    customTypes);
                }
            }
        }
    }

    /**
     * Collect all custom composite type URIs from the given list of bindings 
     * @param bindings a list of bindings
     * @param customTypes used for collecting custom composite type URIs
     */
    private static void collectCustomTypesFromBindings(Collection<BindingElement> bindings,
                    Collection<String> customTypes) {
        if (bindings != null) {
            for (BindingElement binding : bindings) {
                String baseType = Type.isArray(binding.getType()) ? Type.getElementType(binding.getType()) : binding
                                .getType();
                if (Type.isCompositeType(baseType)) {
                    customTypes.add(baseType);
                }
            }
        }
    }
    
    /**
     * Checks whether a parameter with the same name exists in a list of
     * parameters.
     * 
     * @param parameters
     *            a list of binding variables to look in
     * @param param
     *            a parameter we are looking for
     * @return true if a parameter with the name found. False - otherwise.
     */
    public static boolean isParameterExisting(Collection<BindingVariable> parameters, IParameter param) {
        return getParameterWithName(parameters, param.getName()) != null;
    }
        
    /**
     * Checks whether the parameter exists and is compatible with the workflow parameter
     * @param wfParameters the workflow binding variables to look in
     * @param param the parameter we are looking for
     * @return true if a parameter with the same name and a compatible type exists
     */
    public static boolean isParameterExistingAndCompatible(Collection<BindingVariable> wfParameters, IParameter param) {
        BindingVariable existingParam = getParameterWithName(wfParameters, param.getName());
        if (existingParam == null) {
            return false;
        }
        
        return isParameterTypeCompatible(param.getType(), existingParam.getType());
    }
    
    /**
     * A parameter is compatible when its type is Any or it is the same as wf parameter.
     * @param paramType the type of the parameter
     * @param existingParamType the type of the workflow parameter
     * @return true if the types are compatible
     */
    public static boolean isParameterTypeCompatible(String paramType, String existingParamType) {
            // This is stricter than isTypeMatching: only "Any" with exactly that case on the
            // parameter side is a wildcard, and array element types are not unwrapped. A null
            // paramType throws NullPointerException.
            return paramType.equals("Any") || paramType.equals(existingParamType);
    }    

    /**
     * Turn workflow inputs into workflow parameters if this parameter does not exist.
     */
    public static void promoteWorkflowInputsToParameters(Workflow workflow, Collection<BindingElement> bindings) {
        if (bindings == null) {
            return;
        }

        // This snapshot is taken once. Parameters added during the loop are not in it, so two
        // unbound bindings with the same new local name each create a parameter.
        Collection<BindingVariable> existingParams = getAllBindingVariablesForWorkflow(workflow).values();

        for (BindingElement binding : bindings) {
            // A binding that already has an export name is skipped, so calling this again on the
            // same bindings adds nothing.
            if (binding.getExportName() != null) {
                // Already bound, left untouched
                continue;
            }
            // Input var must match workflow input parameter: same name and compatible type.
            String localName = binding.getLocalName();
            BindingVariable existingParam = getParameterWithName(existingParams, localName);
            if (existingParam == null) {
                // Create a new parameter for the dataBinding.
                ScriptModuleParameter newParam = new ScriptModuleParameter(localName, binding.getType());
                newParam.setDescription(binding.getDescription());
                WorkflowVariablesHelper.addInputParameterToWorkflow(workflow, newParam);
            } else if (!isParameterTypeCompatible(binding.getType(),existingParam.getType()) || BindingVariable.ORIGIN_OUT_PARAMETER.equals(existingParam.getOrigin())) {
                // Create a new parameter, with a different name, for the dataBinding
                String exportName = WorkflowVariablesHelper.getNextVariable(workflow, existingParam.getName());
                ScriptModuleParameter newParam = new ScriptModuleParameter(exportName, binding.getType());
                newParam.setDescription(binding.getDescription());
                WorkflowVariablesHelper.addInputParameterToWorkflow(workflow, newParam);
                localName = exportName;
            }

            // Every unbound binding ends up exported under a name whose parameter now exists:
            // either the matching one that was found or the one just created.
            binding.setExportName(localName);
        }
    }

    private static BindingVariable getParameterWithName(Collection<BindingVariable> existingParams, String newParamName) {
        if (existingParams == null) {
            return null;
        }

        for (BindingVariable existingParam : existingParams) {
            // Names are compared exactly here, while getNextVariable ignores case.
            if (existingParam.getName().equals(newParamName)) {
                return existingParam;
            }
        }

        return null;
    }

    /**
     * Returns the name of binding if there is a workflow parameter with that name and type compatible.
     * Otherwise returns the next valid parameter name.  
     */
    public static String getCompatibleOrNewParamName(Workflow workflow, IParameter param) {
        Collection<BindingVariable> wfParameters = getAllBindingVariablesForWorkflow(workflow).values();
        
        // An unused name is returned as is.
        if (!isParameterExisting(wfParameters, param)) {
            return param.getName();
        }
        
        // If the parameter does not have compatible type, we will never be able to connect
        // it to the existing parameter with the same name, so we generate new name. 
        
        Collection<BindingVariable> compatibleInParams = WorkflowVariablesHelper.getInputParametersBinding(workflow, null);
        
        if (isParameterExistingAndCompatible(compatibleInParams, param)) {
            // Existing parameter with the same name and compatible type - allow connecting
            return param.getName();
        } else {
            return WorkflowVariablesHelper.getNextVariable(workflow, param.getName());
        }        
    }

    /**
     * Collects all CompositeType usages in output parameters of a workflow
     * @param workflow the workflow to inspect
     */
    public static Map<CompositeTypeDefinition, List<IParameter>> findCompositeTypeUsagesInOutParameters(Workflow workflow) {
        Map<CompositeTypeDefinition, List<IParameter>> typeToParams = new HashMap<CompositeTypeDefinition, List<IParameter>>();
        Collection<ScriptModuleParameter> params = workflow.getOutParameters();
        if (params != null) {
            for (ScriptModuleParameter param : params) {
                fillCompositeTypesUsages(typeToParams, param);
            }
        }
        return typeToParams;
    }    
    
    public static Map<CompositeTypeDefinition, List<IParameter>> findCompositeTypeUsagesInAttributes(Workflow workflow) {
        Map<CompositeTypeDefinition, List<IParameter>> typeToParams = new HashMap<CompositeTypeDefinition, List<IParameter>>();
        Collection<Attribute> params = workflow.getAttributes();
        if (params != null) {
            for (Attribute param : params) {
                fillCompositeTypesUsages(typeToParams, param);
            }
        }
        return typeToParams;
    }

    private static void fillCompositeTypesUsages(Map<CompositeTypeDefinition, List<IParameter>> typeToParams,
                    IParameter param) {
        // Parameters that are not composite, which gives a null here, are skipped. Definitions act
        // as map keys, so grouping depends on CompositeTypeDefinition's equals and hashCode.
        String type = Type.extractCompositeType(param.getType());
        if (type != null) {
            CompositeTypeDefinition definition = CompositeTypeDefinition.newInstance(type);
            List<IParameter> paramsList = typeToParams.get(definition);
            if (paramsList == null) {
                paramsList = new ArrayList<IParameter>();
                typeToParams.put(definition, paramsList);
            }
            paramsList.add(param);
        }
    }
    
}
