package ch.dunes.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import ognl.ExpressionSyntaxException;
import ognl.InappropriateExpressionException;
import ognl.MethodFailedException;
import ognl.NoSuchPropertyException;
import ognl.Ognl;
import ognl.OgnlException;

import org.apache.commons.lang.reflect.MethodUtils;

/**
 * A tiny library to do reflectives tasks
 */
public class Reflector {

    public static final String sourceIsNullText = "source is null";

    /**
     * Always throws for a non-null exception, so callers' "return null" lines after it are only
     * reached when e is null.
     */
    public static void ognlExceptionHandler(Exception e) throws ReflectorException {
        if (e instanceof OgnlException) {
            OgnlException ognlException = (OgnlException) e;
            if (ognlException instanceof ExpressionSyntaxException) {
                throw new ReflectorParsingException("ExpressionSyntaxException : "+ognlException.getMessage(),ognlException.getReason());
            }
            if (ognlException instanceof InappropriateExpressionException) {
                throw new ReflectorParsingException("InappropriateExpressionException : "+ognlException.getMessage(),ognlException.getReason());
            }
            if (ognlException instanceof NoSuchPropertyException) {
                throw new ReflectorInvokingException("NoSuchPropertyException : "+ognlException.getMessage(),ognlException.getReason());
            }
            if (ognlException instanceof MethodFailedException) {
                throw new ReflectorInvokingException("MethodFailedException : "+ognlException.getMessage(),ognlException.getReason());
            }
            // An OgnlException not matched by a subtype above is classified as a null error only
            // by its message prefix.
            if (ognlException.getMessage().startsWith(sourceIsNullText)) {
                // Generic cases pass getCause(), dropping the original exception itself when it
                // has no cause.
                throw new ReflectorNullException(ognlException.getMessage(),ognlException.getCause());
            }
            throw new ReflectorException(ognlException.getMessage(),ognlException.getCause());
        } else if (e instanceof NullPointerException) {
            // The NullPointerException itself is not kept as a cause, only its own cause.
            throw new ReflectorNullException(e.getMessage(),e.getCause());
        } else if (e instanceof Exception) {
            throw new ReflectorException(e.getMessage(),e.getCause());
        }
    }

    /**
     * invoke an ognl expression on a given Target
     *
     * @param expression ognl expression to invoke
     * @param target Object to invoke the expression on
     * @return result of the invocation
     * @throws ReflectorException
     */
    public static Object invokeExpressionOnTarget(String expression, Object target)
        throws ReflectorException {
        try {
            return Ognl.getValue(expression, target);
        } catch (Exception e) {
            ognlExceptionHandler(e);
            return null;
        }
    }

    public static Object invokeExpressionOnTarget(String expression, Object target, Map context)
        throws ReflectorException {
        try {
            return Ognl.getValue(expression, context, target);
        } catch (Exception e) {
            ognlExceptionHandler(e);
            return null;
        }
    }

    /**
     * invoke a parsed ognl expression on a given Target
     *
     * @param tree precompiled ognl expression
     * @param target Object to invoke the expression on
     * @return result of the invocation
     * @throws ReflectorException
     */
    public static Object invokeExpressionOnTarget(Object tree, Object target)
        throws ReflectorException {

        try {
            return Ognl.getValue(tree, target);
        } catch (Exception e) {
            ognlExceptionHandler(e);
            return null;
        }

    }

    /**
     * parse an ognl expression to reflect on a given Target.
     *
     * @param expression ognl expression to invoke
     * @return ognl parsed expression
     * @throws ReflectorException
     */
    public static Object parseExpression(String expression) throws ReflectorException {
        try {
        return Ognl.parseExpression(expression);
        } catch (Exception e) {
            ognlExceptionHandler(e);
            return null;
        }
    }

    /**
     * invoke a method of name 'methodName' on a given Target
     *
     * @param methodName name of method to invoke
     * @param target Object to invoke the expression on
     * @param args arguments given to the method
     * @return result of the invocation
     * @throws ReflectorException
     */
    public static Object invokeMethodOnTarget(String methodName, Object target, Object [] args)
        throws InvocationTargetException, ReflectorException {
        // A null target yields null instead of an error.
        if (target==null) {
            return null;
        }

        Object result = null;
        try {
            // Parameter types are taken from the runtime classes of the arguments and matched
            // against assignable or primitive parameter types; a null argument throws.
            Class[] params = null;
            if (args != null && args.length > 0) {
                params = new Class[args.length];
                for (int t = 0; t<args.length; t++) {
                    params[t] = args[t].getClass();
                }
            }
            Method selector = MethodUtils.getMatchingAccessibleMethod(target.getClass(), methodName, params);
		    if (selector == null) {
                throw new InvocationTargetException(null,"No such method exception <<"+methodName+">>"+ "");
            } else {
                result = selector.invoke(target, args);
            }
        } catch (Exception e) {
                throw new ReflectorParsingException(
				               "Error while dynamically invoking method '"+methodName+"'"+
						       " on target '"+target.getClass().getName()+"' "+
						       "\nNative Exception is : "+e
			                   , e);

        }
       return result;
    }

}
