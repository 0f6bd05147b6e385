/*
 * Opens the main window through the harness and creates a policy by answering its name dialog from
 * a background thread while the create action runs on the event thread. It then gives the policy
 * an attribute and three event scripts locally, saves them, and reads the result back through the
 * server's factory. Next it starts and stops the policy through its actions. After each step it
 * polls the log text and the enabled state of the start and stop actions until the expected state
 * shows.
 */
package ch.dunes.vso.app.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.dunes.PolicyTriggerEventDescriptor;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.vso.app.MainWindowHarness;
import ch.dunes.vso.app.VSOApplicationFrame;

import java.awt.Component;
import java.awt.Container;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * In the main window: a policy is created empty, given an attribute and the scripts of its
 * events (OnInit, a scheduled item's OnExecute, OnExit), started, watched and stopped.
 */
class PolicyJobsTest {

    @Test
    void createEditStartWatchAndStop() throws Exception {
        VSOApplicationFrame frame = MainWindowHarness.open();
        ViewerPane pane = frame.getViewerPane();
        String name = "Watch-" + UUID.randomUUID();

        // The answering thread has to be started first: onEdt waits for the action, and the action
        // does not return while its modal name dialog is open.
        DialogAnswer.next(DialogAnswer.name(name));
        DialogAnswer.onEdt(() -> Action_NewEmptyPolicy.createPolicy(pane, frame.getServerDunesObject()));
        Policy policy = (Policy) pane.getSelection().getObject();
        // The server's factory is looked up by id, so the name and the "stopped" state asserted
        // below are the stored values, not the window's copy.
        Policy stored = (Policy) MainWindowHarness.server().getFactory().findDunesObjectForId("Policy", policy.getId());
        assertEquals(name, stored.getName());
        assertEquals("stopped", stored.getState());

        // as the script editor of the policy leaves it, then saved as Controller_Policy.doSave does
        policy.addAttributes(new Attribute("counter", "number", "0"));
        // The OnInit script logs the attribute's starting value, which is why "init 0" is expected
        // in the log later.
        policy.addEvent(event("OnInit", "System.log('init ' + counter);"));
        // everySecond lists all sixty second marks, so the item's OnExecute runs often within the
        // wait below; each run increments counter and logs "round N".
        PolicyItemSchedule item = new PolicyItemSchedule("tick", new RecurrencePattern(everySecond(), "every-minutes"));
        item.addEvent(event("OnExecute", "counter++; System.log('round ' + counter);"));
        policy.addPolicyItem(item);
        policy.addEvent(event("OnExit", "System.warn('stopped after ' + counter);"));
        // Both the edited policy and the stored copy are invalidated after the save, and the tag
        // is then read through the stored copy.
        policy.savePolicyContent();
        policy.invalidate();
        stored.invalidate();
        assertEquals("tick", stored.getPolicyItems().get(0).getTag());

        // started, its lines come over the broker and show at once in its Logs tab
        Action_Policy.startPolicy(pane, policy);
        Controller_Policy controller = (Controller_Policy) pane.getCurrentViewerController();
        // waitFor polls every 100 ms for up to 30 seconds. "round 2" appears only after at least
        // two executions of the item.
        DialogAnswer.waitFor(() -> logText(controller.getEditorComponent()).contains("round 2"));
        assertTrue(logText(controller.getEditorComponent()).contains("init 0"));
        // The server's started policies are checked only after the stop action has become enabled
        // in the window.
        DialogAnswer.waitFor(() -> controller.action_stopPolicy.isEnabled());
        assertTrue(MainWindowHarness.server().getFactory().getPoliciesForState("started").contains(policy));

        Action_Policy.stopPolicy(pane, policy);
        // OnExit logs the final counter, so "stopped after" shows once the exit script has run.
        DialogAnswer.waitFor(() -> logText(controller.getEditorComponent()).contains("stopped after"));
        DialogAnswer.waitFor(() -> controller.action_startPolicy.isEnabled());
        assertTrue(MainWindowHarness.server().getFactory().getPoliciesForState("stopped").contains(policy));
    }

    private static PolicyTriggerEventDescriptor event(String name, String script) {
        PolicyTriggerEventDescriptor event = new PolicyTriggerEventDescriptor(name);
        event.setScript(script);
        return event;
    }

    /**
     * Builds "00,01,...,59": for s = 0 no comma is added, and every later value is prefixed with
     * one and padded to two digits, giving 60 entries in all.
     */
    private static String everySecond() {
        StringBuilder pattern = new StringBuilder();
        for (int s = 0; s < 60; s++) {
            pattern.append(s == 0 ? "" : ",").append(String.format("%02d", s));
        }
        return pattern.toString();
    }

    /** The text of the execution log shown in the window. */
    private static String logText(Container container) {
        // The search is depth first. The first HyperTextArea found returns its text even when that
        // text is empty. A nested container's result is used only when it is non-empty; otherwise
        // the search moves on to the next sibling. If nothing is found, the result is "".
        for (Component component : container.getComponents()) {
            if (component instanceof HyperTextArea) {
                return ((HyperTextArea) component).getText();
            } else if (component instanceof Container) {
                String text = logText((Container) component);
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }
}
