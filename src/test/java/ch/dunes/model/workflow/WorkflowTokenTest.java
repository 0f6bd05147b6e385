package ch.dunes.model.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.IArgument;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class WorkflowTokenTest {

	@Test
	void stateRules() {
		WorkflowToken token = new WorkflowToken("t1");
		String[][] states = { // state, finished, running
				{ "running", "false", "true" }, { "waiting", "false", "true" }, { "waiting-signal", "false", "true" },
				{ "suspended", "false", "false" }, { "completed", "true", "false" }, { "failed", "true", "false" },
				{ "canceled", "true", "false" } };
		for (String[] state : states) {
			token.setGlobalState(state[0]);
			assertEquals(Boolean.parseBoolean(state[1]), token.isFinishedState(), state[0]);
			assertEquals(Boolean.parseBoolean(state[2]), WorkflowTokenHelper.isRunning(token), state[0]);
		}

		token.setGlobalState("suspended");
		assertFalse(WorkflowTokenHelper.isSuspendedInDebug(token));
		token.setDebugLocation(new DebugLocation("loc", "Workflow", "wf", "item1", 3, token));
		assertTrue(WorkflowTokenHelper.isSuspendedInDebug(token));
		token.setGlobalState("running");
		assertFalse(WorkflowTokenHelper.isSuspendedInDebug(token));
	}

	@Test
	void currentItemIsTheTopOfTheItemStacks() {
		WorkflowToken token = new WorkflowToken("t1");
		assertEquals("", token.getItemStackForDisplay());
		assertEquals("", token.getItemDisplayNameStack());
		assertNull(token.getCurrentItemName());

		token.setItemNameStack("item2/item0");
		token.setItemDisplayNameStack("Call child/Log it");
		assertEquals("item0", token.getCurrentItemName());
		assertEquals("Log it", token.getCurrentItemDisplayName());
		assertEquals("item2/item0", token.getItemStackForDisplay());

		IdStack stack = new IdStack("/wf1//wf2");
		assertEquals(Arrays.asList("wf1", "wf2"), stack.getStackAsIdList());
		stack.pushId("wf3");
		assertEquals("wf1/wf2/wf3", stack.getStack());
		assertEquals("wf3", stack.popId());
		assertEquals("wf2", stack.getLastStackId());
		assertEquals(2, stack.getElementCount());
	}

	@Test
	void contentWrittenIsReadBackUnchanged() {
		WorkflowTokenContent content = new WorkflowTokenContent();
		WorkflowTokenAttributeStack root = new WorkflowTokenAttributeStack();
		root.add(new WorkflowTokenAttribute("name", "string", "<a & b>\r\n\\u0041 ]]> \u00e9\u0002"));
		WorkflowTokenAttribute global = new WorkflowTokenAttribute("empty", "string", "");
		global.setScope(IArgument.Scope.TOKEN);
		root.add(global);
		root.add(new WorkflowTokenAttribute("none", "number"));
		WorkflowTokenAttributeStack child = new WorkflowTokenAttributeStack();
		child.add(new WorkflowTokenAttribute("result", "string", "done"));
		content.attributeStacks = Arrays.asList(root, child);
		content.exception = "TypeError: x is null\n\tat line 3";
		content.exceptionElementName = "item3";
		content.transitionType = TransitionType.exceptionInLoopInitializer;
		content.failFromException = true;
		content.inDefaultErrorHandler = true;

		WorkflowToken token = new WorkflowToken("t1");
		token.setWorkflowTokenContent(content);
		token.invalidate();

		List<WorkflowTokenAttributeStack> stacks = token.getAttributeStacks();
		assertEquals(2, stacks.size());
		List<WorkflowTokenAttribute> attributes = stacks.get(0).getWorkflowAttributes();
		assertEquals("<a & b>\r\n\\u0041 ]]> \u00e9\u0002", attributes.get(0).getValue());
		assertEquals(IArgument.Scope.LOCAL, attributes.get(0).getScope());
		assertEquals("", attributes.get(1).getValue());
		assertEquals(IArgument.Scope.TOKEN, attributes.get(1).getScope());
		assertNull(attributes.get(2).getValue());
		assertEquals("number", attributes.get(2).getType());
		assertEquals("done", token.getCurrentAttributeStack().iterator().next().getStringValue());
		assertEquals(content.exception, token.getException());
		assertEquals("item3", token.getExceptionElementName());
		WorkflowTokenContent read = token.getWorkflowTokenContent();
		assertEquals(TransitionType.exceptionInLoopInitializer, read.transitionType);
		assertTrue(read.failFromException);
		assertTrue(read.inDefaultErrorHandler);
		assertTrue(read.loaded);

		WorkflowTokenContent plain = new WorkflowTokenContent();
		token.setWorkflowTokenContent(plain);
		token.invalidate();
		assertFalse(token.getWorkflowTokenContent().failFromException);
		assertNull(token.getException());
	}

	@Test
	void inputContentWrittenIsReadBack() {
		WorkflowInputContent content = new WorkflowInputContent(null, "input-1");
		content.setAttributes(Arrays.asList(new WorkflowTokenAttribute("vm", "VC:VirtualMachine", "dunes://x?id='1'"),
				new WorkflowTokenAttribute("note", "string", "a\tb\u0003")));
		ScriptModuleParameter approve = new ScriptModuleParameter("approve", "boolean");
		approve.setDescription("Approve the request?");
		content.setParameters(Arrays.asList(approve, new ScriptModuleParameter("comment", "string")));
		ParameterPresentation presentation = new ParameterPresentation();
		presentation.setTitle("Approval");
		presentation.synchronizeWithParameterList(content.getParameters());
		content.setPresentation(presentation);
		content.storeXml();

		WorkflowInputContent read = (WorkflowInputContent) new XmlWorkflowInputContentReader().readFromXml(content
				.getXmlContent());

		List<WorkflowTokenAttribute> attributes = (List<WorkflowTokenAttribute>) read.getAttributes();
		assertEquals("dunes://x?id='1'", attributes.get(0).getValue());
		assertEquals("a\tb\u0003", attributes.get(1).getValue());
		List<ScriptModuleParameter> parameters = (List<ScriptModuleParameter>) read.getParameters();
		assertEquals("approve", parameters.get(0).getName());
		assertEquals("boolean", parameters.get(0).getType());
		assertEquals("Approve the request?", parameters.get(0).getDescription());
		assertNull(parameters.get(1).getDescription());
		assertEquals("Approval", read.getPresentation().getTitle());
		assertEquals("comment", read.getPresentation().getPresentationParameterNamed("comment").getParameterName());
	}
}
