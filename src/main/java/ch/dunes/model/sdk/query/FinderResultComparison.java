package ch.dunes.model.sdk.query;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.reflection.Reflector;
import ch.dunes.reflection.ReflectorException;

import java.util.HashMap;
import java.util.Map;

import ognl.ObjectPropertyAccessor;
import ognl.Ognl;
import ognl.OgnlException;
import ognl.OgnlOps;
import ognl.OgnlRuntime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Evaluates a filtering expression (OGNL) on finder results, for instance
 * {@code name.startsWith('a') && state == #expectedState}. In the expression the finder properties
 * are read by name, the variables of the context with '#', and {@code #factory} is the server
 * factory.
 */
public class FinderResultComparison {

	private static final Logger log = LoggerFactory.getLogger(FinderResultComparison.class);

	/**
	 * Read and written only under the class lock of loadMapping, so the accessor is installed
	 * once.
	 */
	private static boolean mappingLoaded;

	private final Map<String, Object> context = new HashMap<String, Object>();
	private Object expressionTree;
	private FinderResult current;

	public FinderResultComparison(Map<String, ?> variables, IObjectFactory factory) {
		// Installed before any expression runs, so finder properties already resolve by name.
		loadMapping();
		if (variables != null) {
			context.putAll(variables);
		}
		// Put after the variables, so a variable named "factory" is replaced by the server
		// factory.
		context.put("factory", factory);
	}

	/**
	 * Lets expressions read the properties of a finder result by name; names it has no property
	 * for ("id", "type"...) fall back to its getters.
	 */
	public static synchronized void loadMapping() {
		if (!mappingLoaded) {
			OgnlRuntime.setPropertyAccessor(FinderResult.class, new FinderResultPropertyAccessor());
			mappingLoaded = true;
		}
	}

	public void setExpression(String expression) throws ReflectorException {
		expressionTree = Reflector.parseExpression(expression);
	}

	public void setThis(FinderResult finderResult) {
		current = finderResult;
	}

	/**
	 * True when the expression holds for the current finder result; an expression that fails or
	 * gives no value does not hold. Without expression, every result matches.
	 */
	public boolean computeResult() {
		if (expressionTree == null) {
			return true;
		}
		try {
			// A fresh copy of the context for each evaluation, so a variable an expression assigns
			// does not carry over to the next finder result.
			Object value = Ognl.getValue(expressionTree, new HashMap<String, Object>(context), current);
			// A null value counts as no match, as does any value OGNL reads as false.
			return value != null && OgnlOps.booleanValue(value);
		} catch (OgnlException e) {
			log.debug("Filtering expression failed on " + current + " : " + e.getMessage());
			return false;
		}
	}

	private static class FinderResultPropertyAccessor extends ObjectPropertyAccessor {

		@Override
		public Object getProperty(Map context, Object target, Object name) throws OgnlException {
			// A finder property wins over a getter of the same name; only a missing one falls
			// back.
			String value = ((FinderResult) target).get(name);
			if (value != null) {
				return value;
			}
			return super.getProperty(context, target, name);
		}
	}
}
