/*
 * Shows a token's nested workflow executions as a left-aligned row of buttons, one per workflow id
 * in the token's execution stack, joined by arrow icons. setWorkflowToken rebuilds the row and
 * then clicks the last button, so the deepest workflow is selected and the registered
 * StackItemChangeListeners are told. Clicking a button highlights only that button and reports its
 * workflow, token, id, current item name and stack index. update rebuilds the row only when the
 * shown token's execution stack string has changed.
 */
package ch.dunes.gui.workflow.editor.schemadesigner;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.workflow.IdStack;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.app.controller.Controller_WorkflowToken;
import ch.dunes.vso.app.controller.ExecuteWorkflowButton;

import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowConstant;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WorkflowExecutionSimpleStackView extends JPanel {
    /**
     * Receives the selection made on the bar; stackIndex is the workflow's position in the
     * execution stack, counting from 0.
     */
    public interface StackItemChangeListener {
        void stackItemSelected(Workflow selectedWorkflow, WorkflowToken token,String workflowId, String currentItem, int stackIndex);
    }
    private static final long serialVersionUID = 1L;
    private static ImageIcon _arrowIcon = UIUtils.getIconImage(Controller_WorkflowToken.class,
            "/ch/dunes/gui/graphics/buttons/right_16x16.png");
    private final List<StackItemChangeListener> changeListeners=new ArrayList<StackItemChangeListener>();
    /**
     * Buttons in the order they were added; the last one is clicked after each rebuild.
     */
    private final List<ExecuteWorkflowButton> buttonList=new ArrayList<ExecuteWorkflowButton>();
    private String workflowExecutionStack;
    private WorkflowToken shownToken;
    public WorkflowExecutionSimpleStackView() {
        super();
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.setOpaque(false);
    }
    public void addStackItemChangeListener(StackItemChangeListener listener) {
        changeListeners.add(listener);
    }
    public void removeStackItemChangeListener(StackItemChangeListener listener) {
        changeListeners.remove(listener);
    }
    public void setWorkflowToken(WorkflowToken token) {
        // hide all buttons and tear down the stack before rebuilding it
        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setVisible(false);
        }
        buttonList.clear();
        this.removeAll();
        shownToken = token;
        // Index counts every id in the stack, including ids whose workflow fails to load, so
        // button indexes stay aligned with stack positions.
        int index = -1;
        if (token != null) {
            this.workflowExecutionStack = token.getWfExecutionStack();
            IdStack stack=new IdStack(token.getWfExecutionStack());
            boolean first = true;
            for (String wid : stack.getStackAsIdList()) {
                index++;
                Workflow wf = null;
                ExecuteWorkflowButton wfButton = new ExecuteWorkflowButton();
                try {
                    wf = ((VSOFactoryClient) token.getFactory()).getWorkflowForId(wid);
                    wfButton.setText(wf.getName());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A button whose workflow cannot be loaded is still added, but without text,
                // workflow, listener or colour, and with no arrow before it.
                if (wf != null) {
                    // first turns false after the first button of any kind, so an arrow precedes
                    // every loaded workflow except one in the first slot.
                    if (!first) {
                        JLabel sep = new JLabel(_arrowIcon);
                        add(sep);
                    }
                    wfButton.setWorkflow(wf);
                    wfButton.setToken(token);
                    wfButton.setWorkflowID(wid);
                    wfButton.setIndex(index);
                    // Each stack position needs an attribute stack: with 2 attribute stacks and
                    // index 2 the loop stops before this button is added, leaving later workflows
                    // off the bar.
                    if (index > (token.getAttributeStacks().size() - 1)) {
                        System.err.println("CHECK THIS,atribute stack smaller than workflow stack");
                        break;
                    }
                    wfButton.setCurrentName(computeCurrentItemName(token.getItemStackForDisplay(),index));
                    wfButton.addActionListener(createExecuteWorkflowButtonAction(wfButton));
                    setExecuteWorkflowButtonColor(token, wf, wfButton);
                }
                add(wfButton);
                buttonList.add(wfButton);
                first = false;
            }
        }
        // Clicking the last button selects the deepest workflow and fires the listeners; if its
        // workflow failed to load it has no listener and nothing is fired.
        if (buttonList.size() > 0) {
            buttonList.get(buttonList.size() - 1).doClick();
        }
        this.validate();
    }
    private void fireStackItemChanged(ExecuteWorkflowButton wfButton) {
        for(StackItemChangeListener l: changeListeners) {
            l.stackItemSelected(wfButton.getWorkflow(), wfButton.getToken(), wfButton.getWorkflowID(), wfButton.getCurrentName(), wfButton.getIndex());
        }
    }
    /**
     * Marks the pressed button as clicked, notifies listeners, then recolours the row: the pressed
     * button gets the marked-item colours, all others gray, and every clicked flag is reset so
     * only the latest press stays highlighted.
     */
    private ActionListener createExecuteWorkflowButtonAction(final ExecuteWorkflowButton wfButton) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wfButton.setClicked(true);
                fireStackItemChanged(wfButton);
                for(ExecuteWorkflowButton pv : buttonList) {
                    if (pv.isClicked()) {
                        pv.setForeground(UIUtils.dunesBlackColor);
                        pv.setBackground(WorkflowConstant.MARKED_ITEM_BACKGROUND);
                    }
                    else {
                        pv.setForeground( UIUtils.dunesGrayText);
                        pv.setBackground(UIUtils.dunesGray50);
                    }
                    pv.setClicked(false);
                }
            }
        };
    }
    /**
     * Colours only the button of the token's current workflow: failed gets light red, canceled or
     * completed gray, running or waiting states the marked-item colours, other states a gray
     * background; remote and server errors are printed.
     */
    private void setExecuteWorkflowButtonColor(WorkflowToken token, Workflow wf, ExecuteWorkflowButton wfButton) {
        try {
            if (token.getCurrentWorkflow().equals(wf)) {
                if (token.getGlobalState().equals("failed")) {
                    wfButton.setForeground(UIUtils.dunesBlackColor);
                    wfButton.setBackground( new Color(255,153,140));
                }
                else if (token.getGlobalState().equals("canceled") || token.getGlobalState().equals("completed")) {
                    wfButton.setForeground( UIUtils.dunesGrayText);
                    wfButton.setBackground(UIUtils.dunesGray50);
                }
                else if (token.getGlobalState().equals("running")) {
                    wfButton.setForeground(UIUtils.dunesBlackColor);
                    wfButton.setBackground(WorkflowConstant.MARKED_ITEM_BACKGROUND);
                }
                else if (token.getGlobalState().equals("waiting")||token.getGlobalState().equals("waiting-signal")) {
                    wfButton.setForeground(UIUtils.dunesBlackColor);
                    wfButton.setBackground(WorkflowConstant.MARKED_ITEM_BACKGROUND);
                }
                else {
                    wfButton.setBackground(UIUtils.dunesGray50);
                }
            }
        }
        catch (RemoteException e1) {
            e1.printStackTrace();
        }
        catch (DunesServerException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Splits on slashes and returns the segment at index, skipping the empty segment a leading
     * slash produces: /a/b/c with index 0 splits into empty, a, b, c and itemIndex 1 selects a.
     * Text without a slash is returned whole; an index past the end gives an empty string.
     */
    public static String computeCurrentItemName(String text, int index) {
        String item = "";
        String[] items = null;
        int itemIndex = text.startsWith("/") ? index + 1 : index;
        if (text.indexOf("/") != -1) {
            items = text.split("/");
            for (int i = 0; i < items.length; i++) {
                if (i == itemIndex) {
                    item = items[i];
                }
            }
        }
        else {
            item = text;
        }
        return item;
    }
    public void update(String id, List<String> itemsProcessed,WorkflowToken updatedToken) {
        if (buttonList.size()==0) {
            return;
        }
        // The bar shows the token setWorkflowToken was last given; a button whose workflow could
        // not be loaded does not carry it.
        if (!shownToken.getId().equals(id)) {
            return;
        }
        if (itemsProcessed.size()>0) {
            if (needsRebuild(updatedToken)) {
                setWorkflowToken(updatedToken);
            }
        }
    }
    /**
     * Rebuilds only when the new token's execution stack string differs from the one last shown; a
     * null token or null stack keeps the current row.
     */
    private boolean needsRebuild(WorkflowToken token) {
        if (token==null || token.getWfExecutionStack() == null) {
            return false;
        }
        return !token.getWfExecutionStack().equals(workflowExecutionStack);
    }
}
