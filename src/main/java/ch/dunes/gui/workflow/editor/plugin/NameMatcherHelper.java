/*
 * Finds the name in a workflow that an incoming parameter should bind to, searching its attributes
 * and then its in or out parameters, and keeping only candidates whose type Type.isEquivalent
 * accepts. findBestMatchingParameter runs two passes of the same search and stops at the first
 * pass that yields a name, so an exact match anywhere beats a partial match anywhere.
 */
package ch.dunes.gui.workflow.editor.plugin;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.Type;
import ch.dunes.model.workflow.Workflow;

import java.util.Collection;

public class NameMatcherHelper {

    /**
     * With a null name, pass 0 returns that null name even when a type matches, so the loop goes
     * on and pass 1 returns the name of the first type-equivalent attribute or parameter.
     */
    public static String findBestMatchingParameter(Workflow wf, String name, String type, boolean checkOutput) {
        String ret = null;
        for (int i = 0; i < 2; i++) { // pass 0: exact name, pass 1: prefix/suffix match
            ret = _findBestMatchingParameter(wf, name, type, checkOutput, i);
            if (ret != null) {
                break;
            }
        }
        return ret;
    }

    private static String _findBestMatchingParameter(Workflow wf, String name, String type, boolean checkOutput, int pass) {
        Collection<Attribute> attributes = wf.getAttributes();
        if (attributes != null) {
            for (Attribute att : attributes) {
                boolean typeOk = false;
                if (Type.isEquivalent(type, att.getTypeAsString())) {
                    typeOk = true;
                }
                if (typeOk) {
                    if (pass == 0 && (name == null || name.equalsIgnoreCase(att.getName()))) {
                        // Returns the caller's spelling, not the attribute's; for name vmName and
                        // attribute VMNAME the result is vmName.
                        return name;
                    } else if (pass == 1 && (name == null || isMatchingName(name, att.getName()))) {
                        return att.getName();
                    }
                }
            }
        }

        // checkOutput picks the out parameters instead of the in parameters; attributes are
        // searched in both cases.
        Collection<ScriptModuleParameter> params = null;
        if (!checkOutput) {
            params = wf.getParameters();
        } else {
            params = wf.getOutParameters();
        }
        if (params != null) {
            for (ScriptModuleParameter param : params) {
                boolean typeOk = false;
                if (Type.isEquivalent(type, param.getType())) {
                    typeOk = true;
                }
                if (typeOk) {
                    if (pass == 0 && (name == null || name.equalsIgnoreCase(param.getName()))) {
                        return name;
                    } else if (pass == 1 && (name == null || isMatchingName(name, param.getName()))) {
                        return param.getName();
                    }
                }
            }
        }

        return null;
    }

    /**
     * True when either name is a prefix or suffix of the other, ignoring case; for example vmName
     * and name match because vmname ends with name.
     */
    private static boolean isMatchingName(String param, String workflowParam) {
        if (param.toLowerCase().endsWith(workflowParam.toLowerCase())) {
            return true;
        } else if (param.toLowerCase().startsWith(workflowParam.toLowerCase())) {
            return true;
        } else if (workflowParam.toLowerCase().endsWith(param.toLowerCase())) {
            return true;
        } else if (workflowParam.toLowerCase().startsWith(param.toLowerCase())) {
            return true;
        }
        return false;
    }
}
