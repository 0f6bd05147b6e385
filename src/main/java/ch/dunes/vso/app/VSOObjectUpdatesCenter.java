/*
 * Collects model change notifications into a pending map keyed by object id, merging successive
 * operations on the same object, and a background thread drains that map about once per second on
 * the Swing event thread. While the frame is editing, only workflow-token changes reach listeners
 * and the rest stay pending; otherwise each pending change refreshes the viewer pane and list
 * panels and then goes to the listeners registered for the owner's class. One followed workflow
 * token gathers its recent item stacks and a log-updated flag, which are handed to the
 * workflow-token listeners on each drain. Nothing is drained until start is called, and stop ends
 * the loop through an interrupt.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.viewer.VSOObjectUpdatesListener;
import ch.dunes.gui.viewer.VSOObjectUpdatesPublisher;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.WorkflowTokenUpdatesListener;
import ch.dunes.log.ScriptingExecutionLog;
import ch.dunes.model.IModelObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryChangeToken;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.IDHolder;
import ch.dunes.vso.list.GenericListPanel;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.FocusManager;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VSOObjectUpdatesCenter implements VSOObjectUpdatesPublisher {

    private static final Logger LOG = LoggerFactory.getLogger(VSOObjectUpdatesCenter.class);
    /**
     * Pending changes, keyed by the owner's id when the owner is an IDHolder and by the owner
     * object otherwise. It is written by registerObjectChanged and drained on the event thread, so
     * every access synchronizes on the map itself.
     */
    private final Map<Object, ObjectRefreshToken> modifiedObjects = new HashMap<>();
    private final RefreshThread m_refreshThread = new RefreshThread(getClass().getName() + " - refresh");
    private final VSOApplicationFrame appFrame;
    /**
     * Keyed by exact class, because notifyListeners looks up token.getOwner().getClass(); a
     * listener registered for a supertype is not found for a subclass instance.
     */
    private final Map<Class<? extends IModelObject>, List<VSOObjectUpdatesListener>> listeners = new HashMap<>();
    private final List<WorkflowTokenUpdatesListener> workflowTokenUpdatesListeners = new ArrayList<>();
    /**
     * Its own monitor guards the item history and log flag, and the outer code also locks it to
     * make a read-and-notify sequence atomic.
     */
    private final WorkflowTokenRefreshToken monitoredWorkflowToken = new WorkflowTokenRefreshToken();

    public VSOObjectUpdatesCenter(VSOApplicationFrame appFrame) {
        this.appFrame = appFrame;
    }

    public void start() {
        // A Thread can be started only once, so after stop this center cannot be restarted.
        m_refreshThread.start();
    }

    public void stop() {
        m_refreshThread.interrupt();
    }

    /**
     * Drains the followed token's item history and log flag, passes them to every workflow-token
     * listener, and returns the followed token (null when none) so the caller can swap it in for
     * owners with the same id. Listeners are called even when the history is empty. Because the
     * drain clears the data, it is lost if no listener is registered.
     */
    private WorkflowToken notifyWorkflowTokenUpdatesListeners() {
        WorkflowToken monitoredToken = null;
        synchronized (monitoredWorkflowToken) {
            List<String> states = monitoredWorkflowToken.retrieveLastProcessedItems();
            boolean isLogUpdated = monitoredWorkflowToken.retrieveAndResetLogsUpdated();
            monitoredToken = monitoredWorkflowToken.getOwner();
            for (WorkflowTokenUpdatesListener listener : workflowTokenUpdatesListeners) {
                listener.lastItemsProcessed(monitoredWorkflowToken.getId(), states, monitoredWorkflowToken.getOwner());
                if (isLogUpdated) {
                    listener.executionLogsUpdated(monitoredWorkflowToken.getId());
                }
            }
        }
        return monitoredToken;
    }

    /**
     * Used in editing mode: notifies the listeners of changed workflow tokens.
     * Changes of other objects and changes no listener consumed are kept
     * pending for a later refresh.
     */
    private void notifyForUpdatesInEditView() {
        // The map is copied and cleared under its lock, so listener callbacks run without holding
        // it.
        Map<Object, ObjectRefreshToken> refreshTokens = null;
        synchronized (modifiedObjects) {
            refreshTokens = new HashMap<>(modifiedObjects);
            modifiedObjects.clear();
        }
        Map<Object, ObjectRefreshToken> toRestore = new HashMap<>();
        for (Map.Entry<Object, ObjectRefreshToken> entry : refreshTokens.entrySet()) {
            ObjectRefreshToken token = entry.getValue();
            // Non-workflow changes are kept back for the next drain outside edit mode.
            if (!(token.getOwner() instanceof WorkflowToken)) {
                toRestore.put(entry.getKey(), entry.getValue());
                continue;
            }
            // A workflow change that no listener consumed is kept, but the popup check runs either
            // way.
            if (!notifyListeners(token, token.getOwner())) {
                toRestore.put(entry.getKey(), entry.getValue());
            }
            showUserInteractionPopup((WorkflowToken) token.getOwner());
        }
        // An entry is restored only if no newer change for the same key arrived during the
        // callbacks, so the newer entry wins.
        synchronized (modifiedObjects) {
            for (Map.Entry<Object, ObjectRefreshToken> entry : toRestore.entrySet()) {
                if (!modifiedObjects.containsKey(entry.getKey())) {
                    modifiedObjects.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Runs once per refresh-thread tick. Edit mode delivers only workflow-token updates; otherwise
     * it does a full refresh unless a dialog has focus.
     */
    private void treatObjectChanged() {
        if (appFrame.isEditing()) {
            try {
                // invokeAndWait blocks the refresh thread until the work is done, so ticks never
                // overlap.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        notifyWorkflowTokenUpdatesListeners();
                        notifyForUpdatesInEditView();
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restoring the flag makes the loop's next sleep throw, which ends the refresh
                // thread.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return;
        }

        Window win = FocusManager.getCurrentManager().getFocusedWindow();
        // Returning here also skips the workflow-token listeners; all pending changes wait until
        // the dialog loses focus.
        if (win instanceof Dialog) { // a dialog has the focus, don't refresh now
            return;
        }

        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ObjectRefreshToken> refreshTokens = null;
                    synchronized (modifiedObjects) {
                        refreshTokens = new ArrayList<>(modifiedObjects.values());
                        modifiedObjects.clear();
                    }

                    // This is done before the object loop so that the returned followed instance
                    // can replace stale owners below.
                    WorkflowToken monitoredToken = notifyWorkflowTokenUpdatesListeners();
                    for (ObjectRefreshToken token : refreshTokens) {
                        Object owner = getOwner(token, monitoredToken);
                        // The view is refreshed before listeners are told, so listeners see the
                        // refreshed pane.
                        refreshObject(owner, token.getOperation(), token.getChild());
                        notifyListeners(token, owner);
                        if (owner instanceof WorkflowToken) {
                            showUserInteractionPopup((WorkflowToken) owner);
                        }
                    }
                }

                // Example: when the followed token and a pending change's owner share an id, the
                // followed instance is used; addProcessedItem keeps that instance as the latest
                // one received.
                private Object getOwner(ObjectRefreshToken token, WorkflowToken monitoredToken) {
                    if (monitoredToken == null) {
                        return token.getOwner();
                    }
                    if ((token.getOwner() instanceof IDHolder) && ((IDHolder) token.getOwner()).getId().equals(monitoredToken.getId())) {
                        return monitoredToken;
                    }
                    return token.getOwner();
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener list is looked up by the token owner's class, but the listeners are given
     * owner, which may be the substituted followed token. Every listener is called, even after one
     * consumes. The result is true if any listener returned true or any listener threw; for
     * example, replies false then true give true.
     */
    private boolean notifyListeners(ObjectRefreshToken token, Object owner) {
        List<VSOObjectUpdatesListener> registeredListeners = listeners.get(token.getOwner().getClass());
        boolean isConsumed = false;
        if (registeredListeners != null) {
            for (VSOObjectUpdatesListener listener : registeredListeners) {
                try {
                    boolean listenerIsConsumed = listener.update(owner);
                    isConsumed = listenerIsConsumed || isConsumed;
                } catch (Exception e) {
                    isConsumed = true;
                    e.printStackTrace();
                    LOG.error(e.getMessage());
                }
            }
        }
        return isConsumed;
    }

    /**
     * Returns false when there is no pane or no selection, and in that case the workflows
     * inventory is not updated either. It returns true only after refreshing the selection of an
     * object with the same id. refreshObject ignores the result.
     */
    private boolean checkRefreshCurrentId(String ownerId, Object changed) {
        if ((appFrame.getViewerPane() == null) || (appFrame.getViewerPane().getSelection() == null)) {
            return false;
        }
        // refresh the workflow tokens screen if they are modified
        if (changed instanceof WorkflowToken) {
            appFrame.getWorkflowsInventory().replaceDataObject(changed);
        }

        Object o = appFrame.getViewerPane().getSelection().getObject();
        if (o instanceof IDHolder) {
            IDHolder selectedObject = (IDHolder) appFrame.getViewerPane().getSelection().getObject();
            String selId = selectedObject.getId();
            if (ownerId.equals(selId)) {
                appFrame.getViewerPane().refreshSelection();
                return true;
            }
        }
        return false;
    }

    /**
     * Maps operation names to view updates, ignoring case. "edit" updates list panels and the
     * pane, "ins" updates the pane only, "ins-root" also schedules a selection refresh, and "del"
     * removes the object from the pane and then the list panels. Any other name is printed to
     * standard error.
     */
    private void refreshObject(Object not, String op, Object child) {

        // This passes when called from treatObjectChanged, which runs inside invokeAndWait.
        if (EventQueue.isDispatchThread()) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("**** (" + op + ") ***** \n" + "\t owner : " + not + "\n" + "\t child : " + child);
            }
            if (not instanceof IDHolder) {
                this.checkRefreshCurrentId(((IDHolder) not).getId(), not);
            }
            if (op.equalsIgnoreCase("edit")) {
                GenericListPanel.notifyObjectChanged(not);
                appFrame.getViewerPane().didModifyObject(not);
            } else if (op.equalsIgnoreCase("ins")) {
                appFrame.getViewerPane().didModifyObject(not);
            } else if (op.equalsIgnoreCase("ins-root")) {
                appFrame.getViewerPane().didModifyObject(not);
                appFrame.getViewerPane().scheduleSelectionRefresh();
                LOG.debug("Inserting an object on the root node !" + not);
            } else if (op.equalsIgnoreCase("del")) {
                appFrame.getViewerPane().didDeleteObject(not);
                GenericListPanel.notifyObjectDeleted(not);
            } else {
                System.err.println("Unknown operation : " + op);
            }
        } else {
            LOG.error("Not the dispatch thread, refreshObject not invoked");
        }
    }

    /**
     * Only entries keyed by this id string are removed; entries keyed by a non-IDHolder owner
     * cannot be reached this way.
     */
    public void unregisterObject(String id) {
        synchronized (modifiedObjects) {
            modifiedObjects.remove(id);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <T extends IModelObject> void addVSOObjectUpdatesListener(Class<T> clazz, VSOObjectUpdatesListener<T> listener) {
        // The list is created on the first registration for a class, and the same listener added
        // twice is called twice.
        List<VSOObjectUpdatesListener> registeredListeners = listeners.get(clazz);
        if (registeredListeners == null) {
            registeredListeners = new ArrayList<VSOObjectUpdatesListener>();
            listeners.put(clazz, registeredListeners);
        }
        registeredListeners.add(listener);
    }

    @Override
    public void setMonitoredWorkflowToken(WorkflowToken token) {
        // setOwner clears the history and seeds it with this token's current item stack; null
        // stops following and makes the id "".
        monitoredWorkflowToken.setOwner(token);
    }

    @Override
    public void addWorkflowTokenUpdatesListener(WorkflowTokenUpdatesListener listener) {
        workflowTokenUpdatesListeners.add(listener);
    }

    @Override
    public void removeWorkflowTokenUpdatesListener(WorkflowTokenUpdatesListener listener) {
        workflowTokenUpdatesListeners.remove(listener);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public <T extends IModelObject> void removeVSOObjectUpdatesListener(Class<T> clazz, VSOObjectUpdatesListener<T> listener) {
        List registeredListeners = listeners.get(clazz);
        if (registeredListeners != null) {
            // ArrayList.remove(Object) drops only the first occurrence, so one call undoes one
            // registration.
            registeredListeners.remove(listener);
        }
    }

    /**
     * Decides what the followed token records. With the same id, the token's item stack is
     * appended. With a different id, the token is adopted when editing with nothing followed, or
     * when its id matches the selected object's id. It is called while registerObjectChanged holds
     * the modifiedObjects lock.
     */
    private void registerWorkflowTokenUpdate(WorkflowToken token) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Updating workflow token " + token.getName() + " id: " + token.getId() + " with status: " + token.getGlobalState() + " item stack: "
                    + token.getItemNameStack());
        }
        if (!monitoredWorkflowToken.getId().equals(token.getId())) { // the token being followed is not the one being
                                                                     // executed
            if (appFrame.isEditing() && "".equals(monitoredWorkflowToken.getId())) {
                monitoredWorkflowToken.setOwner(token);
            } else {
                // Nothing is adopted when no selection exists, as in
                // checkRefreshCurrentId.
                ViewerSelection selection = appFrame.getViewerPane().getSelection();
                if (selection != null && selection.getObject() instanceof IDHolder) {
                    String selId = ((IDHolder) selection.getObject()).getId();
                    if (token.getId().equals(selId)) {
                        monitoredWorkflowToken.setOwner(token);
                    }
                }
            }
        } else {
            monitoredWorkflowToken.addProcessedItem(token);
        }
    }

    /**
     * Runs until interrupted; an interrupt during invokeAndWait is caught earlier and set again,
     * so the next sleep ends the loop.
     */
    private class RefreshThread extends Thread {

        /**
         * Only the loop sets this, when sleep throws InterruptedException; interrupt() does not
         * touch it directly.
         */
        boolean interupted = false;

        public RefreshThread(String name) {
            super(name);
            setPriority(NORM_PRIORITY + 1);
        }

        @Override
        public void run() {
            interupted = false;
            while (!interupted) {
                try {
                    treatObjectChanged();
                    // The one-second wait starts after each drain finishes, and changes arriving
                    // meanwhile are merged in the pending map.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    interupted = true;
                }
            }
        }
    }

    /**
     * History is bounded to MAX_STATES_COUNT display strings; the oldest is dropped first and an
     * entry equal to the last one is skipped. Every method synchronizes on the instance, the same
     * lock the outer class takes.
     */
    private static class WorkflowTokenRefreshToken {

        private static final int MAX_STATES_COUNT = 10;
        private WorkflowToken owner;
        private Deque<String> lastProcessedItems = new ArrayDeque<String>(MAX_STATES_COUNT);
        private boolean logsUpdated;

        public synchronized void setLogsUpdated(boolean logsUpdated) {
            this.logsUpdated = logsUpdated;
        }

        public synchronized boolean retrieveAndResetLogsUpdated() {
            boolean prevValue = logsUpdated;
            logsUpdated = false;
            return prevValue;
        }

        public synchronized void setOwner(WorkflowToken owner) {
            this.owner = owner;
            lastProcessedItems.clear();
            if (this.owner != null) {
                addProcessedItem(owner);
            }
        }

        public synchronized WorkflowToken getOwner() {
            return owner;
        }

        public synchronized String getId() {
            return owner == null ? "" : owner.getId();
        }

        public synchronized void addProcessedItem(WorkflowToken state) {
            // Dont show the item if it is equals to the last added item
            String newState = state.getItemStackForDisplay();
            // The owner is updated before the duplicate test, so it always holds the latest
            // instance.
            owner = state;
            // Example: with history [a, b], adding b leaves it unchanged and adding a gives [a, b,
            // a]; with 10 entries, the first is removed before the append.
            if (newState.equals(lastProcessedItems.peekLast())) {
                return;
            }
            if (lastProcessedItems.size() == MAX_STATES_COUNT) {
                lastProcessedItems.pollFirst();
            }
            lastProcessedItems.offerLast(newState);
        }

        public synchronized List<String> retrieveLastProcessedItems() {
            // Copy-and-clear means each item is delivered to listeners once.
            ArrayList<String> result = new ArrayList<String>(lastProcessedItems);
            lastProcessedItems.clear();
            return result;
        }
    }

    /**
     * Every getter delegates to the wrapped factory change token.
     */
    private static class ObjectRefreshToken {

        private VSOFactoryChangeToken token;

        private ObjectRefreshToken(VSOFactoryChangeToken changeToken, IVSOFactoryClient factory) {
            this.token = changeToken;
        }

        private String getOperation() {
            return this.token.getOperation();
        }

        private Object getOwner() {
            return this.token.getOwner();
        }

        private Object getChild() {
            return this.token.getChild();
        }

        private long getTimestamp() {
            return this.token.getTimestamp();
        }
    }

    /**
     * Does nothing unless the SHOW_WORKFLOW_ANSWER_POPUP preference is set. A "waiting" token may
     * get an answer dialog, canceled, completed or failed tokens are removed from the popup
     * handler, and other states are ignored.
     */
    private void showUserInteractionPopup(WorkflowToken wfToken) {
        if (!Application.getDefaultApplication().getBooleanPreference("SHOW_WORKFLOW_ANSWER_POPUP")) {
            return;
        }
        if ("waiting".equals(wfToken.getGlobalState())) {
            UserInteractionPopupHandler.showAnswerDialogIfAppropriate((VSOFactoryClient) wfToken.getFactory(), wfToken, appFrame.getViewerPane());
        } else if ("canceled".equals(wfToken.getGlobalState()) || "completed".equals(wfToken.getGlobalState()) || "failed".equals(wfToken.getGlobalState())) {
            UserInteractionPopupHandler.removeToken(wfToken);
        }
    }

    /**
     * Merges a new change into the pending entry for its key. Examples: pending ins then del
     * removes the entry, so nothing refreshes; a pending edit stamped 100 drops a message stamped
     * 90; pending edit then ins-root keeps the edit; pending ins-root then edit replaces it;
     * pending del ignores anything new. Pending ins followed by edit stays an ins.
     */
    public void registerObjectChanged(VSOFactoryClient factory, VSOFactoryChangeToken factoryToken) {

        Object identifier = factoryToken.getOwner();
        Object owner = factoryToken.getOwner();
        String newOperation = factoryToken.getOperation();

        if (identifier instanceof IDHolder) {
            // IDHolder owners are keyed by id, so distinct instances of the same object merge into
            // one entry.
            identifier = ((IDHolder) identifier).getId();
        }

        synchronized (modifiedObjects) {
            ObjectRefreshToken token = modifiedObjects.get(identifier);

            String currentOperation = null;
            long currentTimestamp = -1;

            if (token != null) {
                currentOperation = token.getOperation();
                currentTimestamp = token.getTimestamp();
            }

            if (currentOperation == null) { // no pending refresh event here
                token = new ObjectRefreshToken(factoryToken, factory);
                modifiedObjects.put(identifier, token);
            } else if (currentOperation.equals("del")) {
                // the token has previously been deleted. After a deletion, no other operation should happen
                // we can safely ignore it
                if (token.getOwner() instanceof WorkflowToken) {
                    UserInteractionPopupHandler.removeToken((WorkflowToken) token.getOwner());
                }
            } else if (currentOperation.equals("ins")) { // a previous insert
                // if we cancel an insert because to be deleted
                if (newOperation.equals("del")) {
                    modifiedObjects.remove(identifier);
                }
            } else if (currentOperation.equals("edit")) { // a previous edit
                // an older message than the pending edit is skipped
                if (factoryToken.getTimestamp() < currentTimestamp) {
                    LOG.trace("Received an old JMS message , skip it !");
                    // This early return also skips the workflow-token update below.
                    return;
                }
                // an ins-root does not replace the pending edit
                if (!factoryToken.getOperation().equals("ins-root")) {
                    token = new ObjectRefreshToken(factoryToken, factory);
                    modifiedObjects.put(identifier, token);
                }
            } else if (currentOperation.equals("ins-root")) { // a root node is inserted
                // if a deletion occurs, then, no reason to refresh anything
                if (newOperation.equals("del")) {
                    modifiedObjects.remove(identifier);
                } else if (newOperation.equals("edit")) { // a modification replaces the pending insert
                    token = new ObjectRefreshToken(factoryToken, factory);
                    modifiedObjects.put(identifier, token);
                }
            }

            // The followed token is updated even when merging discarded the change.
            if (owner instanceof WorkflowToken) {
                this.registerWorkflowTokenUpdate((WorkflowToken) owner);
            }
        }
    }

    /**
     * if any of the tokens being executed has one of its execution logs updated, the user shall be advised; so is
     * the selected policy.
     * 
     * @param logs
     *            the logs that were updated until now.
     */
    public void registerExecutionLogUpdates(Collection<ScriptingExecutionLog> logs) {
        // The flag is set if any log's id matches the followed token, and it is delivered on the
        // next drain.
        synchronized (monitoredWorkflowToken) {
            for (ScriptingExecutionLog log : logs) {
                if (log.getId().equals(monitoredWorkflowToken.getId())) {
                    monitoredWorkflowToken.setLogsUpdated(true);
                    break;
                }
            }
        }
        // The selected policy shows its new lines at once: its controller's refresh appends them.
        final Collection<ScriptingExecutionLog> received = logs;
        // The collection is read again later on the event thread. If the selected object is a
        // Policy whose id matches any log, its controller is refreshed once.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ViewerPane pane = appFrame.getViewerPane();
                Object selected = pane == null || pane.getSelection() == null ? null : pane.getSelection().getObject();
                for (ScriptingExecutionLog log : received) {
                    if (selected instanceof Policy && log.getId().equals(((Policy) selected).getId())
                            && pane.getCurrentViewerController() != null) {
                        pane.getCurrentViewerController().refresh();
                        break;
                    }
                }
            }
        });
    }
}
