// Stand-in for the orchestration server: a started policy, running the scripts of its events and logging to its clients.
package ch.dunes.standin;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.IPolicyEventHolder;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.RecurrencePattern;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A started policy. Its content is read when it starts; its attributes are the variables of one
 * script scope kept while it runs. Starting runs the OnInit event of the policy then of each item,
 * stopping the OnExit events of the items then of the policy; a scheduled item runs its OnExecute
 * event at each moment of its recurrence. An event runs its script (System.log, warn, error and
 * debug write the policy's execution log, Server.log, warn and error the server log), or starts
 * its workflow with the inputs bound to the policy's variables. The stand-in has no plug-in
 * objects, so the events and gauges of object items never occur.
 */
class StandInPolicyRun {

    private final StandInFactory factory;
    private final Policy policy;
    private final Scriptable scope;
    /** the next moment of each scheduled item */
    private final Map<PolicyItemSchedule, Long> due = new HashMap<PolicyItemSchedule, Long>();

    StandInPolicyRun(StandInFactory factory, Policy policy) {
        this.factory = factory;
        this.policy = policy;
        policy.invalidate();
        Context context = Context.enter();
        try {
            scope = context.initStandardObjects();
            for (Attribute attribute : policy.getAttributes()) {
                ScriptableObject.putProperty(scope, attribute.getName(), toScript(attribute.getType(),
                        attribute.getStringValue()));
            }
            ScriptableObject.putProperty(scope, "System", Context.javaToJS(new ScriptLog(false), scope));
            ScriptableObject.putProperty(scope, "Server", Context.javaToJS(new ScriptLog(true), scope));
        } finally {
            Context.exit();
        }
    }

    void start(long now) {
        log(0, "Policy '" + policy.getName() + "' started");
        fire(policy, "OnInit");
        for (PolicyItem item : policy.getPolicyItems()) {
            fire(item, "OnInit");
            if (item instanceof PolicyItemSchedule) {
                schedule((PolicyItemSchedule) item, now);
            }
        }
    }

    void stop() {
        for (PolicyItem item : policy.getPolicyItems()) {
            fire(item, "OnExit");
        }
        fire(policy, "OnExit");
        log(0, "Policy '" + policy.getName() + "' stopped");
    }

    /** Runs the OnExecute event of each scheduled item whose moment has come. */
    void runDue(long now) {
        for (PolicyItemSchedule item : new ArrayList<PolicyItemSchedule>(due.keySet())) {
            long next = due.get(item);
            if (next >= 0 && next <= now) {
                fire(item, "OnExecute");
                schedule(item, now);
            }
        }
    }

    private void schedule(PolicyItemSchedule item, long after) {
        try {
            due.put(item, new RecurrencePattern(item.getPattern(), item.getModeAsString()).computeNextExecution(after));
        } catch (ParseException e) {
            log(2, item.getTag() + ": bad schedule '" + item.getPattern() + "': " + e.getMessage());
            due.put(item, -1L);
        }
    }

    private void fire(IPolicyEventHolder holder, String eventName) {
        PolicyEventDescriptor event = holder instanceof PolicyItem ? ((PolicyItem) holder).getEventForName(eventName)
                : policy.getEventForName(eventName);
        if (event == null) {
            return;
        }
        String where = (holder instanceof PolicyItem ? ((PolicyItem) holder).getTag() : policy.getName()) + "."
                + eventName;
        if (event.getWorkflowId() != null) {
            startWorkflow(event, where);
        } else if (event.getScript() != null && event.getScript().trim().length() > 0) {
            Context context = Context.enter();
            try {
                context.evaluateString(scope, event.getScript(), where, 1, null);
            } catch (RhinoException e) {
                log(2, where + ": " + e.getMessage());
            } finally {
                Context.exit();
            }
        }
    }

    /** Starts the workflow of the event, its inputs bound to the variables of the policy. */
    private void startWorkflow(PolicyEventDescriptor event, String where) {
        Workflow workflow = factory.getWorkflowForId(event.getWorkflowId());
        if (workflow == null) {
            log(2, where + ": no workflow with id " + event.getWorkflowId());
            return;
        }
        List<WorkflowTokenAttribute> inputs = new ArrayList<WorkflowTokenAttribute>();
        if (event.getBindings() != null) {
            for (BindingElement binding : event.getBindings()) {
                Object value = binding.getExportName() == null ? null
                        : ScriptableObject.getProperty(scope, binding.getExportName());
                inputs.add(new WorkflowTokenAttribute(binding.getLocalName(), binding.getType(),
                        value == null || value == Scriptable.NOT_FOUND ? null : Context.toString(value)));
            }
        }
        String token = factory.startForPolicy(workflow, inputs, policy.getRunningUserName());
        log(0, where + ": workflow '" + workflow.getName() + "' started (" + token + ")");
    }

    private void log(int severity, String text) {
        factory.executionLog(policy.getId(), severity, text);
    }

    private static Object toScript(String type, String value) {
        if (value != null && "number".equalsIgnoreCase(type)) {
            return Double.valueOf(value);
        } else if (value != null && "boolean".equalsIgnoreCase(type)) {
            return Boolean.valueOf(value);
        }
        return value;
    }

    /** The System (execution log) and Server (server log) objects of the scripts. */
    public class ScriptLog {
        private final boolean server;

        ScriptLog(boolean server) {
            this.server = server;
        }

        public void log(Object text) {
            write(0, text);
        }

        public void warn(Object text) {
            write(1, text);
        }

        public void error(Object text) {
            write(2, text);
        }

        public void debug(Object text) {
            write(-1, text);
        }

        private void write(int severity, Object text) {
            String line = Context.toString(text);
            if (server) {
                factory.event(Math.max(0, severity), line, policy);
            } else {
                StandInPolicyRun.this.log(severity, line);
            }
        }
    }
}
