package ch.dunes.model.presentation;

import ch.dunes.model.type.TypeQualifierValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Which elements of a form depend on which parameters: an element's value depends on the
 * parameters its expressions (OGNL qualifier values) refer to as "#name"; its description on the
 * parameters it shows as "${name}" or in an expression "${#name ...}". A form refreshes the
 * dependent elements when a parameter changes.
 */
public class PresentationDependencies {

    /**
     * A name after "#" starts with a letter, "_" or "$", then letters, digits, "_" or "$". For
     * example, "#count + #a_1" gives count and a_1.
     */
    private static final Pattern VARIABLE = Pattern.compile("#([\\p{L}_$][\\p{L}\\p{N}_$]*)");
    /**
     * This is the same pattern as PresentationDescriptionFormat, so the placeholders tracked here
     * are the ones it fills. A placeholder ends at the first "}".
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    /**
     * Both maps are keyed by parameter name and list elements in pre-order.
     */
    private final Map<String, List<PresentationElement>> values = new HashMap<String, List<PresentationElement>>();
    private final Map<String, List<PresentationElement>> descriptions = new HashMap<String, List<PresentationElement>>();

    public static PresentationDependencies createValueDependencies(Presentation presentation) {
        PresentationDependencies result = new PresentationDependencies();
        List<PresentationElement> all = new ArrayList<PresentationElement>();
        ParameterPresentation.collect(presentation, all);
        for (PresentationElement element : all) {
            for (TypeQualifierValue value : element.getTypeQualifierValues()) {
                if (TypeQualifierValue.OGNL.equals(value.getKind())) {
                    // The names come in a set, so an element that refers to a name twice is listed
                    // once for it.
                    add(result.values, referencedVariables(value.getContentValue()), element);
                }
            }
            // Descriptions are scanned for every element, groups and steps included.
            add(result.descriptions, referencedInDescription(element.getDescription()), element);
        }
        return result;
    }

    /** The elements whose value depends on the parameter, null for none. */
    public List<PresentationElement> getDependenciesForParameterName(String name) {
        // This returns the internal list, so changes to it change these dependencies.
        return values.get(name);
    }

    /** The elements whose description shows the parameter, null for none. */
    public List<PresentationElement> getDescriptionDependenciesForParameterName(String name) {
        return descriptions.get(name);
    }

    private static Set<String> referencedVariables(String expression) {
        Set<String> names = new LinkedHashSet<String>();
        if (expression != null) {
            Matcher m = VARIABLE.matcher(expression);
            while (m.find()) {
                names.add(m.group(1));
            }
        }
        return names;
    }

    private static Set<String> referencedInDescription(String description) {
        Set<String> names = new LinkedHashSet<String>();
        if (description != null) {
            Matcher m = PLACEHOLDER.matcher(description);
            while (m.find()) {
                // "${ #a + #b }" gives a and b, while "${count}" gives count.
                String inside = m.group(1).trim();
                if (inside.startsWith("#")) {
                    names.addAll(referencedVariables(inside));
                } else {
                    names.add(inside);
                }
            }
        }
        return names;
    }

    private static void add(Map<String, List<PresentationElement>> map, Set<String> names, PresentationElement element) {
        // An element that refers to several names appears in the list of each.
        for (String name : names) {
            List<PresentationElement> elements = map.get(name);
            if (elements == null) {
                elements = new ArrayList<PresentationElement>();
                map.put(name, elements);
            }
            elements.add(element);
        }
    }
}
