package ch.dunes.model.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.PresentationStep;

import org.junit.jupiter.api.Test;

class XmlWorkflowContentTest {

	/**
	 * A workflow holding every kind of item, variable and link.
	 */
	static Workflow createWorkflow() {
		Workflow workflow = new Workflow(null, "wf-1");
		workflow.initWorkflowContent();
		workflow.setName("Clone <VM> & \"go\"");
		workflow.setDescription("line 1\r\nline 2 \\ ]]> \u0001");
		workflow.setVersion("1.2.3");
		workflow.setAllowedOperations("vef");
		ScriptModuleParameter vm = new ScriptModuleParameter("vm", "VC:VirtualMachine");
		vm.setDescription("the VM");
		workflow.getParameters().add(vm);
		workflow.getParameters().add(new ScriptModuleParameter("count", "number"));
		workflow.getOutParameters().add(new ScriptModuleParameter("result", "string"));
		Attribute attribute = new Attribute("errorCode", "string", "");
		attribute.setReadOnly(true);
		workflow.getAttributes().add(attribute);
		Attribute linked = new Attribute("host", "string");
		linked.setConfigurationReferenceId("conf-1", "hostName");
		workflow.getAttributes().add(linked);
		WorkflowNote note = new WorkflowNote();
		note.setText("a note");
		note.setLocation(10, 20.5);
		note.setSize(160, 80);
		note.setItemColor("ffcc00");
		workflow.getWorkflowNotes().add(note);

		WorkflowItemTask task = new WorkflowItemTask();
		task.setDisplayName("Scriptable task");
		task.setScriptContent("if (count > 1) {\n\tresult = \"a]]>b\";\n}");
		task.addInBinding(new BindingElement("count", "count", "number"));
		task.addOutBinding(new BindingElement("result", "result", "string"));
		BindingElement notBound = new BindingElement("extra", null, "Array/string", true);
		notBound.setExplicitlyNotBound(true);
		notBound.setDescription("not bound");
		task.addInBinding(notBound);
		task.setExceptionBindingName("errorCode");
		task.setBusinessStatusChange("working");
		task.setItemColor("00ff00");
		task.setLocation(120, 40);
		workflow.insertWorkflowItem(task);

		WorkflowItemGenericCondition decision = new WorkflowItemGenericCondition();
		ConditionElement condition = new ConditionElement();
		condition.setVariable("count");
		condition.setType("number");
		condition.setComparator("2");
		condition.setComparison("3");
		decision.addCondition(condition);
		decision.generateScript();
		workflow.insertWorkflowItem(decision);

		WorkflowItemSwitch switchItem = new WorkflowItemSwitch();
		switchItem.addEmptyCondition().setVariable("result");
		switchItem.addDefaultCase();
		workflow.insertWorkflowItem(switchItem);

		WorkflowItemEnd end = new WorkflowItemEnd();
		workflow.insertWorkflowItem(end);
		WorkflowItemEnd fail = new WorkflowItemEnd();
		fail.setEndMode(1);
		fail.setExceptionBindingName("errorCode");
		workflow.insertWorkflowItem(fail);

		WorkflowItemLink link = new WorkflowItemLink();
		link.setLinkedWorkflowId("wf-2");
		workflow.insertWorkflowItem(link);
		WorkflowItemForeach foreach = new WorkflowItemForeach();
		foreach.setIterationElement(new WorkflowReferenceElement("wf-3"));
		foreach.setLoopInnerCatchBlock("System.log(e);");
		workflow.insertWorkflowItem(foreach);
		WorkflowItemDecisionActivity activity = new WorkflowItemDecisionActivity();
		activity.setReferenceElement(new ScriptModuleReferenceElement("action-1"));
		ConditionElement output = new ConditionElement();
		output.setVariable("actionResult");
		output.setType("boolean");
		activity.setConditionElement(output);
		workflow.insertWorkflowItem(activity);
		WorkflowItemSubElements parallel = new WorkflowItemSubElements();
		WorkflowItemSubElement remote = new WorkflowItemSubElement();
		remote.setLinkedWorkflowId("wf-4");
		remote.setServerUri("https://other:8281");
		remote.setRunningUserName("admin");
		remote.setRunningPassword("secret");
		remote.addInBinding(new BindingElement("vm", "vm", "VC:VirtualMachine"));
		parallel.addWfItemSubElement(remote);
		workflow.insertWorkflowItem(parallel);
		WorkflowItemInput input = new WorkflowItemInput();
		input.addOutBinding(new BindingElement("approved", "approved", "boolean"));
		input.synchronizePresentation();
		workflow.insertWorkflowItem(input);
		workflow.insertWorkflowItem(new WorkflowItemWaitingTimer());
		workflow.insertWorkflowItem(new WorkflowItemWaitingEvent());
		WorkflowItemCustomCondition custom = new WorkflowItemCustomCondition();
		custom.setScriptContent("return true;");
		workflow.insertWorkflowItem(custom);

		workflow.setRootItemName(task.getName());
		task.setOutItem(decision);
		task.setCatchItem(fail);
		decision.setOutItem(switchItem);
		decision.setAltOutItem(end);
		switchItem.connectOutItem(1, end.getName());
		switchItem.connectDefaultOutItem(link.getName());
		workflow.setDefaultErrorHandlerItemName(fail.getName());
		workflow.setDefaultErrorHandlerExceptionBindingName("errorCode");
		workflow.setStartLocation(100, 50);
		ParameterPresentation presentation = new ParameterPresentation();
		presentation.setTitle("Clone a VM");
		PresentationStep step = new PresentationStep();
		step.setTitle("Source");
		step.setDescription("Where <from>");
		presentation.addElement(step);
		PresentationParameter field = new PresentationParameter();
		field.setParameterName("vm");
		step.addElement(field);
		workflow.setPresentation(presentation);
		workflow.setRestartMode(1);
		workflow.setResumeFromFailedMode(2);
		return workflow;
	}

