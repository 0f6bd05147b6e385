package ch.dunes.util;

import ch.dunes.reflection.Reflector;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls a public no-argument method, named by the selector, on a target when run; usable with a
 * java.util.Timer as well as with SwingUtilities.invokeLater.
 */
public class InvocationTask extends TimerTask {

    private static final Logger log = LoggerFactory.getLogger(InvocationTask.class);

    private final Object target;
    private final String selector;

    public InvocationTask(Object target, String selector) {
        this.target = target;
        this.selector = selector;
    }

    /**
     * A failure of the call is logged, so a timer thread running the task survives it.
     */
    @Override
    public void run() {
        try {
            Reflector.invokeMethodOnTarget(selector, target, null);
        } catch (Exception e) {
            log.error("Unable to invoke '" + selector + "' on " + target, e);
        }
    }
}
