package ch.dunes.util;

import ch.dunes.reflection.Reflector;
import ch.dunes.reflection.ReflectorException;

import java.util.Comparator;

/**
 * Compares objects on the value of an expression evaluated on each of them, e.g. "getName()".
 * The values are ordered with {@link ObjectCompare#compare(Object, Object)}.
 */
public class DynamicComparator implements Comparator<Object> {

    private final String expression;
    private final Object tree;

    /**
     * @throws IllegalArgumentException if the expression does not parse
     */
    public DynamicComparator(String expression) {
        this.expression = expression;
        try {
            // Parsed once here and reused for every compare call.
            this.tree = Reflector.parseExpression(expression);
        } catch (ReflectorException e) {
            throw new IllegalArgumentException("Invalid expression '" + expression + "'", e);
        }
    }

    public int compare(Object o1, Object o2) {
        return ObjectCompare.compare(evaluate(o1), evaluate(o2));
    }

    private Object evaluate(Object target) {
        // A null target yields a null value, which ObjectCompare orders first.
        if (target == null) {
            return null;
        }
        try {
            return Reflector.invokeExpressionOnTarget(tree, target);
        } catch (ReflectorException e) {
            // Unchecked, because Comparator.compare cannot throw checked exceptions. A failing
            // evaluation aborts the whole sort.
            throw new IllegalArgumentException("Cannot evaluate '" + expression + "' on " + target, e);
        }
    }
}