	@Test
	void workflowSavedAndLoadedAgainIsEqual() {
		Workflow original = createWorkflow();
		String xml = new XmlWorkflowContentWriter().getXmlContentFromWorkflow(original);

		XmlWorkflowContentReader reader = new XmlWorkflowContentReader();
		Workflow loaded = (Workflow) reader.readFromXml(xml);

		assertFalse(reader.hasError());
		assertEquals("wf-1", loaded.getId());
		assertEquals("1.2.3", reader.getExportedVersion());
		assertEquals(xml, new XmlWorkflowContentWriter().getXmlContentFromWorkflow(loaded));
		assertEquals(xml, loaded.getWorkflowContent().getXmlContent());
		assertEquals(original.getName(), loaded.getName());
		assertEquals(original.getDescription(), loaded.getDescription());
		assertEquals("", loaded.getAttributes().get(0).getStringValue());
		assertNull(loaded.getAttributes().get(1).getStringValue());

		WorkflowItemTask task = (WorkflowItemTask) loaded.getRootWorkflowItem();
		assertEquals(original.getWorkflowItems().get(0).getName(), task.getName());
		assertEquals("if (count > 1) {\n\tresult = \"a]]>b\";\n}", task.getScriptContent());
		assertSame(loaded, task.getWorkflow());
		assertTrue(task.getOutItem() instanceof WorkflowItemGenericCondition);
		assertEquals(1, ((WorkflowItemEnd) task.getCatchItem()).getEndMode());
		WorkflowItemSwitch switchItem = (WorkflowItemSwitch) task.getOutItem().getOutItem();
		assertEquals(2, switchItem.getConditions().get(1).getId());
		assertTrue(switchItem.getConditions().get(1).isDefaultCase());
		WorkflowItemSubElements parallel = (WorkflowItemSubElements) loaded.getWorkflowItems().get(8);
		assertSame(loaded, parallel.getWfItemSubElements().get(0).getWorkflow());
		PresentationStep step = (PresentationStep) loaded.getPresentation().getElements().get(0);
		assertEquals("Where <from>", step.getDescription());
		assertEquals("vm", ((PresentationParameter) step.getElements().get(0)).getParameterName());
		WorkflowItemInput input = (WorkflowItemInput) loaded.getWorkflowItems().get(9);
		assertEquals("approved", input.getPresentation().getPresentationParameterNamed("approved").getParameterName());
	}

	@Test
	void cloneIsANewWorkflowWithTheSameSchema() {
		Workflow original = createWorkflow();
		Workflow copy = WorkflowHelper.cloneWorkflow(original, "Copy", null);

		assertNull(copy.getId());
		assertEquals("Copy", copy.getName());
		assertEquals("1.2.3", copy.getVersion());
		assertEquals(original.getWorkflowItems().size(), copy.getWorkflowItems().size());
		assertEquals(copy.getWorkflowItems().get(1).getName(), copy.getRootWorkflowItem().getOutName());
		Workflow reread = (Workflow) new XmlWorkflowContentReader().readFromXml(copy.getWorkflowContent().getXmlContent());
		assertEquals("Copy", reread.getName());
	}

	@Test
	void schemaFromServerContentLeavesOwnFields() {
		String xml = new XmlWorkflowContentWriter().getXmlContentFromWorkflow(createWorkflow());
		Workflow workflow = new Workflow(null, "wf-1");
		workflow.initWorkflowContent();
		workflow.setName("server name");

		new XmlWorkflowContentReader().loadWorkflowFromDBContent(workflow, xml);

		assertEquals("server name", workflow.getName());
		assertNull(workflow.getVersion());
		assertEquals(13, workflow.getWorkflowItems().size());
		assertEquals(2, workflow.getParameters().size());
	}

	@Test
	void malformedXmlIsReported() {
		XmlWorkflowContentReader reader = new XmlWorkflowContentReader();
		reader.readFromXml("<workflow><workflow-item type=\"task\"");
		assertTrue(reader.hasError());
	}
}
